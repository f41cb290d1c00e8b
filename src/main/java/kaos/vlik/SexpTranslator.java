/*
 * Writes each agent's Movement updates as a stats s-expression line on a PrintWriter. It wraps a
 * GenericTranslator holding one entry, which dispatches by update type, so other update types are
 * ignored.
 */
package kaos.vlik;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Pose;

/*
 * An example ObservationTranslator that produces an s-expression
 * for the odometry information relevant to Torque.
 *
 * Example:
 * (stats :name abis :x 10031 :y -123 :th 234 :time 2343252)
 */
public class SexpTranslator implements ObservationTranslator {

    private PrintWriter _out;
    private GenericTranslator _translator;

    public SexpTranslator(PrintWriter out){
        _out = out;

        List entries = new ArrayList();
        // Only Movement is registered, so getUpdateTypes yields just that type and observers
        // subscribe to it alone.
        entries.add(new MovementEntry());

        _translator = new GenericTranslator(entries);
    }

    public List getUpdateTypes(){
        return _translator.getUpdateTypes();
    }
    public void update(String observableID, String updateType, Object update){
        _translator.update(observableID,updateType,update);
    }

    public class MovementEntry implements ObservationTranslationEntry {
	
        public String getTrigger(){
            return RobotActionConcepts.Movement;
        }
        public void update(String observableID, String updateType, Object update){
            String name = ":name " + stripPrefix(observableID);
            // The payload is cast to Pose; anything else throws ClassCastException.
            Pose pose = (Pose) update;
            String x    = ":x " + pose.getX();
            String y    = ":y " + pose.getY();
            String th   = ":th " + pose.getYaw();
            // The time is the local clock at printing, not when the pose was observed.
            String time = ":time " + System.currentTimeMillis();

            _out.println("(stats " + name + " " + x + " " + y + " " + th + " " + time + ")");
        }
    }

    /*
     * i.e., prefix#abis to abis
     */
    private static String stripPrefix(String agentID){
        // Worked cases: "prefix#abis" has '#' at index 6, so i is 7 and "abis" is returned; with
        // no '#', indexOf gives -1, so i is 0 and the ID is returned whole.
        int i = agentID.indexOf("#") + 1;
        if(i == 0){ return agentID; }
        return agentID.substring(i);
    }
}
