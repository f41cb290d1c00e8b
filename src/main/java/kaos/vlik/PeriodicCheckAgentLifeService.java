/*
 * Detects agents joining and leaving by polling the full agent list on a timer, diffing it against
 * the previous poll and notifying every listener of each difference. All instances share one
 * timer, and each schedules its own task; terminate cancels only that task.
 */
package kaos.vlik;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;

public class PeriodicCheckAgentLifeService implements AgentLifeService {

    /**
     * Read only by the no-argument constructor, so a change must come before construction to take
     * effect. The value is in milliseconds.
     */
    public static int DEFUALT_PERIOD = 3000;

    /**
     * This is a daemon thread, so it never keeps the JVM alive; callers must block the main thread
     * themselves.
     */
    private static Timer _timer = new Timer(true);

    private List _listeners = new ArrayList();

    private List _agents = new ArrayList();

    private QueryRegistration _query;
    private TimerTask _task;

    public PeriodicCheckAgentLifeService(){
        this(DEFUALT_PERIOD);
    }

    public PeriodicCheckAgentLifeService(int period){
        try {
            CSIFactory.setCurrentTransport(Transport.KAOS);
            _query = CSIFactory.getQueryRegistration();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
        _task = new java.util.TimerTask(){
            public void run(){
                updateAgentList();
            }
        };
        // The first poll runs after one period, then repeats with a fixed delay of period
        // milliseconds between runs.
        _timer.schedule(_task, period, period);
    }

    /**
     * Worked case: previous [a, b] and query [b, c] give disappeared [a] and appeared [c], and
     * disappearances fire first. _agents is replaced only after all events fire, so an exception
     * leaves the old list for the next tick to compare against.
     */
    private void updateAgentList(){
        try {
            List agents = _query.getAllAgents();

            List oldAgents = new ArrayList(_agents);
            oldAgents.removeAll(agents);
            Iterator it = oldAgents.iterator();
            while(it.hasNext()){
                fireAgentDisappeared(it.next());
            }

            List newAgents = new ArrayList(agents);
            newAgents.removeAll(_agents);
            it = newAgents.iterator();
            while(it.hasNext()){
                fireAgentAppeared(it.next());
            }

            _agents = agents;

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fireAgentAppeared(Object agent){
        Iterator it = _listeners.iterator();
        while(it.hasNext()){
            AgentLifeListener ls = (AgentLifeListener)it.next();
            ls.whenAgentAppears((String)agent);
        }
    }
    private void fireAgentDisappeared(Object agent){
        Iterator it = _listeners.iterator();
        while(it.hasNext()){
            AgentLifeListener ls = (AgentLifeListener)it.next();
            ls.whenAgentDisappears((String)agent);
        }
    }

    /**
     * Returns the list from the latest poll, which is empty before the first tick, so a listener
     * added early learns of agents through appearance events.
     */
    public List addListener(AgentLifeListener ls){
        _listeners.add(ls);
        return _agents;
    }

    public void removeListener(AgentLifeListener ls){
        _listeners.remove(ls);
    }


    /**
     * Stops polling only; the shared timer and the listener list are untouched.
     */
    public void terminate(){
        _task.cancel();
    }

}
