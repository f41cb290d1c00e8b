/*
 * Lets a user place named objects and a subject robot in 3D space from console lines, then reports
 * which objects the spatial reasoner judges to be in front of, behind, left of and right of the
 * subject. main selects the transport, obtains the Registration and SpatialReasoner services, and
 * registers the requested domains. It then hands control to the console loop. Each line goes to
 * InputInterpreter, which picks a handler by the line's first word. "related" lines register an
 * object's location and record its ID. "subject" lines register the subject, or move it once it is
 * registered, and then test all four relations against every recorded object. The subject's
 * description, the registered flag and the list of object IDs persist from line to line, so an
 * object entered after a subject line is only tested at the next subject line.
 */
package kaos.spatial.usecase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.EntityConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

public class SpatialRelationsTester {

    private Registration _registration = null;
    private SpatialReasoner _reasoner = null;
    private BufferedReader _reader;
    private boolean _running = true;
    /**
     * The subject's agent description; built by the first subject line and reused for as long as
     * _registered is true.
     */
    private KAoSAgentDescription _subjectDesc;
    private InputInterpreter _interpreter;
    /**
     * IDs of related objects in the order they were registered successfully; every subject line
     * tests against all of them.
     */
    private List _relatedObjects;
    private String _transport;
    /**
     * Passed into the subject's description; the constructor does not check it for null.
     */
    private Vector _domainNames = null;
    /**
     * These four lists hold the results of the latest testRelations run, one list per relation,
     * and each run replaces them.
     */
    private ArrayList _inFrontObjects;
    private ArrayList _behindObjects;
    private ArrayList _toTheLeftObjects;
    private ArrayList _toTheRightObjects;
    /**
     * Becomes true after the subject's first successful registration. From then on, subject lines
     * modify the registered position instead of registering again.
     */
    private boolean _registered = false;


    /**
     * Constructor
     *
     * @param registration
     * @param reasoner
     * @throws Exception
     */
    public SpatialRelationsTester(
            Registration registration, SpatialReasoner reasoner,
            String transport, Vector domainNames) throws Exception {
        // Only these three arguments are required. The interpreter and the object list are built
        // here, so input can be processed as soon as construction ends.
        if (registration == null || reasoner == null || transport == null) {
            throw new Exception(" One of the required args null: registration = " +
                    registration + " reasoner = " + reasoner + " transport = \n " + transport +
                    " \n    Unable to continue!");
        }
        _transport = transport;
        _reasoner = reasoner;
        _registration = registration;
        _reader = new BufferedReader((new InputStreamReader(System.in)));
        _interpreter = new InputInterpreter();
        _relatedObjects = new ArrayList();
        _domainNames = domainNames;
        _subjectDesc = null;
    }

    /**
     * Spatial Relations tester: parse input describing the subject and related object
     * coordinates
     *
     * @throws Exception
     */
    public void gatherSpatialRelationsInput() throws Exception {
        // The example lines show the formats: a related object's name followed by three numbers,
        // and the subject's name followed by six.
        System.out.println("\nPlease enter related objects coordinates (you may enter " +
                "multiple lines for related object) and " +
                "subject's coordinates as follows:\n" +
                "related name1 5.5 7.8 4.5\n" +
                "related name2 6.6 1.3 4.2\n" +
                "subject name 2.3 8.8 9.1 2.3 4.5 6.7");
        // Reads until end of input, when readLine returns null and the loop stops. Every other
        // line, blank ones included, goes to the interpreter, and an IOException is printed while
        // the loop continues.
        while (_running) {
            try {
                String line = _reader.readLine();
                if (line == null) {
                    _running = false;
                    break;
                }
                process(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spatial Relations tester: register an object in KAoS with
     * spatial properties
     *
     * @param objectID
     * @param coordinate1
     * @param coordinate2
     * @param coordinate3
     */
    public void registerSpatialObject(String objectID, double coordinate1, double coordinate2,
                                      double coordinate3) {
        // The three numbers become the object's location, keyed by its ID. The object is
        // registered under the single ontology type PhysicalEntity.
        Location3D location = new Location3D(objectID, coordinate1, coordinate2, coordinate3);
        Set ontNames = new HashSet();
        ontNames.add(EntityConcepts.PhysicalEntity());
        try {
            _registration.registerObjectWithSpatialProperties(
                    objectID, ontNames, location, null, null);
            // The ID is recorded only after the registration call returns normally, so a failed
            // registration leaves the object out of every relation test. If the same ID is
            // registered successfully twice, it is listed, and tested, twice.
            _relatedObjects.add(objectID);
            System.out.println("SpatialRelationsTester.registerSpatialObject: _relatedObjects" + _relatedObjects);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Spatial Relations tester: register subject with spatial properties and
     * test relations to related objects
     *
     * @param nickName
     * @param coordinate1
     * @param coordinate2
     * @param coordinate3
     * @param radius1
     * @param radius2
     * @param radius3
     */
    public void registerSubject(
            String nickName, double coordinate1, double coordinate2, double coordinate3,
            double radius1, double radius2, double radius3) {

        // Builds the description only while the subject is unregistered, so after the first
        // successful registration the name on later subject lines is ignored. Example: "subject r1
        // ..." followed by "subject r2 ..." moves r1.
        initSubjectKAoSAgentDescription(nickName);

        // Both the location and the orientation are keyed by the entity name taken from the
        // description, not by the name typed.
        Location3D location = new Location3D(
                _subjectDesc.getEntityNameAsString(), coordinate1, coordinate2, coordinate3);
        Orientation3D orientation = new Orientation3D(
                _subjectDesc.getEntityNameAsString(), radius1, radius2, radius3);

        // Once the subject is registered, the new location and orientation are sent as a
        // modification. If that call throws, the relations are not tested for this line.
        if (_registered) {
            try {
                _registration.modifyObjectSpatialProperties(
                        _subjectDesc.getEntityNameAsString(), location, orientation, null);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            testRelations();
            return;
        }

        try {
            _registration.registerEntityWithSpatialProperties(
                    _subjectDesc, location, orientation, null, true, false);

            System.out.println("SpatialRelationsTester.registerSubject: _subjectDesc:\n"
                    + _subjectDesc);
            // Set only if registration returns normally. After a failure, the next subject line
            // builds a new description and tries again.
            _registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the registration above succeeded, testing against the objects
        // recorded so far.
        testRelations();
    }


    /**
     * Initialize subject's KAoS description
     *
     * @param nickName
     */
    private void initSubjectKAoSAgentDescription(String nickName) {
        // Keeps the existing description once the subject is registered, so its entity name stays
        // fixed.
        if (_registered) {
            return;
        }
        // The typed name is passed as both of the first two arguments; the domains and transport
        // come from the constructor.
        _subjectDesc =
                _registration.createKAoSAgentDescription(
                        nickName, nickName, _domainNames, _transport, null);
        _subjectDesc.setEntityOntologicalType(ActorConcepts.Robot());
    }

    /**
     * Spatial Relations Tester: pass an input line to the interpreter
     *
     * @param inputLine
     */
    private void process(String inputLine) {
        // The whole line, keyword included, is handed on; all parsing and error reporting happen
        // in the interpreter.
        _interpreter.process(inputLine);
    }

    /**
     * Spatial Relations Tester: Parse double number
     *
     * @param o
     * @return double
     * @throws NumberFormatException
     */
    private double parseDouble(Object o) throws NumberFormatException {
        // Rethrows with the bad token as the message, which InputInterpreter prints as, for
        // example: Number format problem with "abc".
        try {
            return Double.parseDouble((String) o);
        } catch (NumberFormatException e) {
            throw new NumberFormatException((String) o);
        }
    }


    /**
     * Spatial Relations Tester: Test "four" spatial relations between subject
     * and registered related objects
     */
    private void testRelations() {
        // The four result lists are recreated on each call, so they reflect only the subject's
        // latest position.
        Iterator relatedObjectIDs = _relatedObjects.iterator();
        _inFrontObjects = new ArrayList();
        _behindObjects = new ArrayList();
        _toTheLeftObjects = new ArrayList();
        _toTheRightObjects = new ArrayList();

        while (relatedObjectIDs.hasNext()) {
            String objectID = (String) relatedObjectIDs.next();
            System.out.println("\n Testing spatial relations between:\n subject: "
                    + _subjectDesc.getEntityNameAsString() + "\n related object: "
                    + objectID + "\n\n");
            //Test inFront
            boolean result;
            String resultS;
            try {
                // Each relation is queried separately, with the subject's entity name first and
                // the object ID second. A true result adds the object to that relation's list. An
                // exception prints "Unable to determine" and leaves the object out of that list
                // without stopping the remaining tests.
                result = _reasoner.testSpatialRelationBetween(
                        SpatialRelationsConcepts.inFront(), _subjectDesc.getEntityNameAsString(),
                        objectID);
                resultS = "" + result;
                if (result) {
                    _inFrontObjects.add(objectID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultS = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.inFront() +
                    ": " + resultS + "\n\n");

            //Test behind
            try {
                result = _reasoner.testSpatialRelationBetween(
                        SpatialRelationsConcepts.behind(), _subjectDesc.getEntityNameAsString(),
                        objectID);
                resultS = "" + result;
                if (result) {
                    _behindObjects.add(objectID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultS = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.behind() +
                    ": " + resultS + "\n\n");

            //Test toTheLeft

            try {
                result =
                        _reasoner.testSpatialRelationBetween(
                                SpatialRelationsConcepts.toTheLeft(),
                                _subjectDesc.getEntityNameAsString(),
                                objectID);
                resultS = "" + result;
                if (result) {
                    _toTheLeftObjects.add(objectID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultS = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.toTheLeft() +
                    ": " + resultS + "\n\n");

            //Test toTheRight
            try {
                result =
                        _reasoner.testSpatialRelationBetween(
                                SpatialRelationsConcepts.toTheRight(),
                                _subjectDesc.getEntityNameAsString(),
                                objectID);
                resultS = "" + result;
                if (result) {
                    _toTheRightObjects.add(objectID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultS = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.toTheRight() +
                    ": " + resultS + "\n\n");
        }
        // With no related objects recorded, the loop is skipped and four empty lists are printed.
        System.out.println("\n\n Test result for spatial relations relative to the subject: " +
                _subjectDesc.getEntityNameAsString() +
                "\n\n Objects in front: " + _inFrontObjects +
                "\n\n Objects behind: " + _behindObjects +
                "\n\n Objects to the right: " + _toTheRightObjects +
                "\n\n Objects to the left: " + _toTheLeftObjects);
    }

    /**
     * SpatialRelationsTester: Inner class InputInterpreter
     */
    private class InputInterpreter {
        /**
         * Maps each handler's keyword to the handler. The first token must match exactly, so
         * "Related" is reported as unrecognized.
         */
        private Map _inputs = new HashMap();

        public InputInterpreter() {
            // A handler added later with an existing keyword would replace the earlier one in the
            // map.
            addInput(new RelatedObject());
            addInput(new Subject());
        }

        public void addInput(UserInput input) {
            _inputs.put(input.getKeyword(), input);
        }

        public void process(String inputLine) {
            // A blank line gives an empty list and is ignored silently.
            List parse = parse(inputLine);
            if (parse.size() == 0) {
                return;
            }

            Object inputS = parse.get(0);
            UserInput ui = (UserInput) _inputs.get(inputS);
            if (ui == null) {
                System.out.println("Unrecognized input: " + inputS);
                return;
            }

            // NumberFormatException extends IllegalArgumentException, so it is caught first and
            // bad numbers get their own message. Other IllegalArgumentExceptions print their
            // message and anything else prints a stack trace; in every case the input loop goes
            // on.
            try {
                ui.process(parse);
            } catch (NumberFormatException e) {
                System.out.println("Number format problem with \"" + e.getMessage() + "\".");
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parse input information
         *
         * @param inputLine
         * @return List
         */
        public List parse(String inputLine) {
            // Splits on whitespace; every element is a String, which the handlers cast back.
            List parse = new ArrayList();
            StringTokenizer st = new StringTokenizer(inputLine);
            while (st.hasMoreTokens()) {
                parse.add(st.nextElement());
            }
            return parse;
        }

    }

    /**
     * Spatial Relations Tester: interface UserInput
     */
    private interface UserInput {
        /**
         * The word that must begin a line for this handler to be chosen.
         */
        public String getKeyword();

        /**
         * Receives the full token list with the keyword still at index 0, so the arguments start
         * at index 1.
         */
        public void process(List parse);
    }


    /**
     * Spatial Relations Tester: handles "related" input lines
     */
    private class RelatedObject implements UserInput {
        public String getKeyword() {
            return "related";
        }

        public void process(List parse) {
            System.out.println("\n  RelatedObject.parse: received list " + parse);
            // Needs the keyword, a name and three numbers; any extra tokens are ignored. Example:
            // "related name1 5.5 7.8 4.5" registers name1 at (5.5, 7.8, 4.5).
            if (parse.size() < 5) {
                System.out.println("Input for related object requires 5 args");
                return;
            }
            String objectID = (String) parse.get(1);
            // A bad number throws before anything is registered, so the object is neither
            // registered nor recorded.
            double radius1 = parseDouble(parse.get(2));
            double radius2 = parseDouble(parse.get(3));
            double radius3 = parseDouble(parse.get(4));

            registerSpatialObject(objectID, radius1, radius2, radius3);
        }
    }

    /**
     * Spatial Relations Tester: handles "subject" input lines
     */
    private class Subject implements UserInput {
        public String getKeyword() {
            return "subject";
        }

        public void process(List parse) {
            System.out.println("\n  Subject.parse: received list " + parse);
            // Needs the keyword, a name, three location values and three orientation values.
            // Example: "subject name 2.3 8.8 9.1 2.3 4.5 6.7" gives location (2.3, 8.8, 9.1) and
            // orientation (2.3, 4.5, 6.7).
            if (parse.size() < 8) {
                System.out.println("Input for subject requires 8 args");
                return;
            }
            String objectID = (String) parse.get(1);
            double coord1 = parseDouble(parse.get(2));
            double coord2 = parseDouble(parse.get(3));
            double coord3 = parseDouble(parse.get(4));

            double radius1 = parseDouble(parse.get(5));
            double radius2 = parseDouble(parse.get(6));
            double radius3 = parseDouble(parse.get(7));

            registerSubject(objectID, coord1, coord2, coord3, radius1, radius2, radius3);
        }
    }


    /**
     * Main
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        String transport = null;
        Vector domainNames = null;

        // Parse arguments
        if (args.length > 0) {
            // Options are matched case-insensitively and take the following argument as their
            // value; there is no -name option, since the subject's name comes from the input
            // lines.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-transport")) {
                    if (i + 1 < args.length) {
                        transport = args[i + 1];
                        i++;
                    } else {
                        System.out.println("Must specify  transport with " +
                                "-transport.  Valid transports: corba, grid, tcp.");
                        System.exit(0);
                    }
                } else if (args[i].equalsIgnoreCase("-domains")) {
                    // A trailing -domains with no value leaves domainNames null. Otherwise the
                    // value is split on commas with empty pieces dropped, so "A,,B" yields [A, B].
                    if (i + 1 < args.length) {
                        String domainsStr = args[i + 1];
                        domainNames = new Vector();
                        StringTokenizer tokenizer = new StringTokenizer(domainsStr, ",");

                        while (tokenizer.hasMoreTokens()) {
                            domainNames.add(tokenizer.nextToken());
                        }
                    }
                }
            }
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

        System.out.println("\n     <>  Requested transport:        " + transport);
        System.out.println("\n     <>  Requested domains:          " + domainNames + "\n");

        Registration registration = null;
        SpatialReasoner reasoner = null;
        try {
            // Sets the transport, then fetches both services; a failure in any of the three calls
            // ends main.
            CSIFactory.setCurrentTransport(transport);
            registration = CSIFactory.getRegistration();
            reasoner = CSIFactory.getSpatialReasoner();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration, SpatialReasoner. Exiting...");
            return;
        }

        System.out.println("\n Obtained registration " + registration + "\n\n");
        System.out.println("\n Obtained spatial reasoner " + reasoner + "\n\n");


        //register domains
        Enumeration domainsEnum = domainNames.elements();
        // A DirectoryFailure stops the program, an already registered domain is reported and the
        // loop goes on, and a GuardInstantiationException is passed over.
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

        // Pauses five seconds between domain registration and the start of the input loop.
        try {
            Thread.currentThread().sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same domain list goes to the tester, so the subject's description names the domains
        // registered above.
        SpatialRelationsTester usecase =
                new SpatialRelationsTester(registration, reasoner, transport, domainNames);
        // Returns only when standard input reaches its end.
        usecase.gatherSpatialRelationsInput();

        // After input ends, main blocks here on its own thread's monitor; no code in this file
        // calls notify on it.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }
}
