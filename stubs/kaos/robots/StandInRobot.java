/*
 * Stand-in for a robot device (the robot agents that the vlik link and XMLToCSILink talk to): written from
 * its callers in this project; it answers the GetPose and MoveTo actions of kaos.robots.ontology.RobotActionConcepts
 * and reports each move as a Movement observation, without any hardware.
 */
package kaos.robots;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionMethodRequestHandler;
import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Coordinate;
import kaos.robots.util.Pose;

/**
 * A robot agent registered in the directory. GetPose returns its Pose; MoveTo (property
 * <code>ActionConcepts.movingTo()</code>, a Coordinate) moves it there, turned toward the target,
 * and notifies the observers registered for <code>RobotActionConcepts.Movement</code> with the new Pose.
 * Observers register through "registerObserver"/"deregisterObserver" requests (see ObserverManagerImpl).
 */
public class StandInRobot extends ActionMethodRequestHandler
{
    private Pose _pose = new Pose(0, 0, 0, 0, 0, 0);
    private KAoSObservableImpl _observable;

    public void initialize(String name, Vector domainNames, String transportName) throws Exception
    {
        CSIFactory.setCurrentTransport(transportName);
        Registration registration = CSIFactory.getRegistration();
        _agentDescription = registration.createKAoSAgentDescription(name, name, domainNames, transportName, null);
        _agentDescription.setEntityOntologicalType(ActorConcepts.Robot());
        bindToTransport(_agentDescription);
        _observable = new KAoSObservableImpl(_mts, _myLocator, _agentDescription.getEntityNameAsString());
        registration.registerEntity(_agentDescription, false, false);
        System.out.println("\n   StandInRobot: registered in KAoS using KAoSAgentDescription:\n " + _agentDescription);
    }

    /**
     * Takes the observer (de)registrations; every other request goes to the actions.
     */
    public void receiveMessage(TransportMessage tmsg)
    {
        Msg msg = MsgUtils.unwrapMsgContent(tmsg);
        if (msg instanceof MethodCallRequestMsg) {
            MethodCallRequestMsg request = (MethodCallRequestMsg)msg;
            Vector args = request.getArgs();
            if ("registerObserver".equals(request.getMethodName())) {
                _observable.registerObserver((String)args.elementAt(0), args.elementAt(1), (KAoSObserver)args.elementAt(2));
                return;
            }
            if ("deregisterObserver".equals(request.getMethodName())) {
                _observable.deregisterObserver((String)args.elementAt(0), args.elementAt(1), (KAoSObserver)args.elementAt(2));
                return;
            }
        }
        super.receiveMessage(tmsg);
    }

    public Pose GetPose(HashMap properties)
    {
        return _pose;
    }

    public Pose MoveTo(HashMap properties) throws Exception
    {
        Coordinate target = (Coordinate)properties.get(ActionConcepts.movingTo());
        if (target == null) {
            throw new Exception("MoveTo without " + ActionConcepts.movingTo());
        }
        double yaw = Math.atan2(target.getY() - _pose.getY(), target.getX() - _pose.getX());
        _pose = new Pose(target.getX(), target.getY(), target.getZ(), _pose.getRoll(), _pose.getPitch(), yaw);
        System.out.println("\n   StandInRobot: moved to " + _pose);
        _observable.notify(RobotActionConcepts.Movement, null, _pose);
        return _pose;
    }

    public void MoveTo(HashMap properties, ActionStatusCallback statusCallback) throws Exception
    {
        statusCallback.onAccepted(new GregorianCalendar(), "Accepted MoveTo " + properties);
        statusCallback.onCompleted(new GregorianCalendar(), MoveTo(properties));
    }

    /**
     * <code>-name N -transport T [-domains a,b]</code>; the domains default to TestDomain.
     */
    public static void main(String[] args) throws Exception
    {
        String name = null;
        String transport = null;
        Vector domainNames = new Vector();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equalsIgnoreCase("-name")) {
                name = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-transport")) {
                transport = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-domains")) {
                StringTokenizer tokenizer = new StringTokenizer(args[++i], ",");
                while (tokenizer.hasMoreTokens()) {
                    domainNames.add(tokenizer.nextToken());
                }
            }
        }
        if (name == null || transport == null) {
            System.out.println("Usage: StandInRobot -name N -transport T [-domains a,b]");
            return;
        }
        if (domainNames.isEmpty()) {
            domainNames.add("TestDomain");
        }
        new StandInRobot().initialize(name, domainNames, transport);
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }
}
