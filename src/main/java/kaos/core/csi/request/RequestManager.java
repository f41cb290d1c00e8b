package kaos.core.csi.request;

/**
    RequestManager is used by subject agents to use KAoS services.  
    The interface extends specialized "sub" manager interfaces (see javadoc for list)
*/
public interface RequestManager extends  AIDRequestManager, HashMapRequestManager, OWLRequestManager, ObligationRequestManager
{
    
}
