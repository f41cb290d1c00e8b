package kaos.core.csi.usecase;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.extension.history.logging.HistoryMonitor;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.core.csi.query.QueryState;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;

/**
* A test agent used to check the login attempts with policy decisions if any.
* It allows an external user to enter the different login transactions which are
* used then to reason about the policy decisions.
*
*/
public class LoginSimulationAgent extends KAoSActorImpl
{


    /**
    * Creates a simulation login agent to test policy checking.
    *
    * @param guid		the guid of the agent
    * @param nickname	the nickname of the agent
    * @param domains    the vector of domain names with which the agent should be registered
    * @param transport	the transport to be used
    */
	public LoginSimulationAgent(String guid, String nickname, Vector domains, Transport transport)
          throws Exception
	{
        // The transport name is set in CSIFactory only after the superclass constructor has run,
        // so anything that constructor fetches from CSIFactory does not yet see this transport.
        super(guid, nickname, domains, transport);
        //		 Set transport to be used in CSIFactory
        CSIFactory.setCurrentTransport(transport.getName());
    }


    /** Creates a logging simulating agent with the given name.
    */
    public static void main(String[] args) throws Exception {

        // The same string serves as guid, nickname and the actor recorded on every login action,
        // so changing it changes all three.
        String logginAgentName  = "LoginSimulationAgent";
        String transport	 = "tcp";
        Vector domainNames 	= new Vector();
        domainNames.add("LoginSystemDomain");

        Transport trans = new TransportImpl();
        trans.setName(transport);
        LoginSimulationAgent logginAgent =
            new LoginSimulationAgent(logginAgentName, logginAgentName,
                      domainNames, trans);
        logginAgent.addOntologicalType(ActorConcepts.SoftwareActor(), null);
        logginAgent.registerWithKAoS();

        //keeps track of repeated failures for the same username
        int noOfFailureForGivenUsername = 0;

        //fetch the services for query results, policy checking and history logging
        QueryState queryState = CSIFactory.getQueryState();
		  PolicyChecking policyChecking = CSIFactory.getPolicyChecking();
        HistoryMonitor historyMonitor = CSIFactory.getHistoryMonitor();

        // Each instance name is expected to carry a "#" prefix; the part after the last character
        // of that prefix becomes the username, and a name without "#" is kept whole because
        // indexOf returns -1.
        Set humans = queryState.getInstancesOf(ActorConcepts.Human());
        Hashtable userNames = new Hashtable(); //username to User ID
        Hashtable logins = new Hashtable(); //username to password
        Hashtable nameNoOfFailure = new Hashtable(); //username to number of failed logins

        if ( humans!= null){
            System.out.println("\n Available logins: [name, password]\n");
            // The index i fixes each user's password, so the passwords depend on the iteration
            // order of the returned set, for example the third human seen gets "pwd2".
            int i = 0;
            for (Iterator it=humans.iterator(); it.hasNext();) {
                String currentHuman = (String) it.next();
                String currentUsername = currentHuman.substring(currentHuman.indexOf("#")+1);
                System.out.println("\n " + currentUsername + " pwd" + i);
                userNames.put(currentUsername, currentHuman);
                logins.put(currentUsername, "pwd"+i); //default password is pwdi, where i is 0, 1, ...
                //each entry is initialized to no failure for now (0 failures).
                nameNoOfFailure.put(currentUsername, new Integer(noOfFailureForGivenUsername));
                i++;
            }

        } else {
            System.out.println("\n No humans found");
            // Without any humans there is nothing to log in as, so the program exits instead of
            // entering the prompt loop.
            System.exit(0);
        }

        //true if logged in, false otherwise
        boolean loggedIn = false;

        /* need this part to read the entered username and password */
        InputStreamReader console = new InputStreamReader (System.in);
        LineNumberReader lnr = new LineNumberReader(console);
        // Counter used to give each login action a distinct id such as "logginAID0", "logginAID1";
        // it grows on every attempt that reaches the policy check, including refused ones.
        int logginAIDno = 0;


        // Runs until the process is stopped; readLine returns null at end of input, and the
        // following equals or trim call then throws and ends main.
        for (;;){

            if (loggedIn) {
                System.out.println("\n please enter 'logout' to log out.\n ");
                String providedUsername = lnr.readLine();
                if (!providedUsername.equals ("logout")){
                    continue; //keeps asking until the user logs out.
                }
                loggedIn = false;
            }
            System.out.println("\n enter login name: ");
            System.out.flush();
            // Read in login name
            String providedUsername = lnr.readLine ();
            providedUsername = providedUsername.trim();
            // A null lookup means the name is not one of the listed users, which also guarantees
            // the userNames and nameNoOfFailure lookups below are non-null.
            String currentUserPassword = (String) logins.get(providedUsername);
            if (currentUserPassword == null){
                System.out.println("\n Given username is not known!");
                continue; //starts all over again to enter username/password.
            }

            System.out.println("\n enter password: ");
            System.out.flush();
            // Read in password
            String providedPassword = lnr.readLine ();
            providedPassword = providedPassword.trim();


            // Create a login action instance description describing the current login attempt: login username
            ActionInstanceDescription logginAID  =
                new ActionInstanceDescriptionImpl("logginAID" + logginAIDno,
                    ComputingActionConcepts.LoginAction(), logginAgentName);

            logginAIDno++; //new ID for the next login action.

            //add the given username to that action instance description
            OntPropertyDescription hasUsernameProperty =
                 new OntPropertyDescriptionImpl(ComputingActionConcepts.hasUsername());
            // The property carries the full instance name from the query, not the short typed
            // username.
            hasUsernameProperty.addValue((String) userNames.get(providedUsername));
            logginAID.addProperty(hasUsernameProperty);

            //add the given password to that action instance description
            OntPropertyDescription hasPasswordProperty =
                 new OntPropertyDescriptionImpl(ComputingActionConcepts.hasPassword());
            hasPasswordProperty.addValue(providedPassword);
            logginAID.addProperty(hasPasswordProperty);


            //check policies to see whether login attempt is allowed or not
            try{

                // The policy check happens before the password is compared, so a forbidden or
                // obligation-violating attempt is rejected even when the password is correct, and
                // is not counted as a failure.
                policyChecking.findPolicyDecision(logginAID, null);

            }catch (KAoSSecurityException e) {
                System.out.println("\n Policy forbids this login action!");
                continue;
            }catch (ObligationViolationException ove) {
                if(ove.getViolatedObligations() != null) {
                    // The exception describing one or more violated obligations
                    List violatedobligations = ove.getViolatedObligations();
                    for (Iterator it2=violatedobligations.iterator(); it2.hasNext();) {
                        ViolatedObligationDescription violationDesc = ((ViolatedObligationDescription) it2.next());
                        System.out.println("\n\t****\tViolated obligation:\n\t"+ violationDesc);
                        System.out.println("\n\t****\tReason for violation:\n\t"+ violationDesc.getReasonForViolation());
                    }
                }
                continue;
            }

            //login action accepted. Check whether correct logging is provided here or not.
            if (providedPassword.equals(currentUserPassword)){
                System.out.println("\n Logged in to the system");
                loggedIn = true;
            }else{
                System.out.println("\n Incorrect password! login failed!");
                //add a failure status to the action instance description.
                OntPropertyDescriptionImpl hasStatusProperty =
                    new OntPropertyDescriptionImpl(ActionStatusConcepts.hasStatus());
                // The failure status is added only now, so the first policy check saw the attempt
                // without a status and this second check sees it as a failed login.
                hasStatusProperty.addValue(ActionStatusConcepts.DefaultFailureActionStatus);
                logginAID.addProperty(hasStatusProperty);

                //now log the failed attempt in the history
                historyMonitor.logEvent(logginAID);
                //check this failed attempt with obligations.
                try{
                    // Obligation violations and a KAoSSecurityException from this call are
                    // reported here, and the failure is still counted.
                    policyChecking.findPolicyDecision(logginAID, null);
                }catch (ObligationViolationException ove) {
                    if(ove.getViolatedObligations() != null) {
                        // The exception describing one or more violated obligations
                        List violatedobligations = ove.getViolatedObligations();
                        for (Iterator it2=violatedobligations.iterator(); it2.hasNext();) {
                            ViolatedObligationDescription violationDesc = ((ViolatedObligationDescription) it2.next());
                            System.out.println("\n\t****\tViolated obligation:\n\t"+ violationDesc);
                            System.out.println("\n\t****\tReason for violation:\n\t"+ violationDesc.getReasonForViolation());
                        }
                    }

                }catch (KAoSSecurityException e) {
                    System.out.println("\n Policy forbids this login action!");
                }
                //now increment failure entry for the current username.
                int newNoOfFailure = ((Integer) nameNoOfFailure.get(providedUsername)).intValue() +1;
                System.out.println("\n # Failed LOGIN attempts so far for this username: " +
                    newNoOfFailure);
                // The post-increment has no effect on the stored value; the map receives the
                // already incremented count, for example 1 after the first wrong password.
                nameNoOfFailure.put(providedUsername, new Integer(newNoOfFailure++)); //increment failure number
                continue;


            }

        }

    }


}
