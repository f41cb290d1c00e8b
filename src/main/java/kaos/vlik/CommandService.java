/*
 * Sends action requests to agents over the tcp transport through a single request manager, and
 * fetches an agent's pose with a GetPose request.
 */
package kaos.vlik;

import java.util.HashMap;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.request.ActionFailureException;
import kaos.core.csi.request.RequestManager;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Pose;

public class CommandService {

    private RequestManager _requestMgr;

    /**
     * The transport must be set before the manager is fetched. Any failure is rethrown as an
     * unchecked RuntimeException, so construction either yields a working manager or throws.
     */
    public CommandService(){
        try {
            CSIFactory.setCurrentTransport(Transport.KAOS);
            _requestMgr = CSIFactory.getRequestManager();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public Object requestAction(String agentID, String actionName, HashMap properties)
        throws ActionFailureException, NotLocatableException, TransportFailure{
            return _requestMgr.sendHashMapRequest(agentID, actionName, properties);
    }

    public Pose requestGetPose(String agentID) throws ActionFailureException, NotLocatableException, TransportFailure   {
        String actionName = RobotActionConcepts.GetPose;
        HashMap<String,Object> properties = new HashMap<String,Object>();
        // An empty property map is sent, and the reply is cast to Pose, so any other reply type
        // throws ClassCastException.
        return (Pose)requestAction(agentID, actionName, properties);
    }

}
