package kaos.core.service.directory;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.DomainManagementActionConcepts;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.management.FullPolicyUpdate;
import kaos.xmlschema.repository.XMLRepository;

import ri.JasBeanImpl;

public class KAoSDirectoryService
    implements MessageListener,
               DirectoryService,
               DomainManagerEventNotifier,
               OntologyInterfaces,
               XMLRepository,
               DirectoryEventNotifier,
               KAoSObservable,
               KAoSObserver,
               GuardSynchronization
{

    private TableBasedKAoSDirectory _tableRepository;
    private OntologyBasedKAoSDirectory _ontologyRepository;
    protected String _nickName = "NoNickname";
    protected boolean _guarded = true;
    protected boolean _guardRegistered = false;
    private OperationWaiter _waiter = null;
    private boolean _useJTP = true;
    protected Locator _locator;
    protected MessageReceiver _messageReceiver = null;
    private String _domainName = KAoSConstants.POLICY_DOMAIN_NAME;
    private JasBean _entityEnv;
    private DomainDescription _myDomain;
    private DefaultKAoSAgentDescription _myDesc;
    private KAoSObservableImpl _observableImpl;


    public String getSpecifiedLogs(String actionType, String actorID, String startTime, String endTime, Boolean latest, String historyMonitorID) throws Exception {
        Map guardInfo = getGuardInfo(historyMonitorID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(5);
        args.addElement(actionType);
        args.addElement(actorID);
        args.addElement(startTime);
        args.addElement(endTime);
        args.addElement(latest);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("getSpecifiedLogs", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String deleteSpecifiedLogs(String actionType, String actorID, String startTime, String endTime, Boolean latest, String historyMonitorID) throws Exception {
        Map guardInfo = getGuardInfo(historyMonitorID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(5);
        args.addElement(actionType);
        args.addElement(actorID);
        args.addElement(startTime);
        args.addElement(endTime);
        args.addElement(latest);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("deleteSpecifiedLogs", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String getKAoSExtensionComponents(String repType, String associatedOntType, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(2);
        args.addElement(repType);
        args.addElement(associatedOntType);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("getKAoSExtensionComponents", args);
        return forwardRequestTo(requestMsg, desc);
    }

    public String removeKAoSExtensionComponent(String repType, String extCompName, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(2);
        args.addElement(repType);
        args.addElement(extCompName);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("removeKAoSExtensionComponent", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String setKAoSExtensionComponent(String repType, String associatedOntType, KAoSExtensionComponent extComp, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(3);
        args.addElement(repType);
        args.addElement(associatedOntType);
        args.addElement(extComp);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("setKAoSExtensionComponent", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String changeComponentEnabledStatus(String repType, String associatedOntType, Boolean state, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(3);
        args.addElement(repType);
        args.addElement(associatedOntType);
        args.addElement(state);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("changeComponentEnabledStatus", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String getComponentEnabledStatus(String repType, String associatedOntType, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(2);
        args.addElement(repType);
        args.addElement(associatedOntType);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("getComponentEnabledStatus", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String getAllKAoSExtensionComponents(String repType, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(1);
        args.addElement(repType);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("getAllKAoSExtensionComponents", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String removeAllKAoSExtensionComponents(String repType, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(1);
        args.addElement(repType);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("removeAllKAoSExtensionComponents", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public String getRepositoryTableInformation(String repType, String guardRepMgrID) throws Exception {
        Map guardInfo = getGuardInfo(guardRepMgrID);
        if (guardInfo == null) return null;
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        Vector args = new Vector(1);
        args.addElement(repType);
        MethodCallRequestMsg requestMsg =
            new MethodCallRequestMsg("getRepositoryTableInformation", args);
        return forwardRequestTo(requestMsg, desc);
    }


    public Vector getAbsoluteObligationsForTriggerConditionForAC(String triggerAC)
         throws ServiceFailure
    {
        if (_useJTP) return _ontologyRepository.getAbsoluteObligationsForTriggerConditionForAC(triggerAC);
        else return new Vector();
    }

    public void checkAbsolutePermission(String checkedActionClass)
         throws KAoSSecurityException, NullPointerException, ServiceFailure
    {
        if (_useJTP) _ontologyRepository.checkAbsolutePermission(checkedActionClass);
    }


    public synchronized void registerObserver(String updateType,
                                 Object updateCondition,
                                 KAoSObserver observer) {
        _logger.logMessage("registerObserver: updateType = " + updateType, 5);
        _observableImpl.registerObserver(updateType,
                                         updateCondition,
                                         observer);
        Hashtable tbl = (Hashtable) updateCondition;
        if (updateType.equalsIgnoreCase(KAoSConstants.REGISTRATION_UPDATE)) {
            if (tbl.containsKey(KAoSConstants.AGENT_LIST)) {
                Vector registeredEntities = new Vector();
                registeredEntities.addAll(getAllDomainsInDirectory());
                registeredEntities.addAll(getAllGuardsInDirectory());
                registeredEntities.addAll(getAllAgentsInDirectory());
                notify(KAoSConstants.REGISTRATION_UPDATE,
                               updateCondition,
                               registeredEntities);
                return;
            }
            DefaultKAoSAgentDescription desc =
                new DefaultKAoSAgentDescription();
            desc.set("kaos.core.service.directory.search-params",
                     updateCondition);
            AgentDescription[] results = null;
            try {
                results = search(desc);
            } catch (Exception e) {
                e.printStackTrace();}
            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    try {
                        observer.update(_nickName,
                                        KAoSConstants.REGISTRATION_UPDATE,
                                        updateCondition,
                                        results[i]);
                    } catch (Exception xcp) {
                        _logger.logMessage("Exception updating observer", xcp, 2);
                    }
                }
            }
        } else if (updateType.equalsIgnoreCase("PolicyUpdate")) {
            Object policyUpdate = new FullPolicyUpdate(getPolicies());
            try {
                observer.update(_nickName,
                                "PolicyUpdate",
                                updateCondition,
                                policyUpdate);
            } catch (Exception xcp) {
                _logger.logMessage("Exception updating observer", xcp, 2);
            }
        }
    }


    public void deregisterObserver(String updateType,
                                   Object updateCondition,
                                   KAoSObserver observer) {
         _observableImpl.deregisterObserver(updateType,
                                            updateCondition,
                                            observer);
    }


    public void notify(String updateType,
                       Object updateCondition,
                       Object update) {
        if (_observableImpl != null) {
            _observableImpl.notify(updateType,
                                   updateCondition,
                                   update);
        }
    }

//
// Policy synchronization methods (no-ops here).
//

    public void policiesSynchronizationRequest(List myCurrentPoliciesIds,
                                               List myCurrentPoliciesTimeStamps)
    throws DirectoryFailure {
    }


    public void instancesSetSynchronizationRequest(List myCurrentInstancesClassesURL,
                                                   List myCurrentInstancesSetsTimeStamps)
    throws DirectoryFailure {
    }


    public void subclassesSetSynchronizationRequest(List myCurrentSubclassesClassesURL,
                                                    List myCurrentSubclassesSetsTimeStamps)
    throws DirectoryFailure {
    }


    public void superclassesSetSynchronizationRequest(List myCurrentSuperclassesClassesURL,
                                                      List myCurrentSuperclassesSetsTimeStamps)
    throws DirectoryFailure {
    }


    public void subpropertiesSetSynchronizationRequest(List myCurrentSubpropertiesPropertyURL,
                                                       List myCurrentSubpropertiesSetsTimeStamps)
    throws DirectoryFailure {
    }


    public void superpropertiesSetSynchronizationRequest(List myCurrentSuperpropertiesPropertyURL,
                                                         List myCurrentSuperpropertiesSetsTimeStamps)
    throws DirectoryFailure {
    }


    public boolean isSynchronizationNeeded(Long myLastUpdateTimeStamp)
    throws DirectoryFailure {
        return false;
    }


    public void setGuarded(boolean guarded) {
        _guarded = guarded;
    }


    public synchronized void setGuardRegistered(boolean registered) {
        _guardRegistered = registered;
        if (_waiter != null) {
            _waiter.doNotify(new MethodCallResultMsg("dummy-sequence", "dummy-result-Object"));
        }
    }

    protected DefaultKAoSAgentDescription establishAgentDescription(KAoSServiceRoot ksr) {
        DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
        desc.setEntityNameAsString(_nickName);
        desc.setAgentNickname(_nickName);
        ksr.setLocatorForDescription(desc, _locator);
        desc.addDomainName(_domainName);
        desc.addEntityOntologicalType(ActorConcepts.DomainManager(), "");
        printDebugString(".establishAgentDescription: returning: " + desc, 4);
        return desc;
    }

    protected String createMyDomain() throws AlreadyRegisteredException, DirectoryFailure {
        if (_myDomain == null) {
            DomainDescription desc = new DefaultDomainDescription();
            desc.setDomainName(KAoSConstants.POLICY_DOMAIN_NAME);
            _myDomain = desc;
        }
        register(_myDomain, true);
        return _myDomain.getDomainName();
    }


    private void setupGuardedEnvironment(final KAoSServiceRoot ksr) {
        new Thread() {
            public void run() {
                KAoSDirectoryService.this.waitForGuard(ksr);
            }
        }.start();
        new Thread() {
            public void run() {
                KAoSDirectoryService.this.instantiateGuard(ksr);
            }
        }.start();
    }

    private void waitForGuard(KAoSServiceRoot ksr) {
        Guard guard = GuardRetriever.getGuard();
        if (guard != null) {
            registerMyself(ksr);
            return;
        }
        _waiter = new OperationWaiter();
        try {
            _waiter.doWait();
        }
        catch (InterruptedException ie) {} // No interruptions expected
        registerMyself(ksr);
        initSpatialReasoner();
    }

    private void registerMyself(KAoSServiceRoot ksr) {
        _logger.logMessage("KAoSDirectoryService.registerMyself:   will use  description: " + _myDesc, 5);
        Guard guard = GuardRetriever.getGuard();
        if (guard != null) {
            try {
                guard.newAgent(_myDesc, null);
                printDebugString(".registerMyself: registered!  \n", 4);
                System.out.println("\n\n    ****    Directory Service: " + _nickName + " registered!    ****\n");
            } catch (Exception e) {
                _logger.logMessage("Error registering myself", e, 2);
            }
        }
    }

    private void instantiateGuard(KAoSServiceRoot ksr) {
        Guard guard = GuardRetriever.getGuard();
        if (guard != null) {
            setGuardRegistered(true);
            return;
        }

        ksr.setRootType("kaos.core.service.directory.entity-root");
        Vector domainNames = new Vector();
        domainNames.add(KAoSConstants.POLICY_DOMAIN_NAME);
        Vector actions = new Vector(2);
        actions.add(DomainManagementActionConcepts.RegisterAction());
        actions.add(ActionConcepts.Action());
        GuardRetriever.setControlledActionClasses(actions);

        String guardName = System.getProperty(KAoSConstants.GUARD_NAME);
        if (guardName == null) {
            guardName = "DS-GUARD";
        }
        guard = GuardRetriever.instantiateGuard(guardName,
                                                domainNames,
                                                ksr,
                                                null,
                                                null);
        printDebugString(".instantiateGuard: Guard instantiated!  \n", 4);
        setGuardRegistered(true);
    }

    protected static class OperationWaiter {

        public OperationWaiter() {
            _operationCompleted = false;
        }

        synchronized void doWait() throws InterruptedException {
            printDebugString(".doWait: entered! _operationCompleted: " + _operationCompleted, 4);
            try {
                while (!_operationCompleted) wait();
            } catch(InterruptedException e) {
                if (!_operationCompleted) {
                    _operationCompleted = true;
                    throw e;
                }
            }
            printDebugString(".doWait: exiting! \n      _operationCompleted: " + _operationCompleted, 4);
        }

        synchronized void doNotify(MethodCallResultMsg result) {
            printDebugString(".doNotify: got result: " + result, 4);
            if (_operationCompleted) return;
            printDebugString(".doNotify: just before notifying...", 4);
            _operationCompleted = true;
            _result = result;
            notify();
        }

        MethodCallResultMsg getResult() {return _result;}

        protected void printDebugString(String msg, int loggerDisplayLevel) {
            _logger.logMessage("**** " + this.getClass().getName() + msg, loggerDisplayLevel);
        }

        private Logger _logger = Logger.getLogger(this);
        private boolean _operationCompleted;
        private MethodCallResultMsg _result = null;
    }


    protected Locator bindToMessageTransportService(MessageTransportService mts)
        throws Exception
    {
        JasBean env = obtainEntityEnv();
        Locator lctr;
        MessageReceiver rcvr;
        if (env == null) {
            lctr = mts.newLocalLocator();
            rcvr = mts.newMessageReceiver();
        } else {
            lctr = mts.newLocalLocator(env);
            rcvr = mts.newMessageReceiver(env);
        }
        _messageReceiver = rcvr;
        _locator = lctr;
        _observableImpl = new KAoSObservableImpl(mts, _locator, _nickName);
        rcvr.addMessageListener(this);
        rcvr.bindToLocalLocator(lctr);
        return lctr;
    }


    protected JasBean obtainEntityEnv() {
        if (_entityEnv == null) {
            JasBeanImpl env = new JasBeanImpl();
            env.set("locatorName",
                    "KAoSDirectoryService");
            env.set(KAoSConstants.NAME, _nickName);
            env.set(KAoSConstants.AGENT_NAME, _nickName);
            _entityEnv = env;
        }
        return _entityEnv;
    }


    public Map getGuardInfo(String guardId) {
        return _tableRepository.getGuardInfo(guardId);
    }


    public Enumeration getGuards() {
        return _tableRepository.getGuards();
    }


     private void checkRegistrationAuthorization(AgentDescription desc)
         throws DirectoryFailure
     {
        KAoSEntityDescription kDesc = (KAoSEntityDescription) desc;
        List domainNames = kDesc.getDomainNames();
        Enumeration types = kDesc.getEntityOntologicalTypeNames();
        String actorClass = null;

        // The first type that is neither Agent nor Guard is the actor class
        if (types != null) {
            String type = null;
            while (types.hasMoreElements()) {
                type = (String) types.nextElement();
                if (type.equals(ActorConcepts.Agent())) continue;
                if (type.equals(ActorConcepts.Guard())) continue;
                actorClass = type;
                break;
            }
        }
        if (actorClass == null) return;   // No authorization available

        ActionInstanceDescription aid = null;
        KAoSGuard guard = null;
        try {
            aid =
                new ActionInstanceDescriptionImpl(
                          "myId",
                          DomainManagementActionConcepts.RegisterAction(),
                          kDesc.getEntityNameAsString());
            OntPropertyDescription hasDomainProperty = new OntPropertyDescriptionImpl(DomainManagementActionConcepts.hasDomain());
            Iterator domainNamesIt = domainNames.iterator();
            while (domainNamesIt.hasNext()) {
                hasDomainProperty.addValue((String) domainNamesIt.next());
            }
            aid.addProperty(hasDomainProperty);
            guard = (KAoSGuard) GuardRetriever.getGuard();

            Set actorClassInstances = getInstancesOf(actorClass);

            actorClassInstances.add(kDesc.getEntityNameAsString());
            if (guard != null) {
                guard.updateInstanceOfClass(actorClass, actorClassInstances);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new DirectoryFailure("Registration failed!", e);
        } catch (UnknownConceptException e) {
            e.printStackTrace();
            throw new DirectoryFailure("Registration failed!", e);
        }

        if (_logger.isEnabledFor(4)) printDebugString(".checkRegistrationAuthorization: created AID:\n" + aid, 4);
        ActionPermission perm =
            new ActionPermission(
                    kDesc.getEntityNameAsString(),
                    aid);
        try {
            if (guard != null) guard.checkPermission(perm, kDesc.getEntityNameAsString());
        } catch (SecurityException se) {
            _logger.logMessage("Registration not allowed for "
                               + kDesc.getEntityNameAsString(), se, 3);
            throw new DirectoryFailure("Registration not allowed for " +
                                       kDesc.getEntityNameAsString() + "!", se);
        } catch (NullPointerException ne) {
            _logger.logMessage("Unexpected error during permission check", ne, 2);
            throw new DirectoryFailure("Registration failed!", ne);
        }
        return;
    }


    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("\n   **** " + this.getClass().getName() + msg, loggerDisplayLevel);
    }


    private Logger _logger = Logger.getLogger(this);

    public static final String MY_DESCRIPTION = "My_Description";
    public static final String GUARDED_ENTITIES = "Guarded_Entities";
    public static final String GUARDED_CLASS_RANGES_OF_INTEREST = "Guarded_Class_Ranges_Of_Interest";
    public static final String GUARDED_ACTION_SUBCLASSES_OF_INTEREST = "Guarded_Action_Subclasses_Of_Interest";

}  // end KAoSDirectoryService class
