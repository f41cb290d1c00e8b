package kaos.core.service.directory;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.util.AttributeMsg;
import kaos.core.util.DirectoryEventMsg;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.management.FullPolicyUpdate;
import kaos.policy.management.IncrementalPolicyUpdate;
import kaos.policy.util.OntologyPolicyIncorrect;
import kaos.xmlschema.repository.XMLRepository;

import pcert.PolicyCertificate;

public class KAoSDirectoryService 
    implements MessageListener, DirectoryService,
               DomainManagerEventNotifier, OntologyInterfaces,
               XMLRepository, DirectoryEventNotifier, KAoSObservable,
               KAoSObserver, GuardSynchronization {

    private TableBasedKAoSDirectory _tableRepository;
    private OntologyBasedKAoSDirectory _ontologyRepository;
    protected TransportSystem _transportSystem;
    /**
     * Ontology-based policies are accepted only while this is true.
     */
    private boolean _useJTP = true;
    /**
     * While false, policy updates are sent as the bare request message without a certificate.
     */
    private boolean _usePolCert = false;

    protected Locator _locator;

    /**
     * Static because main fills them from the command line before any service instance exists.
     * Each is null when its flag is not given.
     */
    private static Vector _ontologies; // Names of each ontology
    private static Vector _domains; // Descriptions of each domain

    private DefaultKAoSAgentDescription _myDesc;

    private static String _transportName;

    private Logger _logger = Logger.getLogger(this);

    protected void sendPolicyUpdate(List locators,
				    List addedPolicies, 
				    List changedPolicies,
				    List removedPolicies,
				    boolean setPolicies,
                                    String guardGUID) {
      // Taken once before the loop, so each logged duration counts from method entry and grows
      // across locators.
      long startTime = System.currentTimeMillis();
      
      // don't bother sending an empty update
      if ( (addedPolicies.isEmpty()) && (changedPolicies.isEmpty()) && 
	   (removedPolicies.isEmpty()) ) return;

      // One request message is built and shared by every locator. In setPolicies mode only the
      // added list is carried. An update holding only changes or removals still goes out as
      // setPolicies with an empty list.
      MethodCallRequestMsg requestMsg;
      if(setPolicies) {
	Vector args;
	
	args = new Vector(1);
	args.addElement(addedPolicies);
	requestMsg = new MethodCallRequestMsg("setPolicies", args);
      } else {
	Vector args;
	
	args = new Vector(3);
	args.addElement(addedPolicies);
	args.addElement(changedPolicies);
	args.addElement(removedPolicies);
	requestMsg = new MethodCallRequestMsg("updatePolicies", args);
      }
      
      // Loop over all agents to which this policy applies
      Iterator locatorsIt = locators.iterator();
      while ( locatorsIt.hasNext() ) {
        Locator locator = (Locator) locatorsIt.next();
         
        try {
	  TransportMessage outgoingMessage;
          PolicyCertificate polCert;
          // With policy certificates on, the certificate rather than the bare request is wrapped
          // and sent.
          if (_usePolCert) {
            polCert = getPolicyCert(locator,requestMsg,guardGUID);
            if (polCert==null) {
              printDebugString(".sendPolicyUpdate:  unable to generate PolicyCertificate, the following updates cannot be sent: \n"+requestMsg,2);
              // Returning here abandons every locator still left in the list, not only this one.
              // The null-message branch below does the same. Transport errors, by contrast, are
              // only logged, and the loop moves on to the next locator.
              return;
            }
	    else
	      outgoingMessage = MsgUtils.wrapMsg(_locator,locator,polCert);
          }
          else 
	    outgoingMessage = MsgUtils.wrapMsg(_locator, locator ,requestMsg);
   
	  if (outgoingMessage != null) {
            try {
              _transportSystem.sendMessage(outgoingMessage);
              printDebugString(".sendPolicyUpdate: sent policy update to guard " + guardGUID + ", duration = " + (System.currentTimeMillis() - startTime),4);
	    } catch (NoSuchTransportException e1) {
	      _logger.logMessage("DomainManager::sendPolicyMsg: Error: Requested"+
				" transport is not available.  "+
				locator.getAddress(),e1,2);
	    } catch (javax.agent.service.transport.TransportFailure e2) {
	      _logger.logMessage("DomainManager::sendPolicyMsg: Error: " + 
				"Requested transport failed.  "+
				locator.getAddress(),e2,2);
	    }
	    catch (javax.agent.service.transport.NotLocatableException e3) {
	      _logger.logMessage("DomainManager::sendPolicyMsg: Error: message " + 
				"transport service unable to locate address " + 
				 locator.getAddress(),e3,2);
	    }
	  } else {
	    printDebugString(".sendPolicyUpdate:  unable to create TransportMessage.  The following updates cannot be sent: \n"+
                                               requestMsg,2); 
	    return;
	  }
	} catch (Exception xcp) {
	  // Any other failure for one locator is logged, and the loop continues with the next.
	  _logger.logMessage("Error sending policy update", xcp, 2); 
	}
      }
    }
    
    /**
     * True as soon as one attribute is named ONTOLOGY_CONTENT. The policy must be a PolicyMsg or
     * the cast fails.
     */
    private boolean testOntologyPolicy(Msg policy) {
      // We check if the "_attributes" vector contains some ONTOLOGY_CONTENT
      // attribute.

      Vector myAttributes = ((PolicyMsg)policy).getAttributes();
      Iterator myAttributesIterator = myAttributes.iterator();
      boolean test = false;
      while ( !test && myAttributesIterator.hasNext() ) {
	AttributeMsg currentAttrMsg = (AttributeMsg) myAttributesIterator.next();
        if ( currentAttrMsg.getName().equals("ONTOLOGY_CONTENT") ) {
	  test = true;
	}
      }
      return test;
    }

    private void addPolicy(Msg policy, boolean distribute)
	throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException {
      
        PolicyMsg policyMsg = (PolicyMsg) policy;
        // Read before the repository sees the policy, so the distribution check uses the in-force
        // state as passed in.
        boolean originalIsInForce = policyMsg.isInForce();
        PoliciesHarmonizedException phe = null;

	printDebugString(".addPolicy: adding policy "+policy,4);
	
        // Check if policy is "ONTOLOGY_CONTENT"-based or not
        if ( testOntologyPolicy(policy) ) {
            // Ontology policies are dropped when JTP is off: nothing is stored, nothing is logged
            // as distributed, and no exception is thrown.
            if(_useJTP==false) return; //policy is ignored if JTP is disabled
	    try {
		_ontologyRepository.addPolicy(policy);
	    } catch (PoliciesHarmonizedException xcp) {
		// Held back rather than thrown at once, so the policy stays added and the distribution
		// step still runs before the caller sees the exception.
		phe = xcp;
	    }
	} else {
            _tableRepository.addPolicy(policy);
        } 
       // Distribution here only logs; nothing is sent from this method.
       if(distribute && originalIsInForce) {
	   printDebugString(".addPolicy: distributing policy "+policy,4);
       }
       if (phe != null) {
	   throw phe;
       }
    }

    public String analyzeWorkflow(String owlsWorkflow) throws Exception {
        return callWorkflowChecker(owlsWorkflow);
    }

    public String analyzeWorkflow(URL owlsWorkflow) throws Exception {
        return callWorkflowChecker(owlsWorkflow);
    }

    //helper method to call method via reflection so kaos.owls not required
    protected String callWorkflowChecker(Object workflowParam) throws Exception {
        String owlsResult = null;
        try {
            Class workflowCls = Class.forName("kaos.owls.ontology.WorkflowChecker");
            if (_logger.isEnabledFor(4))
                printDebugString(".analyzeWorkflow: found class - " + "kaos.owls.ontology.WorkflowChecker", 4);
            Class constructorParamTypes[] = {KAoSDirectoryService.class};
            Constructor owlsWorkflowConstructor = workflowCls.getConstructor(constructorParamTypes);
            if (_logger.isEnabledFor(4))
                printDebugString(".analyzeWorkflow: got constructor", 4);
            Object constructorParams[] = {this};
            Object owlsWorkflowChecker = owlsWorkflowConstructor.newInstance(constructorParams);
            if (_logger.isEnabledFor(4)) {
                printDebugString(".analyzeWorkflow: constructed  - kaos.owls.ontology.WorkflowChecker", 4);
            }
            // The method is looked up by the argument's exact runtime class, so the checker must
            // declare analyzeWorkflow(String) or analyzeWorkflow(URL). A null argument fails here
            // and ends in the null return.
            Class methodParamTypes[] = {workflowParam.getClass()};
            Method checkWorkflowMethod = workflowCls.getMethod("analyzeWorkflow", methodParamTypes);
            if (_logger.isEnabledFor(4)) {
                printDebugString(".analyzeWorkflow: found  - analyzeWorkflow", 4);
            }
            Object methodParams[] = {workflowParam};
            owlsResult = (String) checkWorkflowMethod.invoke(owlsWorkflowChecker, methodParams);
            if (_logger.isEnabledFor(4)) {
                printDebugString(".analyzeWorkflow: OWL-S workflow analysis results - \n " + owlsResult,
                                                                                      4);
            }
        }
        catch (InvocationTargetException methodException) {
            throw new Exception("InvocationTargetException has been thrown! for analyzeWorkflow method!");

        }
        catch (ClassNotFoundException e1) {
            if (_logger.isEnabledFor(5)) {
                printDebugString(".analyzeWorkflow: exception: " + e1, 5);
            }
        }
        catch (ExceptionInInitializerError e2) {
            if (_logger.isEnabledFor(5)) {
                printDebugString(".analyzeWorkflow: exception: " + e2, 5);
            }
        }
        catch (LinkageError e3) {
            if (_logger.isEnabledFor(5)) {
                printDebugString(".analyzeWorkflow: exception: " + e3, 5);
            }
        }
        catch (Exception e4) {
            if (_logger.isEnabledFor(5)) {
                printDebugString(".analyzeWorkflow: exception: " + e4, 5);
            }
        }
        return owlsResult;
    }
  

    // Forwards directory events to a remote directory service
    private class RemoteDirectoryEventListener implements DirectoryEventListener {

        private Locator _remoteLocator;
        
        public RemoteDirectoryEventListener(Locator remoteLocator) {
            super();
            _remoteLocator = remoteLocator;
        }
        
        /**
         * Every event is forwarded, since isListeningForEvent always returns true. Send failures
         * are printed and not passed on.
         */
        public void receiveDirectoryEvent(DirectoryEvent event) {
            DirectoryEventMsg msg = new DirectoryEventMsg(event);
            TransportMessage transMsg = MsgUtils.wrapMsg(_locator, _remoteLocator, msg);
            try {
                _transportSystem.sendMessage(transMsg);
            }
            catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }

        public boolean isListeningForEvent(DirectoryEvent event) {
            return true;
        }
        /**
         * Two listeners are equal when they forward to equal locators, so a second listener for
         * the same remote matches the first.
         */
        public boolean equals(Object o) {
            if (o instanceof RemoteDirectoryEventListener) {
                return (((RemoteDirectoryEventListener)o)._remoteLocator).equals(_remoteLocator);
            }
            return false;
        }
    }
    
    private static boolean _subscribeToAll = false;
    private Thread _updateThread;

    /**
     * Flags match case-insensitively. A missing value after -name ends the process with status 0;
     * after the other value flags it is ignored. -ontologies and -domains take comma-separated
     * lists, and a repeated flag replaces the earlier list. Unknown flags are printed and skipped.
     */
    public static void main(String[] args) {
        
        String name = null;
        String useJTP = null;
        String transportName = null;
        boolean distributed = false;
        boolean allowReregistration = false;
        boolean logDomainEvents = false;
        String subscribeTo = null;
        
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-name")) {
                    if (i+1 < args.length) {
                        name = args[i+1];
                        i++;
                    }
                    else {
                        System.out.println("Must specify Directory Service Name with -name");
                        System.exit(0);
                    }
                }
                else if (args[i].equalsIgnoreCase("-useJTP")) {
                    if (i+1 < args.length) {
                        useJTP = args[i+1];
                        i++;
                    }
                }
                else if (args[i].equalsIgnoreCase("-transport")) {
                    if (i+1 < args.length) {
                        transportName =  args[i+1];
                        i++;
                    }
                }
                else if (args[i].equalsIgnoreCase("-ontologies")) {
                    if ( i+1 < args.length ) {
                        String ontologiesStr = args[i+1];
                        // Tokenize the string
                        StringTokenizer tokenizer = new StringTokenizer(ontologiesStr, ",");
                        _ontologies = new Vector();
                        while ( tokenizer.hasMoreTokens() ) {
                            _ontologies.add(tokenizer.nextToken());
                        }
                        i++;
                    }
                }
                else if (args[i].equalsIgnoreCase("-domains")) {
                    if ( i+1 < args.length ) {
                        String domainsStr = args[i+1];
                        // Tokenize the string
                        StringTokenizer tokenizer = new StringTokenizer(domainsStr, ",");
                        _domains = new Vector();
                        while ( tokenizer.hasMoreTokens() ) {
                            DefaultDomainDescription desc = new DefaultDomainDescription();
                            desc.setDomainName(tokenizer.nextToken());
                            _domains.add(desc);
                        }
                        i++;
                    }
                }
                else if (args[i].equalsIgnoreCase("-distributed")) {
                    distributed = true;
                }
                else if (args[i].equalsIgnoreCase("-allowReregistration")) {
                    allowReregistration = true;
                }
                else if (args[i].equalsIgnoreCase("-logDomainEvents")) {
                    logDomainEvents = true;
                }
                else if (args[i].equalsIgnoreCase("-subscribeTo")) {
                    if (i+1 < args.length) {
                        subscribeTo = args[i+1];
                        i++;
                    }
                }
                else if (args[i].equalsIgnoreCase("-subscribeToAll")) {
                    _subscribeToAll = true;
                }
                else {
                    System.out.println("unexpected arg "+args[i]);
                }
            }
        }
        
        // JTP is on unless -useJTP gives another value.
        if (useJTP == null) {
            useJTP = "true";
        }

        TransportSupport transport = CSIFactory.getTransportSupport();
        KAoSServiceRoot sr;
        
        // Nothing starts unless -transport names a transport the CSI transport support accepts;
        // otherwise the valid names are printed.
        if (transportName != null && transport.isTransportSupported(transportName)) {
        
            _transportName = transportName;
            
            System.out.println("\n     <>  Requested transport:                " + transportName);
            System.out.println("\n     <>  DirectoryService name:              " + name);
            System.out.println("\n     <>  Use JTP:                            " + useJTP);
            System.out.println("\n     <>  Distributed:                        " + distributed);
            System.out.println("\n     <>  SubscribeTo:                        " + subscribeTo);
            System.out.println("\n     <>  Allow re-registration:              " + allowReregistration);
            System.out.println("\n     <>  Log domain events:                  " + logDomainEvents);
            if (_ontologies != null) {
                System.out.println("\n     <>  Requested Ontologies:               " + _ontologies);
            }
            if (_domains != null) {
                System.out.println("\n     <>  Requested domains:                  " + _domains);
            }
            
            sr = transport.getServiceRoot(transportName);
            if (sr == null) {
                System.out.println("\n Unable to obtain a KAoSServiceRoot for " + transportName +" returning!");
                return;
            }
        
            KAoSDirectoryService directory = new KAoSDirectoryService();        
            try {
                directory.initialize(sr, name, MsgUtils.getBoolean(useJTP), "");
                directory.allowReregistration(allowReregistration);
                
                // -subscribeTo only takes effect together with -distributed.
                if (distributed) {
                    directory.registerWithCoordinator();
                    System.out.println("Registered with coordinator...");
                    if (subscribeTo != null) {
                        directory.subscribeAsMirror(subscribeTo);
                    }
                }
                
                if (logDomainEvents) {
                    directory.initLogDomainEvents();
                    System.out.println("\n  *** Initialized logging domain events.");
                }
                System.out.println("\n\n    ****    Directory Service: "+ name +" initialized platform!   ****\n");
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
            //don't let it die, but don't return until it's 
            //stopped
            synchronized (Thread.currentThread()) {
                try {
                    // Blocks the main thread on its own monitor until other code notifies it,
                    // which keeps the service process alive.
                    Thread.currentThread().wait();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } 
        else {
            System.out.println("\n      *** KAoSDirectoryService: specified transport name is invalid: "+transportName+ "\n\n     Please choose one from the following list of valid transport names: " + transport.getSupportedTransportsNames());
        }
    }

    public String getID() {
        return _myDesc.getEntityNameAsString();
    }

    public void update(String observableID, String updateType, Object updateCondition, Object update) throws NotificationException {
        // Records which thread is applying the update. It is cleared on each normal exit,
        // including the early return for an unsupported registration payload.
        this._updateThread = Thread.currentThread();
        _logger.logMessage("Got update: "+updateType + ", " + update,4);
        
        // Update types match case-insensitively. A registration accepts one AgentDescription or a
        // List of them. Each is tagged with the observable's ID before registering, and duplicates
        // are logged and skipped.
        if (updateType.equalsIgnoreCase(KAoSConstants.REGISTRATION_UPDATE)) {
            Vector descs = new Vector();
            if (update instanceof AgentDescription) {
                descs.add(update);
            }
            else if (update instanceof List) {
                descs.addAll((List)update);
            }
            else {
                _logger.logMessage("update: unable to handle "+updateType + " with update "+update,2);
                this._updateThread = null;
                return;
            }
            for (Iterator it = descs.iterator(); it.hasNext();) {
                AgentDescription desc = (AgentDescription) it.next();
                desc.set("forwardedByObservableId", observableID);
                try {
                    register(desc);
                }
                catch (AlreadyRegisteredException xcp) {
                    _logger.logMessage("update: forwarded desc "+desc + " is already registered, ignoring",4);
                }
                catch (Exception xcp) {
                    _logger.logMessage("update: error registering forwarded desc: "+desc,xcp,2);
                }
            }
        }
        else if (updateType.equalsIgnoreCase(KAoSConstants.DEREGISTRATION_UPDATE)) {
            // A deregistration payload must be a single AgentDescription; anything else throws
            // ClassCastException out of update.
            AgentDescription desc = (AgentDescription) update;
            try {
                deregister(desc);
            }
            catch (NotRegisteredException xcp) {
                _logger.logMessage("update:deregister: forwarded desc "+desc + " is not registered, ignoring",4);
            }
            catch (Exception xcp) {
                _logger.logMessage("update: error deregistering forwarded desc "+desc,2);
            }
        }
        else if (updateType.equalsIgnoreCase("PolicyUpdate")) {
            // If the payload is neither a full nor an incremental update, these three empty lists
            // are passed on unchanged.
            List addedPolicies = new Vector();
            List changedPolicies = new Vector();
            List removedPolicies = new Vector();
            // A full update replaces everything this observable forwarded before. The current list
            // becomes the additions, and every stored policy tagged with this observable's ID is
            // marked removed. Stored policies without the tag are skipped.
            if (update instanceof FullPolicyUpdate) {
                addedPolicies = ((FullPolicyUpdate) update)._currentPolicies;
                // policies previously forwarded by this observable
                // are removed
                for (Iterator it = getPolicies().iterator(); it.hasNext();) {
                    PolicyMsg policyMsg = (PolicyMsg) it.next();
                    try {
                        if (observableID.equals(policyMsg.getSymbol("forwardedByObservableId"))) {
                            removedPolicies.add(policyMsg);
                        }
                    }
                    catch (SymbolNotFoundException xcp) {
                    }
                }
            }
            else if (update instanceof IncrementalPolicyUpdate) {
                IncrementalPolicyUpdate ipu = (IncrementalPolicyUpdate) update;
                addedPolicies = ipu._addedPolicies;
                changedPolicies = ipu._changedPolicies;
                removedPolicies = ipu._removedPolicies;
                
                _logger.logMessage("update: got incremental policy update "+ipu,4);
            }
            
            // All three lists are tagged, removals included, so every forwarded policy records
            // which observable sent it. That tag is what a later full update from the same
            // observable matches on.
            setForwardedKeyForPolicies(addedPolicies,observableID);
            setForwardedKeyForPolicies(changedPolicies,observableID);
            setForwardedKeyForPolicies(removedPolicies,observableID);
            
            try {
                updatePolicies(
                        addedPolicies, 
                        changedPolicies, 
                        removedPolicies);
            }
            catch (PoliciesHarmonizedException xcp) {
                //ignoring this ...
            }
            catch (Exception xcp) {
                _logger.logMessage("update: error updating forwarded policies",xcp,2);
            }
        }   
        else if (updateType.equalsIgnoreCase("DSRegistrationUpdate")) {
            // The condition must be a Hashtable holding a RegistrationType entry. A missing entry
            // throws NullPointerException out of update.
            Hashtable condition = (Hashtable) updateCondition;
            if (condition.get("RegistrationType").equals("Registration")) {
                KAoSAgentDescription desc = (KAoSAgentDescription) update;
                _logger.logMessage("peer DS registered: "+desc.getEntityNameAsString(), 4);
                // With -subscribeToAll, each newly registered peer directory service is mirrored.
                if (_subscribeToAll) {
                    subscribeAsMirror(desc);
                }
            }
        }
        else {
            _logger.logMessage("Unable to handle update of type "+updateType,3);
        }
        this._updateThread =  null;
    }

    /**
     * Tags each policy in place; the list must not be null.
     */
    private void setForwardedKeyForPolicies(List policies, String observableID) {
        for (Iterator it = policies.iterator(); it.hasNext();) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            policyMsg.addSymbol("forwardedByObservableId",observableID);
        }
    }
}
