package kaos.core.csi.request;

/**
    RequestReceiver is used by subject agents to receive requests from KAoS services.
*/
public interface RequestReceiver extends AIDRequestReceiver, HashMapRequestReceiver, OWLRequestReceiver
{

}
