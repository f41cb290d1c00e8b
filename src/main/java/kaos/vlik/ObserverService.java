/*
 * Keeps the translator subscribed to every live agent's updates. The life service reports agents
 * appearing and disappearing. Each appearance registers one observer per update type the
 * translator names, then pushes that agent's current pose to the translator. Incoming observations
 * go straight to the translator, and deregistration walks the same type list.
 */
package kaos.vlik;

import java.util.Iterator;
import java.util.List;

import javax.agent.service.transport.NotLocatableException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.ObserverManager;
import kaos.robots.ontology.RobotActionConcepts;

public class ObserverService implements KAoSObserver, Service, AgentLifeListener{

    private ObserverManager _observerMgr;
    private ObservationTranslator _translator;
    private CommandService _command;

    public ObserverService(ObservationTranslator translator, AgentLifeService lifeService){
        try {
            CSIFactory.setCurrentTransport(Transport.KAOS);
            // The manager is obtained under the ID "vlik" from getID, after the transport is set.
            _observerMgr = CSIFactory.getObserverManager(this.getID());
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }

        // The translator and command service are assigned before addListener, because appearance
        // callbacks may then call register from the timer thread, and register uses both.
        _translator = translator;
        _command = new CommandService();
        // Agents already known when the listener is added are registered here; later ones arrive
        // through whenAgentAppears.
        List observables = lifeService.addListener(this);
        Iterator it = observables.iterator();
        while(it.hasNext()){
            register((String)it.next());
        }
    }

    private void register(String observable){
        Log.print("Registering observable: " + observable);
        try {
            // If any step fails, the failure is logged and the remaining steps for that agent are
            // skipped, so types after the failing one stay unregistered and no pose is seeded.
            List types = _translator.getUpdateTypes();
            Iterator it = types.iterator();
            while(it.hasNext()){
                _observerMgr.registerObserver(this, (String)it.next(), null, observable);
            }
            this.initObservable(observable);
        } catch(Exception ex) {
            Log.p("Failed to register " + observable);
            ex.printStackTrace();
        }
    }

    private void initObservable(String observable) throws Exception{
        // Fetches the pose synchronously and feeds it in as a Movement update, so the output shows
        // where the agent is before it first moves.
        this.update(observable, RobotActionConcepts.Movement, null, _command.requestGetPose(observable));
    }


    private void deregister(String observable){
        Log.print("Deregistering observable: " + observable);
        try {
            List types = _translator.getUpdateTypes();

            Iterator it = types.iterator();
            while(it.hasNext()){
                _observerMgr.deregisterObserver(this, (String)it.next(), null, observable);
            }
        } catch(NotLocatableException nlex) {
            Log.p(observable + " just disappeared.");
        } catch(Exception ex) {
            Log.p("Failed to deregister " + observable);
            ex.printStackTrace();
        }
    }


    public void whenAgentAppears(String agentID){
        register(agentID);
    }
    public void whenAgentDisappears(String agentID){
        deregister(agentID);
    }

    /**
     * updateCondition is dropped; only the ID, type and payload reach the translator.
     */
    public void update(String observableID, String updateType, Object updateCondition,Object update){
        _translator.update(observableID,updateType,update);
    }

    public String getID(){
        return "vlik";
    }
}
