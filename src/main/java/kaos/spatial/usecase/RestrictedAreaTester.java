/*
 * Reads x and y coordinates from standard input and asks the policy service whether a registered
 * robot may move to each point. main parses the command-line options and sets the transport before
 * it fetches the Registration and PolicyChecking services. It then registers each requested
 * domain, and after that the robot agent in those domains. Finally it builds a tester around the
 * PolicyChecking service. The tester's input loop turns each line into a MoveTo action description
 * through createAIDForLocation and passes it to checkPermission, and every instance method shares
 * the one console reader and the loop flag.
 */
package kaos.spatial.usecase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.registration.Registration;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;

public class RestrictedAreaTester {

    /**
     * Receives every permission check; assigned only in the constructor, which rejects null, so it
     * is never null afterwards.
     */
    private PolicyChecking _policy;
    /**
     * Created once over System.in so that every input line is read through the same buffer.
     */
    BufferedReader _reader;
    /**
     * The input loop keeps reading lines for as long as this stays true.
     */
    boolean _running = true;

    /**
     * Constructor
     *
     * @param policy
     */
    public RestrictedAreaTester(PolicyChecking policy) throws Exception {
        // Failing here means process can call checkPermission without testing for a missing policy
        // service.
        if (policy == null) {
            throw new Exception(" Receive null PolicyChecking. Unable to continue!");
        }
        _policy = policy;
        _reader = new BufferedReader(new InputStreamReader(System.in));
    }


    /**
     * Test Restricted Area permission
     *
     * @param actorID
     * @param xS
     * @param yS
     */
    public void testRestrictedAreaPermission(String actorID, String xS, String yS) throws Exception {
        // The prompt is printed once; after that each line read is a separate x/y request handled
        // by process.
        System.out.println("\nPlease enter x coordinate " +
                "followed by y coordinate:  ");
        // Reads and handles one line per pass. An IOException is printed and the loop goes on to
        // the next line.
        while (_running) {
            try {
                process(_reader.readLine(), actorID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Process current input's command
     *
     * @param command
     * @param actorID
     */
    private void process(String command, String actorID) {

        double x = 0.0;
        double y = 0.0;

        // A blank line tokenizes to an empty list and is skipped without any message.
        List parse = parse(command);
        if (parse.size() == 0) {
            return;
        }

        // Only the first two tokens are used, so the line "4.4 7.7 9" checks the point (4.4, 7.7)
        // and ignores the 9.
        if (parse.size() < 2) {
            System.out.println("2 args required!");
            return;
        }

        System.out.println("\n\n    parsed input: " + parse);
        // A non-numeric token makes parseDouble throw a NumberFormatException, which is not caught
        // in this method.
        x = parseDouble(parse.get(0));
        y = parseDouble(parse.get(1));

        // Every line builds a new description for the same actor; only the target point changes.
        ActionInstanceDescriptionImpl aid = createAIDForLocation(actorID, x, y);

        try {
            // Exceptions from the check are printed, so a failed check does not end the input
            // loop.
            _policy.checkPermission(aid, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse double value
     *
     * @param o
     * @return double
     * @throws NumberFormatException
     */
    private double parseDouble(Object o) throws NumberFormatException {
        // Rethrows with the bad token itself as the message, e.g. "abc", in place of the library's
        // longer "For input string" text.
        try {
            return Double.parseDouble((String) o);
        } catch (NumberFormatException e) {
            throw new NumberFormatException((String) o);
        }
    }

    /**
     * Parse input information
     *
     * @param command
     * @return List
     */
    private List parse(String command) {
        // Splits on the default whitespace set of StringTokenizer. nextElement returns each token
        // as an Object, though each one is a String, which is why parseDouble casts.
        List parse = new ArrayList();
        StringTokenizer st = new StringTokenizer(command);
        while (st.hasMoreTokens()) {
            parse.add(st.nextElement());
        }
        return parse;
    }



    /**
     * Create action instance description for specified location
     *
     * @param actorID
     * @param x
     * @param y
     * @return ActionInstanceDescriptionImpl
     */
    private ActionInstanceDescriptionImpl createAIDForLocation(
            String actorID, double x, double y) {
        // Stays null if the action constructor throws URISyntaxException. A failure later in the
        // try returns a partly built description instead, and both cases are printed and returned.
        ActionInstanceDescriptionImpl aid = null;

        try {
            // MoveTo, the mobility action that PolicyManagementImpl's restricted-area policy controls.
            aid = new ActionInstanceDescriptionImpl(
                    "myId", RobotActionConcepts.MoveTo(), actorID);

            //Create XYZCoordinate instance
            OntInstanceDescriptionImpl targetPointAddress =
                    new OntInstanceDescriptionImpl(
                            "TargetPointAddress",
                            PhysicalAddressConcepts.XYZCoordinateAddress());

            // Coordinates are stored as text from Double.toString, so x = 4.4 becomes "4.4" and x
            // = 7 becomes "7.0". Only X and Y properties are added to the address.
            OntPropertyDescription xCoordinateProperty =
                    new OntPropertyDescriptionImpl(
                            PhysicalAddressConcepts.XCoordinate());

            xCoordinateProperty.addValue((new Double(x)).toString());

            targetPointAddress.addProperty(xCoordinateProperty);

            OntPropertyDescription yCoordinateProperty =
                    new OntPropertyDescriptionImpl(
                            PhysicalAddressConcepts.YCoordinate());

            yCoordinateProperty.addValue((new Double(y)).toString());

            targetPointAddress.addProperty(yCoordinateProperty);

            //Create a point with the TargetPointAddress value
            OntPropertyDescription hasAddress =
                    new OntPropertyDescriptionImpl(
                            PlaceConcepts.hasAddress());

            // The value is added as a name, and setValueDescForValue then attaches the full
            // address description to that same name, so the two strings are kept identical.
            hasAddress.addValue("TargetPointAddress");
            hasAddress.setValueDescForValue(
                    "TargetPointAddress", targetPointAddress);

            // The finished nesting is: action, then movingTo, then the point, then hasAddress,
            // then the address carrying the X and Y properties.
            OntInstanceDescriptionImpl targetPoint =
                    new OntInstanceDescriptionImpl(
                            "TargetPoint", PhysicalPlaceConcepts.Point());

            targetPoint.addProperty(hasAddress);

            //Add the TargetPoint value to the movingTo property of the action
            OntPropertyDescriptionImpl movingTo =
                    new OntPropertyDescriptionImpl(ActionConcepts.movingTo());
            // Uses the same name-then-description pairing as hasAddress, this time linking the
            // point into the action.
            movingTo.addValue("TargetPoint");
            movingTo.setValueDescForValue("TargetPoint", targetPoint);

            aid.addProperty(movingTo);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Printed even when aid is null after a failure.
        System.out.println("\n  RestrictedAreaTester." +
                "createAIDForLocation: returning aid: " + aid);
        return aid;
    }


    /**
     * Main
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // name and transport are required below; domainNames falls back to a default if no
        // -domains option is given.
        String name = null;
        String transport = null;
        Vector domainNames = null;

        // Parse arguments
        if (args.length > 0) {
            // Options are matched case-insensitively and take the following argument as their
            // value; unrecognized arguments are passed over. Example: "-NAME r1 -transport tcp
            // -domains A,B" gives name r1, transport tcp and domains [A, B].
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-name")) {
                    // A trailing -name with no value after it prints a message and exits the
                    // program at once.
                    if (i + 1 < args.length) {
                        name = args[i + 1];
                        i++;
                    } else {
                        System.out.println("Must specify Agent Name " +
                                "with -name");
                        System.exit(0);
                    }
                } else if (args[i].equalsIgnoreCase("-transport")) {
                    if (i + 1 < args.length) {
                        transport = args[i + 1];
                        i++;
                    } else {
                        System.out.println("Must specify  transport with " +
                                "-transport.  Valid transports: corba, grid, tcp.");
                        System.exit(0);
                    }
                } else if (args[i].equalsIgnoreCase("-domains")) {
                    // A trailing -domains with no value does not exit; it leaves domainNames null,
                    // so the default domain is used.
                    if (i + 1 < args.length) {
                        String domainsStr = args[i + 1];
                        domainNames = new Vector();
                        // Domain names are split on commas and empty pieces are dropped, so "A,,B"
                        // yields [A, B].
                        StringTokenizer tokenizer = new StringTokenizer(domainsStr, ",");

                        while (tokenizer.hasMoreTokens()) {
                            domainNames.add(tokenizer.nextToken());
                        }
                    }
                }
            }
        }

        if (name == null) {
            System.out.println("\n     *** Must specify Agent Name with -name\n");
            return;
        }

        if (transport == null) {
            System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }

        if (domainNames == null) {
            domainNames = new Vector();
            domainNames.add("TestDomain");
            System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: " + domainNames);
        }

        System.out.println("\n     <>  Name of agent to register:  " + name);
        System.out.println("\n     <>  Requested transport:        " + transport);
        System.out.println("\n     <>  Requested domains:          " + domainNames + "\n");

        Registration registration = null;
        PolicyChecking policyChecking = null;
        try {
            // Sets the transport first, then fetches both services. A failure in any of the three
            // calls prints a message and ends main.
            CSIFactory.setCurrentTransport(transport);
            registration = CSIFactory.getRegistration();
            policyChecking = CSIFactory.getPolicyChecking();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration, PolicyChecking. Exiting...");
            return;
        }

        System.out.println("\n Obtained registration " + registration + "\n\n");
        System.out.println("\n Obtained policyChecking " + policyChecking + "\n\n");

        //register domains
        Enumeration domainsEnum = domainNames.elements();
        // Each domain is registered before the agent that lists it. A DirectoryFailure stops the
        // program, an already registered domain is reported and the loop goes on, and a
        // GuardInstantiationException is passed over.
        while (domainsEnum.hasMoreElements()) {
            String domainName = (String) domainsEnum.nextElement();
            DefaultDomainDescription desc = new DefaultDomainDescription();
            desc.setDomainName(domainName);
            System.out.println("\n  Will register domain: " + desc + "\n");
            try {
                registration.registerEntity(desc, false, false);
            } catch (DirectoryFailure de) {
                System.out.println("\n   Due to Directory Failure unable to register domain: " + domainName);
                de.printStackTrace();
                return;
            } catch (AlreadyRegisteredException ae) {
                System.out.println("    The following domain has already been registered: " + domainName);
            } catch (GuardInstantiationException gie) {
            }
        }

        // Register the Agent
        KAoSAgentDescription agentDescription =
                registration.createKAoSAgentDescription(
                        null, name, domainNames, transport, null);
        // The agent is typed as a Robot, and its description carries the same domain list and
        // transport. A registration failure is printed, and the program still goes on to the input
        // loop.
        agentDescription.setEntityOntologicalType(ActorConcepts.Robot());
        try {
            registration.registerEntity(agentDescription, true, false);
            System.out.println("\n   RestrictedAreaTester: " +
                    "registered in KAoS using KAoSAgentDescription:\n " + agentDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Pauses five seconds between the agent's registration and the start of the input
            // loop.
            Thread.currentThread().sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        agentDescription.getEntityNameAsString();

        RestrictedAreaTester usecase = new RestrictedAreaTester(policyChecking);
        // The loop acts for the entity name read back from the agent description, not the raw
        // -name value.
        usecase.testRestrictedAreaPermission(agentDescription.getEntityNameAsString(), "4.4", "7.7");

        // Blocks main on its own thread's monitor; no code in this file calls notify on it.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }
}
