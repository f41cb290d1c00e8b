/*
 * Sets up an entity typed as a robot in KAoS and answers incoming CommunicationAction and
 * MonitorAction requests with console logging. main reads -name, -transport and -domains,
 * registers a domain description for each domain, then calls initialize. initialize selects the
 * transport, builds and registers this entity's agent description, and binds it to the transport
 * and the policy service. The CommunicationAction overloads that take a callback report through
 * it, and the others return a reply string. Once set up, main parks its thread forever so the
 * process stays up to receive invocations.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionMethodRequestHandler;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.guard.GuardInstantiationException;

public class RequestReceiverUsecase extends ActionMethodRequestHandler
{
	public void initialize(String name,
                          Vector domainNames,
                          String transportName)
      throws Exception
	{
      Registration registration = null;

      // Set the transport to be used
      CSIFactory.setCurrentTransport(transportName);

      // Obtain the registration service
      registration = CSIFactory.getRegistration();

//		 Create a KAoSAgentDescription for this entity in the given domains
      _agentDescription =
          registration.createKAoSAgentDescription(null, name, domainNames, transportName, null);

		// Robot is one of the two ontological type names that RequestSenderUsecase.test puts in
		// its actor search.
		_agentDescription.setEntityOntologicalType(ActorConcepts.Robot());

      // Bind to the transport that will be used
      bindToTransport(_agentDescription);

      // Bind to the PS with the requested transport
      bindToPolicyService(transportName);

      // Registration comes last, after the bindings to the transport and the policy service. Any
      // exception from these steps goes to main, which prints it and returns without waiting.
      registration.registerEntity(_agentDescription, true, false);

      System.out.println("\n   RequestReceiverUsecase: registered in KAoS using KAoSAgentDescription:\n "
                         + _agentDescription);
	}


	/** Recieve a CommunicationAction addressed to this robot.
	 **/
   public void CommunicationAction(HashMap properties,
                                   ActionStatusCallback statusCallback)
			throws Exception
	{
         System.out.println("\n   CommunicationAction[HashMap,ActionStatusCallback]: received properties: " + properties
                    + "\n   statusCallback: " + statusCallback);
         // A missing key and a key mapped to null both end up as "UNKNOWN". For example, a sender
         // passing "urn#KAoS:usecase" gets "Accepted CommunicationAction to: urn#KAoS:usecase". A
         // null map throws NullPointerException before any callback is made.
         String destination = (String) properties.get(ActionConcepts.hasDestination());

         if (destination == null)
            destination = "UNKNOWN";

         System.out.println("\n   CommunicationAction[HashMap,ActionStatusCallback]: will reply via statusCallback.onAccepted:  Accepted CommunicationAction to: " + destination);
         // With a null callback nothing is reported. Otherwise onAccepted and then onCompleted are
         // called back to back, each stamped with the current time.
         if (statusCallback != null){
            statusCallback.onAccepted(new GregorianCalendar(), "Accepted CommunicationAction to: " + destination);
            statusCallback.onCompleted(new GregorianCalendar(), "Completed CommunicationAction to: " + destination);
         }
	}

   /** Recieve a CommunicationAction addressed to this robot -- with no properties!!!
	 **/
   public void CommunicationAction(ActionStatusCallback statusCallback)
			throws Exception
	{
         System.out.println("\n   CommunicationAction[ActionStatusCallback]: no properties processed. Will reply via statusCallback.onAccepted:  Accepted CommunicationAction WITH NO PROPERTIES!");
         if (statusCallback != null){
            statusCallback.onAccepted(new GregorianCalendar(), "Accepted CommunicationAction WITH NO PROPERTIES!");
            statusCallback.onCompleted(new GregorianCalendar(), "Completed CommunicationAction WITH NO PROPERTIES!");
         }
	}


   /**
    * This overload has no callback, so the result goes back as the return value. A destination of
    * "urn#KAoS:usecase-BLOCKING" yields "Will communicate to: urn#KAoS:usecase-BLOCKING".
    */
   public String CommunicationAction(HashMap properties)
			throws Exception
	{
         System.out.println("\n   CommunicationAction[HashMap]: Received properties:  " + properties);
         String destination = (String) properties.get(ActionConcepts.hasDestination());

         if (destination == null)
            destination = "UNKNOWN";

         System.out.println("\n   CommunicationAction[HashMap]: Returning: Will communicate to: " + destination);
         return ("Will communicate to: " + destination);
	}


    /** Recieve a CommunicationAction addressed to this robot -- with  no args
	 **/
	public String CommunicationAction()
			throws Exception
	{
      System.out.println("\n   CommunicationAction[]: no args version! Will return:  Will communicate to everyone!");
			return "Will communicate to everyone!";
	}


    /** Request monitoring of some agent by this agent */
	public String MonitorAction()
			throws Exception
	{
      System.out.println("\n   MonitorAction[]: no args version! Will return null!");
		// The caller receives null as the result of this action.
		return null;
	}


   /** Main method to initialize this recipient robot agent. */
	public static void main(String [] args)
		throws Exception
	{
      String name = null;
      String transport = null;
      Vector domainNames = null;

      // Flags match case-insensitively, and unrecognised arguments are ignored. For -name and
      // -transport, i++ consumes the value so it is not read as a flag; if a later flag repeats
      // one of them, the later value wins.
      if (args.length > 0)
      {
         for (int i = 0; i < args.length; i++)
         {
            if (args[i].equalsIgnoreCase("-name"))
            {
               if (i+1 < args.length)
               {
                  name = args[i+1];
                  i++;
               }
               else
               {
                  System.out.println("Must specify Agent Name with -name");
                  System.exit(0);
               }
            }
            else if (args[i].equalsIgnoreCase("-transport"))
            {
               if (i+1 < args.length)
               {
                  transport = args[i+1];
                  i++;
               }
               else
               {
                  System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
                  System.exit(0);
               }
            }
            else if (args[i].equalsIgnoreCase("-domains"))
            {
               // A -domains with no value after it is silently ignored rather than exiting.
               // Because i is not advanced here, the domain list is re-examined as a flag on the
               // next pass and skipped unless it matches one.
               if (i+1 < args.length)
               {
                  String domainsStr = args[i+1];
                  domainNames = new Vector();
                  // The value is split on commas, so "A,B" gives [A, B]. Each -domains replaces
                  // the whole vector.
                  StringTokenizer tokenizer = new StringTokenizer(domainsStr, ",");
                  while (tokenizer.hasMoreTokens())
                  {
                     domainNames.add(tokenizer.nextToken());
                  }
               }
            }
         }
      }


      // Missing the name or the transport ends main before anything is registered.
      if (name == null) {
           System.out.println("\n     *** Must specify Agent Name with -name\n");
           return;
      }

      if (transport == null) {
           System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
           return;
      }

      // Without -domains the entity is registered in the single domain "TestDomain".
      if (domainNames == null) {
           domainNames = new Vector();
           domainNames.add("TestDomain");
           System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: " + domainNames);
      }


      System.out.println("\n     <>  Name of agent to register:  " + name);
      System.out.println("\n     <>  Requested transport:        " + transport);
      System.out.println("\n     <>  Requested domains:          " + domainNames + "\n");

      System.out.println("\n Will request RegistrationImpl  using transport: " + transport);

      Registration registration = null;
      try {
//       Set transport to be used in CSIFactory
         CSIFactory.setCurrentTransport(transport);

// 		Obtain Registration CSI service
         registration = CSIFactory.getRegistration();
      } catch(Exception e) {
            e.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
            return;
      }

      System.out.println("\n Obtained registration " + registration + "\n\n");

      // Register domain descriptions for any domain that is not already registered
      String domainName = null;
      // Every listed domain is registered before initialize registers the agent. An
      // already-registered domain is only logged, a GuardInstantiationException is swallowed and
      // the loop continues, and a DirectoryFailure ends main.
      for(Enumeration domainsEnum = domainNames.elements(); domainsEnum.hasMoreElements(); )
      {
         domainName = (String) domainsEnum.nextElement();
         // create a default domain description with the given name
         DefaultDomainDescription desc = new DefaultDomainDescription();
         desc.setDomainName(domainName);

         System.out.println("\n  Will register domain: " + desc + "\n");

         try
         {
            // Use Registration to register domain with KAoS
            registration.registerEntity(desc, false, false);
         }
         catch(DirectoryFailure de)
         {
            System.out.println("\n   Due to Directory Failure unable to register domain: " + domainName);
            de.printStackTrace();
            return;
         }
         catch (AlreadyRegisteredException ae)
         {
            System.out.println("    The following domain has already been registered: " + domainName);
            // ignore - no need to do anything
         }
         catch(GuardInstantiationException gie)
         {

         }
      }

      // If initialize fails, main prints the trace and returns instead of waiting.
      RequestReceiverUsecase usecase = new RequestReceiverUsecase();
      try {
			usecase.initialize(name, domainNames, transport);
      } catch(Exception e) {
			e.printStackTrace();
			return;
      }
      // Wait for invocations (i.e. allow dormancy of the thread in which the main method is
      // running so as to not prematurely exist...)
      synchronized (Thread.currentThread())
      {
         // wait() needs the monitor of the object it is called on, hence the synchronized block;
         // without it the call throws IllegalMonitorStateException. Nothing in this code notifies
         // that thread, so main blocks indefinitely.
         Thread.currentThread().wait();
      }
	}

} //class RequestReceiverUsecase
