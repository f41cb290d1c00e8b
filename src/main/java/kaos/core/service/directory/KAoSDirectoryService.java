package kaos.core.service.directory;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.KAoSLocator;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.persistence.PersistenceManager;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.persistence.DeclaredInstance;
import kaos.core.service.directory.persistence.DirectoryServiceState;
import kaos.core.service.directory.persistence.LoadedOntology;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.domain.management.DomainManagerEventListener;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.information.PolicyInformationManager;
import kaos.spatial.SpatialReasoner;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.repository.XMLRepositoryImpl;

import ri.JasBeanImpl;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;
import javax.agent.TransportMessage;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.swing.JFrame;
import kaos.core.util.DirectoryEventMsg;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.kpat.applet.ConfigurationObject;
import kaos.kpat.applet.SwingWorker;
import pcert.PolicyCertificate;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import kaos.core.util.MethodCallStatusMsg;
import java.util.Map;
import javax.agent.service.directory.SearchException;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgFactory;
import kaos.core.util.SubjectMsg;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.management.IncrementalPolicyUpdate;
import kaos.policy.util.OntologyPolicyIncorrect;
import java.security.Permission;
import java.util.HashSet;
import jtp.ReasoningException;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicySetMsg;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.util.PriorityConditionNotMet;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.util.QueryFailure;
import kaos.policy.information.PolicyInformation;
import java.net.URISyntaxException;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.DomainManagementActionConcepts;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.management.FullPolicyUpdate;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import kaos.core.util.AttributeMsg;
import kaos.ontology.vocabulary.OWLConcepts;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.StringTokenizer;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.util.SymbolNotFoundException;
import java.util.Base64;

/**
 * KAoS directory service, combining a table based and an ontology based repository.
 * Directory facade over a table-based repository and, while _useJTP is true, an ontology-based
 * one. Writes go to both, while reads prefer or merge the table results.
 */
// The KAoSDirectoryService class implements the KAoS Directory Service, which handles
// the interface or communication between the ontology models and other agents in the outside environment
// (using agent communication).  KAoSDirectoryService takes queries for ontology information or calls to change the ontology
// from agents and sends them on to OntologyBasedKAoSDirectory where the ontology manipulation takes place.  KAoSDirectoryService
// also provides the same functionality for xml schemas.
public class KAoSDirectoryService implements MessageListener, DirectoryService, DomainManagerEventNotifier, OntologyInterfaces, XMLRepository, DirectoryEventNotifier, KAoSObservable, KAoSObserver, GuardSynchronization {
  private Logger _logger = Logger.getLogger(this);
  /**
   * Same text that obtainEntityEnv puts under locatorName when it builds a default environment, so
   * the service's own locator carries this name.
   */
  public static final String LOCATOR_NAME = "KAoSDirectoryService";
  public static final String ALL_UPDATES = "allUpdates";
  /**
   * Created in the constructor, before initialize, so table lookups work even when the ontology
   * side is off; reads consult it first, and writes reach it whatever _useJTP says.
   */
  private TableBasedKAoSDirectory _tableRepository;
  /**
   * Built in initialize only while _useJTP is true, and set back to null together with _useJTP
   * when setUp fails, so the flag tells the delegating methods whether this field can be used.
   */
  private OntologyBasedKAoSDirectory _ontologyRepository;
  /**
   * Created in initialize after the snapshot worker has been started; the schema methods call it
   * without a null check, so they depend on initialize having run.
   */
  private XMLRepository _xmlSchemasRepository;
  /**
   * Replaced by the nickname passed to initialize; used as the sender name on replies and status
   * messages, as the source of DirectoryEvents and observer notifications, and as the entity name
   * of _myDesc.
   */
  protected String _nickName = "NoNickname"; // the default
  /**
   * Taken from the entity environment's AGENT_NAME when one is supplied, otherwise created by the
   * naming service in initialize; hashCode, and through it equals, are based on it.
   */
  protected AgentName _name;
  /**
   * Transport system from the service root; replies, relayed results, forwarded requests, status
   * messages and policy updates are sent through it.
   */
  protected TransportSystem _transportSystem;
  /**
   * When true, register answers an AlreadyRegisteredException by calling modify instead of
   * rethrowing it. main sets it only after initialize, so registrations replayed during
   * initialization see the default false.
   */
  protected boolean _allowReregistration = false;
  /**
   * Read during initialize: when true the service registers its own domain and starts the guard
   * threads. It also makes register run checkRegistrationAuthorization for entity descriptions and
   * makes getGuardIdsForPolicy add the local guard's id; setGuarded has to be called before
   * initialize to change the startup behaviour.
   */
  protected boolean _guarded = true;
  /**
   * Set by setGuardRegistered, which also wakes _waiter.
   */
  protected boolean _guardRegistered = false;
  /**
   * Created by waitForGuard only when no guard exists at its first check; setGuardRegistered
   * releases it.
   */
  private OperationWaiter _waiter = null;
  /**
   * Maps the id returned by a forwarding call to the InvocationInfo of the original requester, so
   * the guard's later MethodCallResultMsg can be relayed back; entries are removed once relayed.
   * Created by the eight-argument initialize.
   */
  private Hashtable _forwardedRequests;
  /** Table to keep info on methods currently invoked by remote requesters */
  private Hashtable _invocationTable = new Hashtable();
  /**
   * Gates every use of the ontology repository and the guards' cache.
   * Ontology-based policies are accepted only while this is true.
   */
  private boolean _useJTP = true;
 
  /**
   * When true, sendPolicyUpdate wraps each request in a PolicyCertificate instead of sending it
   * plain. setUsePolCert sets it and clears it again when the certificate settings cannot be
   * loaded.
   */
  private boolean _usePolCert = false;
  /**
   * Local locator this service receives on; set by bindToMessageTransportService. A non-null value
   * makes initialize throw, which stops a second initialization of the same instance.
   */
  protected Locator _locator;
  /**
   * Created on the first addEventListener call for a DomainManagerEventListener; while null,
   * register and deregister skip domain manager events.
   */
  private Vector _domainEventListeners;
  /**
   * Listeners for DirectoryEvents; notifyEventListeners calls those whose isListeningForEvent
   * accepts the event.
   */
  private Vector _directoryEventListeners = new Vector();
  /**
   * Value of the pcert.home system property; driver.properties is read from its conf subdirectory.
   */
  private String _polCertHome;
  /**
   * Loaded from driver.properties by loadProperties; getProperty reads it directly, so the
   * property helpers need initPolCertVars to have run.
   */
  private Properties _polCertProperties;
  /**
   * Trust store path from the director.truststore property, falling back to the JRE's
   * lib/security/cacerts file; passed to each PolicyCertificate.
   */
  private String _dirTrustedKeyStorePath;
  private String _dirTrustedKeystoreType;
  /**
   * Keystore path from the director.keystore property, falling back to .keystore in the user's
   * home directory; getDirectorKeystore reads the director's key and certificate from it.
   */
  private String _dirKeystorePath;
  private String _dirKeystoreType;
  /**
   * Signing key read under the alias director; it stays null when the keystore holds no key under
   * that alias.
   */
  private PrivateKey _directorPrivateKey;
  private X509Certificate _directoryCert;
  /**
   * Certificate version from director.certificate.version, "1" when the property is absent.
   */
  private String _certVersion;
  /**
   * Validity interval parsed from director.certificate.validity.interval, 365 when the property is
   * absent.
   */
  private int _validityInterval;
  /**
   * X.509 factory created at the end of initPolCertVars; getCertChainFromFile needs it.
   */
  private CertificateFactory certFactory;
  /**
   * Receiver bound to _locator; this service is registered on it as the MessageListener.
   */
  protected MessageReceiver _messageReceiver = null;
  /**
   * Starts as the policy domain name and is replaced by createMyDomain when the service is
   * guarded; establishAgentDescription adds it to the service's own description.
   */
  private String _domainName = KAoSConstants.POLICY_DOMAIN_NAME;

  /**
   * Preferred transport service of the root, set in initialize just before bindToMTS reads it.
   */
  protected MessageTransportService _mts;
  
  /**
   * register fills it with KAoSUserDescription values keyed by their userid string, and
   * getKAoSUserDescription and isUserRegistered look them up by that userid.
   */
  protected Hashtable _userDescHashtable;   // <key = AgentName, value = AgentDescription>
  
  /**
   * When non-null, initialize calls restoreState to replay the saved ontologies, instances,
   * registrations and policies.
   */
  private PersistenceManager _persistMgr;

  /** A list of observers.  This table is indexed by the observerId and the values are the AgentDescriptions 
   *  of the observers.  This could be an agent of this directory, or another directory.  If it is another
   *  directory then it should only be registered as an observer for Registration events */
  protected Hashtable _observers;
  /**
   * Static, so this list is shared by every instance in the JVM. A non-null list passed to
   * initialize replaces it for all of them.
   * main fills them from the command line before any service instance exists.
   * Each is null when its flag is not given.
   */
  private static Vector _ontologies;
  /**
   * DefaultDomainDescription objects built by main from the -domains names; initConfig registers
   * them.
   */
  private static Vector _domains;
  /**
   * <code>_entityEnv</code> contains the properties to be used to instantiate entities within the domain.
   */
  private JasBean _entityEnv;
  /**
   * <code>_containerId</code> contains the identifier of the container associated with this domain
   * This essentially is the IP:port pair of the directory itself.
   */
   private String _containerId;
  /**
   * <code>_myDomain</code> contains the domain description that the agent would like for its domain
   */
  private DomainDescription _myDomain;
  
  /**
   * <code>_observerManager</code> contains the ObserverManager service if we are observing some other Directory Service 
   */
  private ObserverManager _observerManager;
  /**
   * Created lazily by initDSCoordinator and bound to a local locator named DSCoordinator.
   */
  private DSCoordinatorProxy _dsCoordinator;
  /**
   * Description of this service itself, built in initialize after binding; registerMyself hands it
   * to the guard, registerWithCoordinator sends it to the coordinator, and getID reads its entity
   * name.
   */
  private DefaultKAoSAgentDescription _myDesc;
  /**
   * Set by main only after the requested transport is found to be supported; initSpatialReasoner
   * and initObserverManager pass it to their getInstance calls, so for instances not started from
   * main it stays null.
   */
  private static String _transportName;
  
  /**
   * <code>KAoSObservableImpl></code> is used by the Directory service to manage observable functions for events.
   */
  private KAoSObservableImpl _observableImpl;

  /**
   * <code>FORWARDED_KEY></code> is used to indicate that requests have been forwarded, and are to be treated accordingly.
   */  
 public static final String FORWARDED_KEY = "forwardedByObservableId";

    /**
     * Thread currently inside update, or null. register, modify, deregister and updatePolicies
     * compare the current thread with it and skip observer notification and policy distribution
     * for changes received from an observed directory, so those changes are not sent back out.
     */
    private Thread _updateThread;
    
    /**
     * Set by the -subscribeToAll flag; update then subscribes as a mirror to each peer directory
     * announced by a DSRegistrationUpdate.
     */
    private static boolean _subscribeToAll = false;

  /**
   * Only the table repository and the user and observer tables exist after construction;
   * everything else waits for initialize.
   */
  public KAoSDirectoryService() {
    _tableRepository = new TableBasedKAoSDirectory();
    _userDescHashtable = new Hashtable();
    _observers = new Hashtable();
  }
  
  /**
   * <code>allowReregistration</code> indicates whether enties are allowed to re-register with the directory.
   * Double registrations are not blocked if this is set to true.
   * 
   * If this value is true, do NOT enforce strict coordination between the subscription mechanism and the registration mechanism.
   *
   * @param  allow the new value for the _allowReregistration flag.
   */    
  public void allowReregistration(boolean allow) {
	  _allowReregistration = allow;  	
  }

  /**
   * Creates a DomainManagerEventListener for the transport of the bound locator and adds it to the
   * domain listeners. It needs initialize to have bound a KAoSLocator; otherwise, or when the
   * bootstrapper returns null, no listener is added.
   */
  public void initLogDomainEvents() {
    if (_locator != null && _locator instanceof KAoSLocator) {
      KAoSLocator kLocator = (KAoSLocator) _locator;
      String transportName = kLocator.getTransportName();
      DomainManagerEventListener listener = KAoSBootstrapper.instantiateDomainManagerEventListener(this, transportName);
      if (listener != null) {
        addEventListener(listener);
      }
      return;
    }
    _logger.logMessage("\n  *** Unable to instantiate DomainManagerEventListener.  Locator is null - transport type cannot be determined for the DomainManagerEventListener! ", 2);
  }
  
  /**
   * Short form used by main: no entity environment, so the name comes from the naming service; no
   * domain description, so createMyDomain builds the default one; no ontology list, so the static
   * list from the command line stays; no persistence manager, so nothing is restored.
   */
  public void initialize(ServiceRoot sr, String nickname, boolean useJTP, String ontologySetName) throws Exception
  {
	initialize(sr, nickname, useJTP, ontologySetName, null, null, null, null);
  }
  
  /**
   * Copies the caller's settings into fields before the private initialize runs, because that
   * method reads _useJTP, _entityEnv, _myDomain, _ontologies and _persistMgr.
   */
  public void initialize(ServiceRoot sr, String nickname, boolean useJTP, String ontologySetName, JasBean entityEnv, DomainDescription myDomain, List ontologies, PersistenceManager persistMgr) throws Exception {
    _nickName = nickname;
    _useJTP = useJTP;
    _forwardedRequests = new Hashtable();
    _entityEnv = entityEnv;
    if (_entityEnv != null) {
       // With an environment, the container id and agent name come from it; a non-null AGENT_NAME
       // means the naming service is not asked for a name later.
       _containerId = (String) _entityEnv.get(KAoSConstants.CONTAINER);
       _name = (AgentName) _entityEnv.get(KAoSConstants.AGENT_NAME);
    }
    if (ontologies != null) {
		_ontologies = new Vector(ontologies);
	}
    _myDomain = myDomain;
    _persistMgr = persistMgr;
    initialize(sr);
  }

  /**
   * Replays the command-line configuration: each ontology in the static list is loaded
   * recursively, then each domain is registered. A failure on one entry is logged and the
   * remaining entries still run. Ontology loads do nothing while _useJTP is false.
   */
  protected void initConfig() {
	  Iterator it = null;
	  if (_ontologies != null) {
  		it = _ontologies.iterator();
  		while (it.hasNext()) {
  		   String ontologyName = (String) it.next();
  		   try {
   		      loadOntology(ontologyName, true);
   		   } catch (Exception xcp) {
   		   	 _logger.logMessage("Error loading ontology " + ontologyName, xcp, 2);
   		   }
  		}
  	  }
	  if (_domains != null) {
  		it = _domains.iterator();
  		while (it.hasNext()) {
  		   DefaultDomainDescription desc = (DefaultDomainDescription) it.next();
  		   try {
   		      // Registered as a fresh registration, so it goes through listener and observer
   		      // notification like any other domain.
   		      register(desc);
   		   } catch (Exception xcp) {
   		   	 _logger.logMessage("Error loading domain " + desc.getDomainName(), xcp, 2);
   		   }
  		}
  	  }
  }

  /**
   * Performs the startup steps in an order later steps depend on: the ontology repository exists
   * before ontologies are loaded, the own domain is registered before configuration and restored
   * state, and the transport is bound before the service description and guard threads are set up.
   */
  private void initialize(ServiceRoot root) throws Exception
  {
    // The KAoS-specific calls further down, setRootType and setLocatorForDescription, need this
    // root type.
    if (!(root instanceof KAoSServiceRoot)) {
      throw new Exception(" Service root not instance of KAoSServiceRoot!");
    }
    KAoSServiceRoot sr = (KAoSServiceRoot)root;
    sr.setRootType("kaos.core.service.directory.directory-service-root");
    // Kept when the eight-argument initialize already took a name from the entity environment.
    if (_name == null) {
        _name = getAgentName(sr);   // set up the agent name
    }
    // _locator is assigned only by binding, which happens further down; a non-null value means
    // this instance was already initialized.
    if (_locator != null) {
      throw new Exception("DomainManager has already obtained Locator! Initialization fails!");
    }
    
    _transportSystem = sr.getTransportSystem();
    
   // If the ontology repository cannot be set up, the service carries on with the table repository
   // alone; clearing _useJTP makes the ontology paths fall back to their empty defaults.
   if (_useJTP){
        _ontologyRepository = new OntologyBasedKAoSDirectory(this);
        try{
            _ontologyRepository.setUp();
        }catch(Exception e){
            _logger.logMessage(".initialize: unable to initialize the Ontology based part of the Directory Service", e, 2);
            _ontologyRepository = null;
            _useJTP = false;
        }
    }
    // if guarded, create our domain, otherwise keep the default domain name.
    if (_guarded) {
      // A DomainDescription is not a KAoSEntityDescription, so this registration does not go
      // through checkRegistrationAuthorization.
      _domainName = createMyDomain();
    }
	   // A snapshot is read only when the directory.snaphot system property names a file.
	   // loadSnapshot returns after starting a SwingWorker, so the snapshot's contents may still
	   // be loading while the remaining steps run.
	   String configPath = System.getProperty("directory.snaphot");
	   if (configPath != null) {
    	  _logger.logMessage(".initialize: Loading snapshot - " + " " + configPath, 4);
		  loadSnapshot(configPath);
	   }
    _xmlSchemasRepository = new XMLRepositoryImpl();
    // register this service as the director reference of the policy information manager
    PolicyInformationManager.setDirectorRef(this);
    // Runs after the ontology repository is ready, so command-line ontologies can be loaded into
    // it.
    initConfig();
	// Persisted state is replayed after the command-line configuration, with each step flagged as
	// rehydrating.
	if (_persistMgr != null) {
      restoreState();
    }
    
    // Must be set before bindToMTS, which reads _mts.
    _mts = sr.getPreferredMessageTransportService();
    
    // binding sets up the locator
    bindToMTS();
    
    // Built after binding because the description carries _locator.
    _myDesc = establishAgentDescription(sr);
    
    // In the guarded case the spatial reasoner is started by waitForGuard, and only after it has
    // had to wait for a guard.
    if (_guarded) {
      setupGuardedEnvironment(sr);
    } else {
      initSpatialReasoner();
    }

  }

  /**
   * Starts the shared SpatialReasoner when the global.spatial.reasoner system property is set; a
   * failure is printed and logged, and the service runs without it.
   */
  private void initSpatialReasoner() {
    if (System.getProperty("global.spatial.reasoner") != null) {
      try {	
       SpatialReasoner.getInstance(_transportName);
       if (_logger.isEnabledFor(4)) {
         _logger.logMessage(".initSpatialReasoner: Successfully initialized SpatialReasoner! ", 4);
       }
      } catch (Exception e) {
      	e.printStackTrace();
      	if (_logger.isEnabledFor(4)) {
          _logger.logMessage(".initSpatialReasoner: Unable to initialize SpatialReasoner! Will continue without it!", 4);
        }
      }
    }
  }

  /**
   * Replays persisted state in a fixed order: ontologies, declared instances, registrations, then
   * policies. Each step passes rehydrating as true, and a failure on one item is logged without
   * stopping the rest.
   */
  private void restoreState() {
    DirectoryServiceState state = (DirectoryServiceState) _persistMgr.getState();
    Iterator loadedOntologiesIt = state.getLoadedOntologies().iterator();
    while (loadedOntologiesIt.hasNext()) {
      LoadedOntology loadedOntology = (LoadedOntology) loadedOntologiesIt.next();
      try {
 	     // The three-argument loadOntology with rehydrating true loads without sending an
 	     // OntologyUpdate to observers.
 	     loadOntology(loadedOntology._model, loadedOntology._recursiveLoad.booleanValue(), true);
      } catch (Exception xcp) {
   		 _logger.logMessage("Error loading ontology " + loadedOntology._model, xcp, 2);
      }
    }
  
    Iterator declaredInstancesIt = state.getDeclaredInstances().iterator();
    while (declaredInstancesIt.hasNext()) {
      DeclaredInstance declaredInstance = (DeclaredInstance) declaredInstancesIt.next();
      try {
 	     declareInstance(declaredInstance._instanceName, declaredInstance._className, true);
      } catch (Exception xcp) {
   		 _logger.logMessage("Error declaring instance " + declaredInstance._className + ":" + declaredInstance._instanceName, xcp, 2);
      }
    }
    // split descriptions into guards, containers and agents, registered in that order
    Iterator entityDescriptions = state.getAgentDescriptions().iterator();
    
    // Guards are registered before containers and agents, so when register distributes policies to
    // the guard named by a later description, getGuardInfo can already find it.
    Vector guardDescs = new Vector();
    Vector containerDescs = new Vector();
    Vector agentDescs = new Vector();
    
    while (entityDescriptions.hasNext()) {
      AgentDescription desc = (AgentDescription) entityDescriptions.next();
      // Descriptions that are not KAoSEntityDescription are not collected, so this loop
      // re-registers none of them.
      if (desc instanceof KAoSEntityDescription) {
      	KAoSEntityDescription entityDescrip = (KAoSEntityDescription)desc;
      	if (entityDescrip.getEntityType().equals(KAoSConstants.GUARD)) {
      		guardDescs.addElement(entityDescrip);
      	}else if (entityDescrip.getEntityType().equals(KAoSConstants.CONTAINER)) {
      		containerDescs.addElement(entityDescrip);
      	} else {
      		agentDescs.addElement(entityDescrip);
      	}
     }
    }
    Iterator it = guardDescs.iterator();
    while (it.hasNext()) {
    	KAoSEntityDescription entityDescrip = (KAoSEntityDescription)it.next();
		try {
 	     register(entityDescrip, true);
        } catch (Exception xcp) {
   		 _logger.logMessage("Error registering guard:\n" + entityDescrip, xcp, 2);
        }
	}
    it = containerDescs.iterator();
    while (it.hasNext()) {
    	KAoSEntityDescription entityDescrip = (KAoSEntityDescription)it.next();
		try {
 	     register(entityDescrip, true);
        } catch (Exception xcp) {
   		 _logger.logMessage("Error registering container:\n" + entityDescrip, xcp, 2);
        }
	}
    it = agentDescs.iterator();
    while (it.hasNext()) {
    	KAoSEntityDescription entityDescrip = (KAoSEntityDescription)it.next();
        try {
     	     register(entityDescrip, true);
        } catch (Exception xcp) {
       		 _logger.logMessage("Error registering agent:\n" + entityDescrip, xcp, 2);
        }
    }

    try {
      // Policies come last, after the guards and agents they apply to are registered;
      // rehydratePolicies sends them as added policies with rehydrating true, so guards receive
      // setPolicies requests.
      rehydratePolicies(state.getPolicies());
    } catch (Exception xcp) {
      _logger.logMessage("Error rehydrating policies:", xcp, 2);
    }
  }

  /**
   * Looks up a peer directory's description through the coordinator and subscribes to it.
   * _dsCoordinator is created by registerWithCoordinator, which main calls first; any failure,
   * including a missing coordinator, is logged.
   */
  protected void subscribeAsMirror(String dsName) {
    try {
      subscribeAsMirror(_dsCoordinator.getDirectoryService(dsName));
    } catch (Exception xcp) {
      _logger.logMessage("Exception in subscribeAsMirror for DS " + dsName, xcp, 2);
    }
  }

  /**
   * Subscribes this service to a peer's registrations, deregistrations and policy updates. The
   * AGENT_LIST entry in the registration condition asks for the whole registration list; a peer of
   * this class answers that in registerObserver with its domains, guards and agents, which update
   * then registers here.
   */
  protected void subscribeAsMirror(KAoSAgentDescription remoteDesc) {
  	// If the ObserverManager cannot be obtained, _observerManager stays null and the resulting
  	// exception below is logged.
  	initObserverManager();
    try {
      Hashtable condition = new Hashtable();
      condition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
      _observerManager.registerObserver(this, KAoSConstants.REGISTRATION_UPDATE, condition, remoteDesc);
      _observerManager.registerObserver(this, KAoSConstants.DEREGISTRATION_UPDATE, new Hashtable(), remoteDesc);
      _observerManager.registerObserver(this, "PolicyUpdate", new Hashtable(), remoteDesc);
    } catch (Exception xcp) {
      _logger.logMessage("Exception in subscribeAsMirror for DS " + remoteDesc.getEntityNameAsString(), xcp, 2);
    }  
  }
  
  /**
   * Needs _myDesc, so it has to run after initialize.
   */
  protected void registerWithCoordinator() {
    initDSCoordinator();
    try {
      _dsCoordinator.register(_myDesc);
    } catch (Exception xcp) {
      _logger.logMessage("Error registering with DSCoordinator", xcp, 2);      
    }
  }

  /**
   * Environment naming the local locator that the coordinator proxy is bound to.
   */
  protected JasBean obtainCoordinatorEnv() {
    JasBeanImpl bean = new JasBeanImpl();
    bean.set("locatorName", "DSCoordinator");
    bean.set(KAoSConstants.NAME, "DSCoordinator");
    return bean;
  }
  
  /**
   * Receives DirectoryEvents that arrive as DirectoryEventMsg transport messages; this class only
   * logs them, and subclasses can override it.
   */
  protected void handleDirectoryEvent(DirectoryEvent event) {
    _logger.logMessage("handleDirectoryEvent: got event " + event, 3);
  }
  
  /**
   * Creates the proxy once. If its initialization throws, the proxy stays assigned and is not
   * initialized again by later calls.
   */
  private void initDSCoordinator() {
    if (_dsCoordinator == null) {
      _dsCoordinator = new DSCoordinatorProxy();
      try {
        _dsCoordinator.initialize(_mts, null, _mts.newLocalLocator(obtainCoordinatorEnv()), "DSCoordinator");
      } catch (Exception xcp) {
        _logger.logMessage("Error initializing DSCoordinatorProxy", xcp, 2);
      }
    }
  }
  
  /**
   * Unlike initDSCoordinator, a failure leaves the field null, so the next call tries again.
   */
  private void initObserverManager() {
  	if (_observerManager == null) {
  		try {
		    _observerManager = ObserverManagerImpl.getInstance(_transportName);
  		} catch (Exception xcp) {
  			_logger.logMessage("Error initializing ObserverManager", xcp, 2);
  		}
  	}
  }

  /**
   * A root without a naming service makes initialize fail here.
   */
  protected AgentName getAgentName(ServiceRoot sr) throws Exception{
    AgentNamingService ans = sr.getAgentNamingService();
    if (ans == null) {
      throw new Exception("Unable to obtain reference to AgentNamingService, DomainManager initialization fails!");
    }
    return ans.createAgentName();
  }

  /**
   * bindToMessageTransportService already sets _locator; assigning its return value here keeps the
   * two equal.
   */
  protected void bindToMTS() throws Exception {
    _locator = bindToMessageTransportService(_mts);
  }

  /**
   * Enables signed policy updates. initPolCertVars can clear _usePolCert itself when pcert.home is
   * not set; any exception it throws also turns the feature off.
   */
  public void setUsePolCert(boolean usePolCert) {
    _usePolCert = usePolCert;
    if (_usePolCert) {
      try {
        initPolCertVars();
      } catch (Exception xcp) {
        _logger.logMessage(".setUsePolCert: unable to initialize PolicyCertificate settings, continuing without PolicyCertificate", xcp, 2);
        _usePolCert = false;
      }
    }
  }

  /**
   * Reads the certificate settings in dependency order: pcert.home, then driver.properties, then
   * store paths and types, certificate version and validity, then the director's key and
   * certificate, then the X.509 factory.
   */
  private void initPolCertVars() throws Exception {
    // get path to policy cert_home directory.
    _polCertHome = System.getProperty("pcert.home");
    if (_polCertHome == null) {
      printDebugString(".initPolCertVars: Please define \"pcert.home\" property to use PolicyCertificate.  This run will continue *without* PolicyCertificate!", 3);
      _usePolCert = false;
      return;
    }
    // loadProperties ends the process with exit status 1 when driver.properties cannot be read.
    loadProperties();
    // Storing pcert.home among the properties lets other entries refer to it as ${pcert.home},
    // which getExpandedProperty resolves.
    _polCertProperties.setProperty("pcert.home", _polCertHome); 

    // For a java.home of /opt/jdk on a system whose separator is a slash this gives
    // /opt/jdk/lib/security/cacerts.
    String sDefaultTksPath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"; 
    String sDefaultKsPath = System.getProperty("user.home") + File.separator + ".keystore";

    // first set up vars to verify director cert.
    _dirTrustedKeyStorePath = getExpandedProperty("director.truststore");
    if (_dirTrustedKeyStorePath == null) {
      _dirTrustedKeyStorePath = sDefaultTksPath;
    }
    // Store type falls back to jks when the property is absent.
    _dirTrustedKeystoreType = getProperty("director.truststore.type", "jks");

    // director keystore location and type
    _dirKeystorePath = getExpandedProperty("director.keystore");
    if (_dirKeystorePath == null) {
      _dirKeystorePath = sDefaultKsPath;
    }
    _dirKeystoreType = getProperty("director.keystore.type", "jks");

    // certificate version and validity interval
    _certVersion = getProperty("director.certificate.version", "1");
    String sValidity = getProperty("director.certificate.validity.interval", "365");
    // A value that is not a whole number throws NumberFormatException here, which setUsePolCert
    // catches to turn the feature off.
    _validityInterval = Integer.valueOf(sValidity).intValue();

    // get private key and certificate from the director keystore.
    getDirectorPrivateKeyAndCert();

    // make sure this machine understands x509 certificates!
    certFactory = CertificateFactory.getInstance("X.509");
    printDebugString(".initPolCertVars:"
                +  "  _directoryCert " + _directoryCert
                + "\n\n     _dirTrustedKeyStorePath: " + _dirTrustedKeyStorePath
                + "\n     _dirTrustedKeystoreType: " + _dirTrustedKeystoreType
                + "\n     _certVersion: " + _certVersion
                + "\n     _validityInterval: " + _validityInterval
                + "n      certFactory: " + certFactory, 4);
  }

  /**
   * Loads the director keystore and reads the private key and certificate stored under the alias
   * director.
   */
  private void getDirectorPrivateKeyAndCert() throws Exception {
    KeyStore ks = null;
    String alias = "director";

    ks = getDirectorKeystore();

    // The password is kept as a char array so both the success and failure paths below can
    // overwrite it with spaces.
    char[] directorKeyPassword = "KEY_PASSWORD_PLACEHOLDER".toCharArray();
    try {
      // KeyStore.getKey returns null when the alias has no key entry, so the key can be null here
      // without an exception.
      _directorPrivateKey = (PrivateKey) ks.getKey(alias, directorKeyPassword);
      Arrays.fill(directorKeyPassword, ' ');
      directorKeyPassword = null;
    } catch (Exception e) {
      Arrays.fill(directorKeyPassword, ' ');
      directorKeyPassword = null;
      // The original exception is not kept; callers only see this message.
      throw new Exception("Couldn't get directory's private key.");
    }

    // getCertificate likewise returns null for an unknown alias.
    _directoryCert = (X509Certificate) ks.getCertificate(alias);
  }


  
    /**
     * Reads pcert.home/conf/driver.properties into a fresh Properties object; try-with-resources
     * closes the stream, and a read failure ends the whole process with exit status 1.
     */
    private void loadProperties() {
        // read in properties and set up env vars.
        _polCertProperties = new Properties();
      // Make path and get InputStream to properties object in policy cert
        File propFile = new File(_polCertHome + File.separator + "conf" + File.separator + "driver.properties");
        try (FileInputStream fis = new FileInputStream(propFile)) {
            _polCertProperties.load(fis);
        } catch (Exception e) { // the properties are required; the program can't run without them.
                    _logger.logMessage("Couldn't read driver properties", e, 1);
            System.exit(1);
        }
    }

    /**
     * Records who made a request, namely the sender's locator, the ACL sender name and the
     * request's sequence id, so a reply, relayed result or status message can be addressed to that
     * requester later.
     */
    private class InvocationInfo {

        private Locator _locator;
        private AcrAgentName _nickname;
        private String _sequenceId;

        public InvocationInfo(Locator locator, AcrAgentName nickname, String sequenceId) {
            _locator = locator;
            _nickname = nickname;
            _sequenceId = sequenceId;
        }

        public Locator getLocator() {
            return _locator;
        }

        public AcrAgentName getNickname() {
            return _nickname;
        }

        public String getSequenceId() {
            return _sequenceId;
        }
    }
    
    /**
     * Reads a serialized ConfigurationObject from configPath and replays it on a SwingWorker:
     * namespaces as ontologies, filtered namespaces, domains, virtual agents, XML schemas,
     * ontology structures, policies and policy sets, in that order. The file is read on the
     * calling thread; the replay continues after this method returns.
     */
    private void loadSnapshot(String configPath){
        ConfigurationObject configObj;


        printDebugString(".loadSnapshot: Openning file - "+configPath, 4);

        if(configPath != null){
            // Only the part after the last backslash is kept for the success message; for
            // C:\snaps\demo.ser that is demo.ser, and a path with no backslash is kept whole.
            int index = configPath.lastIndexOf("\\");
            String fileName = configPath.substring(index+1, configPath.length());

            try{
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(configPath));
                    // A failed read or cast lands in the generic catch below, which logs the
                    // problem.
                    configObj = (ConfigurationObject) ois.readObject();
                    if (configObj == null) {
                        printDebugString(".loadSnapshot: Configuration Object read the file is null!!", 2);
                        return;
                    }
                    // construct runs the replay off the calling thread, and finished logs success
                    // when no step failed.
                    SwingWorker worker = new SwingWorker() {

                        // Cleared by a step that throws, which suppresses the success message.
                        boolean noErrors = true;

                        @Override
                        public Object construct() {


                            Set namesp = null;
                            Set filtNamesp = null;
                            Vector regDomainNames = null;
                            List policyList = null;
                            List policySetList = null;
                            Vector agentDescVector = null;
                            List schema = null;
                            List ontStruc = null;
                            Hashtable ontStrucDB = null;

                            Vector domain = configObj._domainVector;
                            // The copy is taken before the loop below removes entries from domain.
                            Vector domain2 = (Vector) domain.clone();
                            //READING THE ONTOLOGIES
                            namesp = configObj._namespacesSet;
                            Iterator namespaceIt = namesp.iterator();

                            while (namespaceIt.hasNext()) {

                                try {
                                    String s = (String) namespaceIt.next();
                                    loadOntology(s, true);
                                } catch (Exception xcp) {
                                    noErrors = false;
                                    xcp.printStackTrace();
                                }
                            }

                            //READ THE FILTERED NAMESPACES
                            filtNamesp = configObj._filteredNamespaces;
                            // A null set of filtered namespaces is skipped.
                            if (filtNamesp != null) {

                                Iterator filtNamespIt = filtNamesp.iterator();

                                while (filtNamespIt.hasNext()) {

                                    try {
                                        String str = (String) filtNamespIt.next();
                                        addFilteredNamespace(str);
                                    } catch (Exception xcep) {
                                        noErrors = false;
                                        xcep.printStackTrace();
                                    }
                                }
                            }
                            /*
                             * This is to prevent the same domains being added
                             * twice in the service
                            */
                            try {

                                if (domain.isEmpty()) {
                                    printDebugString(".loadSnapshot: There is no domain in the loaded Snapshot", 2);
                                } else {

                                    // Names already in the directory are gathered first so
                                    // duplicate domains are dropped instead of failing
                                    // registration.
                                    Vector registeredDomain = getAllDomainsInDirectory();
                                    regDomainNames = new Vector();

                                    Enumeration en = registeredDomain.elements();
                                    while (en.hasMoreElements()) {
                                        DomainDescription dd = (DomainDescription) en.nextElement();
                                        regDomainNames.addElement(dd.getDomainName());

                                    }

                                    if (!domain.isEmpty()) {
                                        Iterator it = domain.iterator();
                                        // One pass registers a domain only when it has no parent
                                        // or its parent is already registered. For the list [B
                                        // with parent A, A], B is skipped because A is not
                                        // registered yet, then A is registered; B is left in the
                                        // vector and not retried.
                                        while (it.hasNext()) {
                                            DomainDescription desc = (DomainDescription) it.next();
                                            // Already registered: dropped from the vector without
                                            // registering.
                                            if (regDomainNames.contains(desc.getDomainName())) {
                                                it.remove();
                                            } else if (desc.getParentName() != null && !regDomainNames.contains(desc.getParentName())) {
                                                // skip: parent domain is not registered
                                            } else {
                                                // The saved child names are cleared before
                                                // registering, so the registration carries none of
                                                // them.
                                                desc.setChildrenNames(new Vector());
                                                register(desc);
                                                // Added to the known names so later entries in the
                                                // same pass can name it as their parent.
                                                regDomainNames.addElement(desc.getDomainName());
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                                //READTHE VIRTUAL AGENTS

                                agentDescVector = configObj._agentDescription;

                                printDebugString(".loadSnapshot: reading Agent Description from the file", 4);

                                if (!agentDescVector.isEmpty()) {

                                    Iterator it = agentDescVector.iterator();

                                    while (it.hasNext()) {

                                        KAoSAgentDescription desc = (KAoSAgentDescription) it.next();

                                        AgentDescription[] ada = KAoSDirectoryService.this.search(desc);

                                        // A null search result is only logged; nothing is
                                        // registered for it.
                                        if (ada == null) {
                                            printDebugString(".loadSnapshot: The currently read agent " + desc.getAgentName() + " is not running, will add virtual agent", 4);
                                        } else if (ada.length > 0) {

                                            printDebugString(".loadSnapshot: The currently read agent " + desc.getAgentName() + " is running, will ignore its information", 4);
                                            continue;

                                        } else {

                                            // With no match, the saved agent is registered as a
                                            // stopped, unguarded entry: its guard ids are removed,
                                            // its host name, address and execution environment
                                            // blanked and its running flag cleared.
                                            List guardIDs = desc.getGuardIDs();
                                            Iterator guardIDsIt = guardIDs.iterator();

                                            while (guardIDsIt.hasNext()) {

                                                String id = (String) guardIDsIt.next();
                                                desc.removeGuardID(id);
                                            }

                                            desc.setSecurityStatus(KAoSConstants.UNGUARDED);

                                            desc.setHostName("");
                                            desc.setHostAddress("");
                                            desc.setExecutionEnv("");
                                            desc.setIsEntityRunning(false);

                                            register(desc);
                                        }
                                    }
                                } else {
                                    printDebugString(".loadSnapshot: There is no virtual agents in this Snapshot", 4);
                                }

                                //READ THE XML Schemas
                                schema = configObj._schemaType;
                                if (schema == null) {
                                    printDebugString(".loadSnapshot: There is no XML Schema definitions in this Snapshot", 4);
                                } else if (!schema.isEmpty()) {

                                    putMultipleSchema(schema);


                                } else {
                                    printDebugString(".loadSnapshot: There is no XML Schema definitions in this Snapshot", 4);
                                }


                                //READ THE ONTOLOGY STRUCTURES
                                ontStruc = configObj._ontologyStruct;
                                if (ontStruc == null) {
                                    printDebugString(".loadSnapshot: There is no Ontology definitions in this Snapshot", 4);
                                } else if (!ontStruc.isEmpty()) {

                                    try {
                                        // A failure here is printed but does not clear noErrors.
                                        putConstructedOntologyStructures(ontStruc);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }


                                } else {
                                    printDebugString(".loadSnapshot: There is no Ontology definitions in this Snapshot", 4);
                                }
                            //READ THE POLICIES
                                policyList = configObj._policyList;
                                // Saved policies go through updatePolicies as additions, so they
                                // are stored, announced and distributed like newly added ones.
                                if (!policyList.isEmpty()) {
                                    Vector v = new Vector();
                                    v.addAll(policyList);
                                    updatePolicies(v, new ArrayList(), new ArrayList());
                                } else {
                                    printDebugString(".loadSnapshot: There is no Policy definitions in this Snapshot", 4);
                                }
                            //READING THE POLICY SETS
                                policySetList = configObj._policySetList;
                                if (!policySetList.isEmpty()) {
                                    Vector vset = new Vector();
                                    vset.addAll(policySetList);
                                    // Policy sets are kept only in the ontology repository, so
                                    // this does nothing while _useJTP is false.
                                    addPolicySets(vset);
                                } else {
                                    printDebugString(".loadSnapshot: There is no Policy definitions in this Snapshot", 4);
                                }

                            } catch (Exception x) {
                                noErrors = false;
                                x.printStackTrace();
                            }
                            // The return value is not read; finished only checks noErrors.
                            return new Object();
                        }

                        @Override
                        public void finished() {
                            if (noErrors) {
                                printDebugString(".loadSnapshot: Successfully Loaded Snapshot from " + fileName, 4);
                            }
                        }
                    };
                    worker.start();

                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            }//end try
            catch (java.io.FileNotFoundException exc1) {
                // A missing file is reported together with the JVM's working directory.
                File currentDirectory = new File(".");
                printDebugString(".loadSnapshot: File no found in - " + System.getProperty("user.dir"), 2);
            } catch (Exception exc) {
                JFrame fr = new JFrame();
                printDebugString(".loadSnapshot: Problem with reading the Snapshot file: " + exc, 2);
            }
        }
    }



    /**
     * Reads concatenated certificates from a file for as long as the stream reports bytes
     * available. The temporary array holds ten certificates, so an eleventh raises
     * ArrayIndexOutOfBoundsException; certFactory from initPolCertVars is needed.
     */
    private X509Certificate[] getCertChainFromFile(java.lang.String sFilename)
            throws Exception {
        X509Certificate[] certs = new X509Certificate[10];
        FileInputStream fis = new FileInputStream(sFilename);
        BufferedInputStream bis = new BufferedInputStream(fis);
        int i = 0;
        while (bis.available() > 0) {
            Certificate cert = certFactory.generateCertificate(bis);
            certs[i++] = (X509Certificate) cert;
        }
        // Trims to the number read: three certificates give an array of length three.
        X509Certificate[] cs = new X509Certificate[i];
        for (int j = 0; j < i; j++) {
            cs[j] = certs[j];
        }
        return cs;
    }

    /**
     * Opens the director keystore at _dirKeystorePath with type _dirKeystoreType, throwing when
     * the file does not exist.
     */
    private KeyStore getDirectorKeystore()
            throws Exception {
        File file = new File(_dirKeystorePath);
        if (!file.exists()) {
            throw new Exception("No keystore " + _dirKeystorePath + " found.");
        }
        java.io.FileInputStream fis = new java.io.FileInputStream(file);
        java.security.KeyStore ks = java.security.KeyStore.getInstance(_dirKeystoreType);
        // Loading with a null password reads the entries without checking the store's integrity.
        ks.load(fis, null);
        fis.close();
        return ks;
    }

    /**
     * Looks up a property and replaces each ${name} reference with that name's expanded value,
     * recursively. With pcert.home=/x and a=${pcert.home}/ks, getExpandedProperty("a") returns
     * /x/ks. A missing or empty value gives null, and a ${ with no closing brace throws.
     */
    public String getExpandedProperty(java.lang.String key)
            throws Exception {

        // Only when certificates are in use does a missing properties object give this explanatory
        // exception.
        if (_polCertProperties == null && _usePolCert) {
            throw new Exception("   _polCertProperties == null, unable to get a property: " + key);
        }

        String value = getProperty(key);
        if (value == null || value.length() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            // Each pass copies the text up to the next reference and then that reference's
            // expansion.
            int iStart = value.indexOf("${", i);

            if (iStart < 0) {
                // No further reference: the rest of the value is copied and the result returned.
                sb.append(value.substring(i, value.length()));
                return sb.toString();
            }

            int iEnd = value.indexOf("}", iStart + 2);
            if (iEnd < 0) {
                throw new Exception("Missing '}' in property \"" + key + "\".");
            }
            String secondKey = value.substring(iStart + 2, iEnd);
            // An undefined inner key expands to null, which StringBuffer appends as the text null.
            String secondValue = getExpandedProperty(secondKey);
            sb.append(value.substring(i, iStart));
            sb.append(secondValue);
            // Moves to the closing brace; the loop increment then steps past it. For
            // ${pcert.home}/ks the brace sits at index 12, so scanning resumes at index 13 with
            // /ks.
            i = iEnd; //i will be incremented by loop

        }
        // Reached only when the value ends with a reference's closing brace, because i then moves
        // past the end of the value.
        printDebugString(".getExpandedProperty: returning property: " + sb.toString(), 4);
        return sb.toString();
    }

    /**
     * Reads the loaded driver properties; before loadProperties has run the field is null and this
     * throws NullPointerException.
     */
    public String getProperty(String key, String defaultValue) {
        return _polCertProperties.getProperty(key, defaultValue);
    }

    public String getProperty(String key) {
        return _polCertProperties.getProperty(key);
    }

    /**
     * Serializes the request with Java serialization, Base64-encodes the bytes, and signs them
     * into a PolicyCertificate for the guard identified by guardGUID using the director's
     * certificate, trust store, version, validity and private key. Returns null when serialization
     * or certificate creation fails, which makes sendPolicyUpdate stop sending.
     */
    private PolicyCertificate getPolicyCert(Locator locator, MethodCallRequestMsg requestMsg, java.lang.String guardGUID) {

        PolicyCertificate polCert = null;

        java.io.ByteArrayOutputStream baos = null;
        java.io.ObjectOutputStream oos = null;
        byte[] policyBytes = null;

        try {
            baos = new java.io.ByteArrayOutputStream();
            oos = new java.io.ObjectOutputStream(baos);
            oos.writeObject(requestMsg);
            oos.flush();
            baos.close();
            policyBytes = baos.toByteArray();
        } catch (IOException e) {
            _logger.logMessage(".getPolicyCert: unable to represent "
                    + "MethodCallRequestMsg as a byte array.", e, 2);
            return null;
        }

        // Standard Base64 alphabet, padded, with no line breaks.
        String encodedPolicy = Base64.getEncoder().encodeToString(policyBytes);
        printDebugString(".getPolicyCert:\n"
                + "  **** KAoSDirectoryservice.getPolicyCert: _directoryCert " + _directoryCert
                + "\n     guardGUID: " + guardGUID
                + "\n     _dirTrustedKeyStorePath: " + _dirTrustedKeyStorePath
                + "\n     _dirTrustedKeystoreType: " + _dirTrustedKeystoreType
                + "\n     _certVersion: " + _certVersion
                + "\n     _validityInterval: " + _validityInterval
                + "n      _directorPrivateKey: " + (_directorPrivateKey == null ? "null" : "[hidden]")
                + "\n     requestMsg: " + requestMsg, 4);
        PolicyCertificate pcert = null;

        try {
            pcert = new PolicyCertificate(_directoryCert, guardGUID, _dirTrustedKeyStorePath,
                    _dirTrustedKeystoreType, _certVersion, _validityInterval, encodedPolicy, _directorPrivateKey);
        } catch (Exception e) {
            _logger.logMessage("Exception creating PolicyCertificate", e, 2);
            return null;
        }

        return pcert;
    }

    /**
     * Entry point for transport messages. Results from guards are relayed to whoever forwarded the
     * request, directory events go to handleDirectoryEvent, and method-call requests run through
     * processMessage, either as forwarding requests whose result id is remembered or as ordinary
     * calls whose result is sent back to the sender.
     */
    public void receiveMessage(TransportMessage msg) {
        if (_logger.isEnabledFor(4)) {
            printDebugString(".receiveMessage:  received transport message:  \n" + msg, 4);
        }

        AclMessage acrAclMsg = MsgUtils.getAclMessage(msg);
        AcrAgentName newReceiver;
        // The ACL sender becomes the receiver name of the reply; an empty name is used when there
        // is no ACL envelope or no sender in it.
        if (acrAclMsg == null) {
            newReceiver = new AcrAgentName("");
        } else {
            newReceiver = acrAclMsg.getSender();
            if (newReceiver == null) {
                newReceiver = new AcrAgentName("");
            }
        }

        Locator senderLocator = msg.getSender();
        Msg msgContent = MsgUtils.unwrapMsgContent(msg);
        if (!(msgContent instanceof MethodCallRequestMsg)) {
            // A result for a request this service forwarded earlier is relayed to the original
            // requester.
            if (msgContent instanceof MethodCallResultMsg) {
                MethodCallResultMsg resultMsg = (MethodCallResultMsg) msgContent;
                if (resultMsg == null) {
                    return;
                }
                _logger.logMessage(".receiveMessage:  result:\n" + resultMsg, 4);

                // Looked up by the result's sequence id, which has to equal the id stored when the
                // forwarding call returned.
                InvocationInfo invocInfo = (InvocationInfo) _forwardedRequests.get(resultMsg.getSequenceId());

                // Results with no stored requester are dropped without a reply.
                if (invocInfo != null) {

                    if (_logger.isEnabledFor(4)) {
                        printDebugString(".receiveMessage:  retrieved stored InvocationInfo:  \n" + invocInfo.getLocator() + "\n" + invocInfo.getNickname() + "\n" + invocInfo.getSequenceId() + "\n", 4);
                    }
                    Object retObject = resultMsg.getResult();

                    // The relayed result carries the requester's own sequence id so the requester
                    // can match it to its call.
                    MethodCallResultMsg retResult = new MethodCallResultMsg(invocInfo.getSequenceId(), retObject);

                    if (_logger.isEnabledFor(4)) {
                        printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + retResult, 4);
                    }
                    TransportMessage transMsg = MsgUtils.wrapObject(_locator, invocInfo.getLocator(), new AcrAgentName(_nickName), invocInfo.getNickname(), "request", retResult);
                    try {
                        _transportSystem.sendMessage(transMsg);
                    } catch (NoSuchTransportException e1) {
                        _logger.logMessage(".receiveMessage: Error: Requested" + " transport is not available.  " + invocInfo.getLocator().getAddress(), e1, 2);
                    } catch (TransportFailure e2) {
                        _logger.logMessage(".receiveMessage: Error: Requested" + " transport failed.  " + invocInfo.getLocator().getAddress(), e2, 2);
                    } catch (NotLocatableException e3) {
                        _logger.logMessage(".receiveMessage: Error: message " + "transport service unable to locate address " + invocInfo.getLocator().getAddress(), e3, 2);
                    }
                    // The entry is removed after the send attempt, whether or not the send
                    // succeeded.
                    _forwardedRequests.remove(resultMsg.getSequenceId());
                }
            } else if (msgContent instanceof DirectoryEventMsg) {
                handleDirectoryEvent(((DirectoryEventMsg) msgContent).getDirectoryEvent());
            } else {
                printDebugString(".receiveMessage: unable to handle msgContent:" + msgContent, 2);
            }
            return;
        }

        MethodCallResultMsg reply = null;
        MethodCallRequestMsg content = (MethodCallRequestMsg) msgContent;

        printDebugString(".receiveMessage: \n" + content, 4);

        String toForward = null;
        // getSymbol can throw when the symbol is absent; that is treated the same as no forwarding
        // marker.
        try {
            toForward = (String) content.getSymbol(KAoSConstants.FORWARDING_REQUEST);
        } catch (Exception e) {
            //ignore
        }
        // A forwarding request is run at once but not answered. When the method returns a String,
        // such as the sequence id the forwarding methods return, the requester's details are
        // stored under it and the guard's later result is relayed by the branch above.
        if (toForward != null) {
            reply = processMessage(content);

            if (_logger.isEnabledFor(4)) {
                printDebugString(".receiveMassage:  reply from processMessage: " + reply + "\n", 4);
            }
            Object result = reply.getResult();
            // A result that is not a String, such as an exception carried back by processMessage,
            // stores nothing, so the requester gets no reply for this call.
            if (result instanceof String) {
                String forwarderID = (String) result;
                InvocationInfo storeinfo = new InvocationInfo(senderLocator, newReceiver, content.getSequenceId());
                if (_logger.isEnabledFor(4)) {
                    printDebugString(".receiveMessage:  storing info : \n" + storeinfo.getLocator() + "\n " + storeinfo.getNickname() + "\n" + storeinfo.getSequenceId() + "\n", 4);
                }

                _forwardedRequests.put(forwarderID, storeinfo);
            }


            return;
        }

        String methodName = content.getMethodName();

        // Calls to the same method name run one at a time: a second request waits here until the
        // first has finished, while requests for different methods proceed in parallel. The stored
        // InvocationInfo also lets sendStatusUpdate reach the requester while the call runs.
        synchronized (_invocationTable) {
            while (_invocationTable.containsKey(methodName)) {
                try {
                    // wait releases the table's lock so the running call can remove its entry; the
                    // loop rechecks because notifyAll wakes every waiter.
                    _invocationTable.wait();
                } catch (InterruptedException xcp) {
                    _logger.logMessage("receiveMessage thread inturrupted", xcp,
                            2);
                }
            }
            _invocationTable.put(methodName, new InvocationInfo(senderLocator,
                    newReceiver, content.getSequenceId()));
        }
        // The method runs outside the lock so calls to other method names are not held up.
        reply = processMessage(content);

        synchronized (_invocationTable) {
            _invocationTable.remove(methodName);
            // Wakes requests queued for this method name.
            _invocationTable.notifyAll();
        }

        if (reply == null) {
            return;
        }


        // A request carrying a NoReply symbol gets no answer; an absent symbol makes getSymbol
        // throw, which is ignored.
        String noReply = null;
        try {
            noReply = (String) content.getSymbol("NoReply");
        } catch (Exception e) {
            //ignore
        }
        if (noReply != null) {
            return;
        }

        if (_logger.isEnabledFor(5)) {
            printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + reply, 5);
        }

        // The reply goes to the sender's locator, named with this service's nickname and addressed
        // to the ACL sender.
        TransportMessage transMsg = MsgUtils.wrapObject(_locator, senderLocator, new AcrAgentName(_nickName), newReceiver, "request", reply);

        // A null message is reported by logging which inputs were null.
        if (transMsg == null) {
            printDebugString("sender == null?" + (senderLocator == null), 4);
            printDebugString("receiver == null?" + (_locator == null), 4);
            printDebugString("nickname == null?" + (_nickName == null), 4);
        }
        try {
            _transportSystem.sendMessage(transMsg);
        } catch (NoSuchTransportException e1) {
            _logger.logMessage(".receiveMessage: Error: Requested" + " transport is not available.  " + senderLocator.getAddress(), e1, 2);
        } catch (TransportFailure e2) {
            _logger.logMessage(".receiveMessage: Error: Requested" + " transport failed.  " + senderLocator.getAddress(), e2, 2);
        } catch (NotLocatableException e3) {
            _logger.logMessage(".receiveMessage: Error: message " + "transport service unable to locate address " + senderLocator.getAddress(), e3, 2);
        }
    }

    /**
     * Runs the ordinary request handling of receiveMessage on its own thread, without the
     * forwarding and NoReply handling; result messages are only checked for an exception.
     */
    private class ReceiveMessageThread extends Thread{
    	private TransportMessage _msg;
    	
    	public ReceiveMessageThread(TransportMessage msg){
    		_msg = msg;
    	}
    	
        public void run(){
            /* Get the sender and message content */
        	AclMessage acrAclMsg = MsgUtils.getAclMessage(_msg);
	    	AcrAgentName newReceiver;
	    	if(acrAclMsg == null){
	    		newReceiver = new AcrAgentName("");
	    	}else{
		    	newReceiver = acrAclMsg.getSender();
		    	if (newReceiver == null) {
		    		newReceiver = new AcrAgentName("");
		    	}
	    	}
	    	
            Locator senderLocator = _msg.getSender();
            Msg msgContent = MsgUtils.unwrapMsgContent(_msg);
            
            if (!(msgContent instanceof MethodCallRequestMsg)){
            	if (msgContent instanceof MethodCallResultMsg){
            		MethodCallResultMsg resultMsg = (MethodCallResultMsg) msgContent;
            		// Only results carrying an exception are logged.
            		if (resultMsg.getException()!=null)
            			printDebugString(".receiveMessage: MethodCallResultMsg contains exception:"+msgContent,2);
            	} else 
            		printDebugString(".receiveMessage: unable to handle msgContent:"+ msgContent, 2);
            	return;
            }
            MethodCallRequestMsg content = (MethodCallRequestMsg)msgContent;
            String methodName = content.getMethodName();
            
            synchronized (_invocationTable) {
            	while (_invocationTable.containsKey(methodName)){
            		try{
            			_invocationTable.wait();
            		} catch (InterruptedException xcp){
            			_logger.logMessage("receiveMessage thread inturrupted", xcp, 2);
            		}
            	}
            	_invocationTable.put(methodName,new InvocationInfo(senderLocator, newReceiver, content.getSequenceId()));
			}
            printDebugString(".receiveMessage: \n" + content, 4);
            MethodCallResultMsg reply = processMessage(content);
            
            synchronized(_invocationTable){
            	_invocationTable.remove(methodName);
            	_invocationTable.notifyAll();
            }
            if (reply == null) return;
            
            printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + reply, 4);
                    
            TransportMessage transMsg = MsgUtils.wrapObject(_locator, senderLocator, new
                    AcrAgentName(_nickName), newReceiver, "request", reply);

            if (transMsg == null){
    	    	printDebugString("sender == null?"+(senderLocator== null), 4);
    	    	printDebugString("receiver == null?"+(_locator==null), 4);
    	    	printDebugString("nickname == null?"+(_nickName==null), 4);
            }
            	
            try{
                _transportSystem.sendMessage(transMsg);
            }catch (NoSuchTransportException e1) {
                _logger.logMessage(".receiveMessage: " +
		    "Error: Requested transport is not available.  "
		    + senderLocator.getAddress(), e1, 2);
            }
            catch (TransportFailure e2) {
                _logger.logMessage(".receiveMessage: " +
		    "Error: Requested transport failed.  "
		    + senderLocator.getAddress(), e2, 2);
            }
            catch (NotLocatableException e3) {                    
                _logger.logMessage(".receiveMessage: " +
		    "Error: message transport service unable to locate address "
		    + senderLocator.getAddress(), e3, 2);
            }
        }            	
    }
    
    /**
     * Send a status update message to the requestor of that method
     * @param methodName Method to update state about
     * @param status String representing the current status of a long running job
     */
    public void sendStatusUpdate(String methodName, String status){
        // Finds the requester of a method currently being run for a remote caller. The entry
        // exists only between receiveMessage storing it and removing it after processMessage, so
        // calls made locally find nothing.
        InvocationInfo info = (InvocationInfo)_invocationTable.get(methodName);
    	
        if (info != null){
            MethodCallStatusMsg statusMsg =
                new MethodCallStatusMsg(info.getSequenceId(), status);
            
            TransportMessage transMsg = MsgUtils.wrapObject(
                _locator, info.getLocator(), 
                new AcrAgentName(_nickName), info.getNickname(), "request", statusMsg);
            try{
                _transportSystem.sendMessage(transMsg);
            }catch (NoSuchTransportException e1) {
        		_logger.logMessage(".sendStatusUpdate: " +
        	    	    "Error: Requested transport is not available.  "
        	    	    + info.getLocator().getAddress(), e1, 2);
            } catch (TransportFailure e2) {
        		_logger.logMessage(".sendStatusUpdate: " +
                "Error: Requested transport failed.  "
		    + info.getLocator().getAddress(), e2, 2);
            } catch (NotLocatableException e3) {                 
                _logger.logMessage(".sendStatusUpdate: " +
		    "Error: message transport service unable to locate address "
		    + info.getLocator().getAddress(), e3, 2);
            }
        } else {
            printDebugString(".sendStatusUpdate: This not an error, this is just an info "+ 
				" - no invocation found for method " + methodName + 
				", probably the method was called localy", 4);
        }    	
    }
    
	
    /**
     * Compare the two directory services by their corresponding agent names
     * @param obj the Object to compare with this class
     * @return boolean true if the object is equal to this DS; false otherwise
     */
    public boolean equals(Object obj){
    	// Two directory services are equal when their hash codes match, which means their agent
    	// names' hash codes once names are set.
    	if (obj == this)
	    return true;

    	if (! (obj instanceof DirectoryService))
	    return false;
    	DirectoryService ds = (DirectoryService) obj;
    	return this.hashCode() == ds.hashCode();
    }
    /**
     * Get the hashcode for this class
     * @return int the hashcode
     */
    public int hashCode(){
		// Falls back to identity hashing before a name has been assigned.
		return _name == null ? super.hashCode() : _name.hashCode();
    }
    
    
    
    public ServiceProperties getServiceProperties()
    	throws ServiceException, ServiceFailure
    {
        // No service properties are kept, so null is returned.
        return null;
    }
    
    public void setServiceProperties(ServiceProperties props)
    throws ServiceException, ServiceFailure
    {
    }    
    
    /**
     * Create an empty agent description 
     * @return AgentDescription
     */
    public AgentDescription createAgentDescription(){
        // Returns a KAoS entity description, the kind register, search and deregister accept.
        return new DefaultKAoSEntityDescription();
    }
    
    
    /**
     * Deregister an AgentDescription from the repository
     * @param desc AgentDescription 
     * @throws NotRegisteredException if description is not in repository
     * @throws DirectoryFailure if deregister fails
     */    
    public synchronized void deregister(AgentDescription desc)
    	throws NotRegisteredException, DirectoryFailure
    {
        // Removes a registration from both repositories and updates guards' instance caches, then
        // tells directory listeners, observers unless the change came from update, and domain
        // manager listeners for agents and domains.
        printDebugString(".deregister: received description " + desc, 4);

    	// Other description types are logged and ignored without an exception.
    	if (!(desc instanceof KAoSEntityDescription) && !(desc instanceof DomainDescription)){
            printDebugString(
	    ".deregister: agent description not an instance of KAoSEntityDescription or DomainDescription."
	    +"  Deregister fails.", 2);
    		return;
    	}
    	
    	/* Remove the description from the repositories */
    	_tableRepository.deregister(desc);
   
    	if (_useJTP){
	    	_ontologyRepository.deregister(desc);
	    	// Guards interested in the entity's classes are sent the instance sets as they stand
	    	// after the removal.
	    	updateInstancesInGuardsCache(desc);
    	}
    	
    	Hashtable eventDesc = new Hashtable(1);
    	eventDesc.put(KAoSConstants.AGENT_DESCRIPTION_SYMBOL, desc);
    	notifyEventListeners(new DirectoryEvent("Deregistration", _nickName, eventDesc));
    	
    	// Changes that came in through update are not passed on to observers again.
    	boolean isForwardedUpdate = Thread.currentThread() == _updateThread;
    	if (!isForwardedUpdate){
			Hashtable updateCondition = new Hashtable();
			// The condition holds the AGENT_LIST marker plus a copy of every key and value of the
			// description.
			updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
			Enumeration keys = desc.keys();
			while (keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				updateCondition.put(key,desc.get(key));
			}
			notify(KAoSConstants.DEREGISTRATION_UPDATE, updateCondition, desc);
    	}
    	
        if (_domainEventListeners == null) return;
    	
    	Hashtable event = new Hashtable(2);
				
        /* Send Event to Domain Managers */
        if (desc instanceof KAoSAgentDescription){ 
			event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_DEREGISTRATION);
		} else if (desc instanceof DomainDescription){ 	
			event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_DEREGISTRATION);
		} else {
			return;
		}
		event.put(KAoSConstants.EVENT_DESCRIPTION, desc);

		for (int i =0; i < _domainEventListeners.size(); i++){
    	    DomainManagerEventListener listener =  
				((DomainManagerEventListener) 
    	            (_domainEventListeners.elementAt(i)));
    	    
    	    // Each listener decides through listeningForEvent whether it takes the event.
    	    if (listener.listeningForEvent(event)){
    	    	listener.receiveDomainEvent(event);
    	    }
    	}    	
    }
    
    /**
     * Delivers the event to each directory listener that accepts it, in the order the listeners
     * were added.
     */
    private void notifyEventListeners(DirectoryEvent event){
    	Iterator it = _directoryEventListeners.iterator();
    	while (it.hasNext()){
			DirectoryEventListener listener = (DirectoryEventListener)it.next();
			if (listener.isListeningForEvent(event)){
				listener.receiveDirectoryEvent(event);
			}
    	}
    }
    
    
    /**
     * Modify an AgentDescription in the repository
     * @param desc AgentDescription 
     * @throws NotRegisteredException if entity specified by desc is not in repository
     * @throws DirectoryFailure if failure occurs during modify
     *
     * Bugs: Should send DomainManagerEvents
     */    
    public synchronized void modify(AgentDescription desc)
    	throws NotRegisteredException, DirectoryFailure
    {
    	// Updates both repositories; for a domain it also sends a no-reply modify request to the
    	// guards of that domain and, when there are any, notifies observers.
    	printDebugString(".modify: received description " + desc, 4);
    	
    	if (!(desc instanceof KAoSEntityDescription) && !(desc instanceof DomainDescription)){
    		printDebugString(".modify: agent description not an instance of KAoSEntityDescription or " +
                            "DomainDescription.  Modify fails.", 2);
		    return;
    	}
    	
    	_tableRepository.modify(desc);
    	
    	if(_useJTP)
        	_ontologyRepository.modify(desc);
    	
    	// Only domain descriptions go on to guard and observer updates; other modifications end
    	// after the repositories.
    	if  (!(desc instanceof DomainDescription)) return;
    	
        
        /* Send domain modification message to guards */
        DomainDescription domainDesc = (DomainDescription)desc;
        
        String domainName = domainDesc.getDomainName();
        // Guards are looked up with the domain name as the entity id.
        Vector guardDescV = getGuardDescriptionsForEntity(domainName);
        
        if(_logger.isEnabledFor(4))
            _logger.logMessage(".modify: received guard descriptions to send domain updates:\n\t" + guardDescV, 4);
        
        // With no guards for the domain, the method returns here, before the observer notification
        // below.
        if (guardDescV == null || guardDescV.isEmpty()) return;
        
        Vector args = new Vector(1);
        args.addElement(desc);
            
        /* Modification request to the guards; no reply is expected */
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("modify", args);
        // Guards are not expected to answer, so no reply is requested.
        requestMsg.setIsReplyRequested(false);
            
        Iterator guardDescIt = guardDescV.iterator();
        
        //loop through these 
        while(guardDescIt.hasNext()){
            KAoSEntityDescription guardDesc = (KAoSEntityDescription) guardDescIt.next(); 
            Locator[] locators = guardDesc.getLocators();
            
            //try the locators in turn until one send succeeds
	    for(int i = 0; i< locators.length; i++){ 
	        TransportMessage outgoingMessage = MsgUtils.wrapObject(_locator, locators[i], 
	           _nickName, guardDesc.getEntityNameAsString(),"request",requestMsg);
	        
	        if(outgoingMessage == null){
	            if(_logger.isEnabledFor(4))
	                _logger.logMessage(".modify:  unable to create TransportMessage to guard described by:\n "
	                	+ guardDesc + 
                        "\n\t  The following update will not be sent via locator: \n"+ 
	                	locators[i] + "\n\tUpdate:\n\t" + requestMsg,  4);    	    
	        }else{
	            try{
	                _transportSystem.sendMessage(outgoingMessage);
	                if(_logger.isEnabledFor(4))
	                	_logger.logMessage( ".modify: sent domain modification request:\n\t" 
	                            + requestMsg 
	                    		+ "\n\tto guard: " + guardDesc.getEntityNameAsString(),
		                               4);
	                break;
	            }catch(NoSuchTransportException e1){
	                _logger.logMessage( "modify: " +
	                        "domain modification request:\n\t"+ requestMsg +
	                        "\n\t cannot be sent to guard." +
	                        " Transport requested by following locator is not available!   "
	                        + locators[i].getAddress(), e1, 3);
	            }catch(TransportFailure e2){
	                _logger.logMessage( "modify: " +
	                        "domain modification request:\n\t" + requestMsg +
	                        "\n\t cannot be sent to guard." +
	                        "  Requested transport failed.  "
	                        + locators[i].getAddress(), e2, 3);
	            } catch(NotLocatableException e3){                    
	                _logger.logMessage("modify: " +
	        	    "domain modification request:\n\t" + requestMsg +
	        	    "\n\t cannot be sent to guard." +
	        	    "  Message transport service unable to locate address "
	        	    + locators[i].getAddress(), e3,3);
	            }
	        }	        
	    }	        
	}   
        
				// A domain change received through update is not sent back out to observers.
				if (Thread.currentThread() == _updateThread) return;	
				
				Hashtable updateCondition = new Hashtable();
			
				updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
				Enumeration keys = desc.keys();
				while (keys.hasMoreElements()){
				    String key = (String)keys.nextElement();
				    updateCondition.put(key,desc.get(key));
				}
				// Observers of registrations get the modified domain as a REGISTRATION_UPDATE.
				notify(KAoSConstants.REGISTRATION_UPDATE, updateCondition, desc);				
    }
    
    
    /**
     * Attempt to register a copy of the agent description.
     * @param desc AgentDescriptor
     * @throws AlreadyRegisteredException if the description is already registered
     * @throws DirectoryFailure if the registration fails
     */
    public void register(AgentDescription desc)
        throws AlreadyRegisteredException, DirectoryFailure{
        // Public registrations are not rehydrating.
        register(desc, false);
    }

    /*****************************************************************
     *
     *                       REGISTRATIONS
     *
     *****************************************************************/

    public synchronized void register(AgentDescription desc, boolean rehydrating)
            throws AlreadyRegisteredException, DirectoryFailure {

        // Registers a description in both repositories, then notifies directory listeners and
        // domain manager listeners, stops for changes from update, notifies observers, and for
        // policy subjects sends the applicable in-force policies to the first guard the
        // description names; user descriptions are kept for isUserRegistered.
        if (!(desc instanceof KAoSEntityDescription) &&
            !(desc instanceof DomainDescription)) {
            printDebugString(".register: agent description not an instance of " +
                "KAoSEntityDescription or DomainDescription. Registration fails.", 2);
            return;
        }

        if (_logger.isEnabledFor(4)) {
            printDebugString(".register: _guarded:"+_guarded+
                             "  received desc:\n"+desc, 4);
        }

        // A description flagged with REPLACE-REGISTRATION-INFO replaces an older registration: the
        // old one is deregistered first, and a failed deregistration is printed and the
        // registration goes ahead as new.
        Boolean replace = (Boolean) desc.get("REPLACE-REGISTRATION-INFO");
        if (replace != null && replace.booleanValue()) {
            try {
                deregister(desc);
            }
            catch (Exception e) {
        		e.printStackTrace();
        		printDebugString(".register: Registration replacement requested, " +
            		"however, no other registration for this agent has been found. "+
            		"Registration will be treated as new!\n."+
					desc, 3);
            }
        }

        // Guarded services ask the local guard whether this entity may register in its domains; a
        // refusal throws DirectoryFailure and nothing is stored.
        if (_guarded && desc instanceof KAoSEntityDescription) {
            checkRegistrationAuthorization(desc);
        }

        try {
            // The table repository is written first; when it reports a duplicate, the ontology
            // repository is not touched and the duplicate branch below decides.
            _tableRepository.register(desc);
            if (_useJTP) {
                _ontologyRepository.register(desc);
                // Guards interested in this entity's classes are sent updated instance sets.
                updateInstancesInGuardsCache(desc);
            }
        }
        catch (AlreadyRegisteredException are) {
            Boolean b = (Boolean) desc.get("REPLACE-REGISTRATION-INFO");
            // A duplicate is turned into a modify when re-registration is allowed or the replace
            // flag is set; otherwise the exception reaches the caller before any listener is told.
            if (_allowReregistration || (b != null && b.booleanValue())) {
                try {
                    modify(desc);
                }
                catch (NotRegisteredException nre) {
                    _logger.logMessage("This shouldn't happen", nre, 2);
                }
            }
            else {
                throw are;
            }
        }

        if (!rehydrating && _persistMgr != null) {
        }
	    //notify listeners
	    Hashtable eventDesc = new Hashtable(1);
		eventDesc.put(KAoSConstants.AGENT_DESCRIPTION_SYMBOL, desc);
		// Directory listeners are told of the registration even when it was handled as a modify.
		notifyEventListeners(new DirectoryEvent("Registration", _nickName, eventDesc));

		if (_domainEventListeners != null) {
            //notify the domain manager listeners
            Hashtable event = new Hashtable(2);
            // A description that is neither an agent nor a domain gets an event with its
            // description and no event name.
            if (desc instanceof KAoSAgentDescription) {
                event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_REGISTRATION);
            }
            else if (desc instanceof DomainDescription) {
                event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_REGISTRATION);
            }

            event.put(KAoSConstants.EVENT_DESCRIPTION, desc);
            for (int i=0; i<_domainEventListeners.size(); i++) {
                DomainManagerEventListener listener =
                    (DomainManagerEventListener) _domainEventListeners.elementAt(i);
                if (listener.listeningForEvent(event)) {
                    listener.receiveDomainEvent(event);
                }
            }
        }
		
		// Registrations forwarded by the update thread stop here
		if(Thread.currentThread() == _updateThread) {
			return;
		}

		//Make info generic for KAoSObservers
	    Hashtable updateCondition = new Hashtable();
	   	// Same condition layout as in deregister: the AGENT_LIST marker plus a copy of the
	   	// description's fields.
	   	updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
 		Enumeration keys = desc.keys();
	    while(keys.hasMoreElements()) {
	    	String key = (String)keys.nextElement();
	   	 	updateCondition.put(key, desc.get(key));
 		}	
		notify(KAoSConstants.REGISTRATION_UPDATE, updateCondition, desc);

        // Entities that are not policy subjects receive no policies; domain and other non-entity
        // descriptions continue.
        if (desc instanceof KAoSEntityDescription) {
            KAoSEntityDescription entDesc = (KAoSEntityDescription) desc;
            if (!entDesc.isEntityPolicySubject())
                return;
        }

	    List guardIds = null;
        String entityId = null;
        String scope = null;
        KAoSGuardDescription guardDesc = null;

        // Agents and containers carry their guard ids and use scope Agent or Container for the
        // table lookup; a guard is its own target, so its id is the only one.
        if (desc instanceof KAoSAgentDescription) {
            KAoSAgentDescription agentDescrip = (KAoSAgentDescription)desc;
            guardIds = agentDescrip.getGuardIDs();
            entityId = agentDescrip.getEntityNameAsString();
            scope = "Agent";
        }
        else if (desc instanceof KAoSAgentContainerDescription) {
            KAoSAgentContainerDescription containerDescrip =
                (KAoSAgentContainerDescription)desc;
            guardIds = containerDescrip.getGuardIDs();
            entityId = containerDescrip.getEntityNameAsString();
            scope = "Container";
        }
        else if (desc instanceof KAoSGuardDescription) {
            guardDesc = (KAoSGuardDescription)desc;
            guardIds = new Vector();
            guardIds.add(guardDesc.getEntityNameAsString());
        }

        if (guardIds != null && !guardIds.isEmpty()) {
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Exercising KAoSGuard registration policy " +
                    "distribution mechanism", 5);
            }

            try {
                Vector policies = new Vector();

                // Whether sent or incrementally updated
                boolean setPolicies = false;

                // if a KAoSGuard is being registered, the policies that
                // govern should be sent to the guard.
                if (guardDesc != null) {
                    // A newly registered guard receives a full replacement set built from ontology
                    // policies: one whose first subject's actor class maps to this guard, or,
                    // failing that, whose action type maps to it. Without the ontology side the
                    // set stays empty and sendPolicyUpdate sends nothing.
                    if(_useJTP) {
                        setPolicies = true;
                        String guardId = guardDesc.getEntityNameAsString();
                        List allPolicies = _ontologyRepository.getPolicies();
                        Iterator allPoliciesIt = allPolicies.iterator();
                        while (allPoliciesIt.hasNext()) {
                            PolicyMsg policy = (PolicyMsg) allPoliciesIt.next();
                            boolean addedThisPolicy = false;
                            SubjectMsg subject =
                                (SubjectMsg) policy.getSubjects().elementAt(0);
                            if (_logger.isEnabledFor(5)) {
                                _logger.logMessage("Looking at policy for actor = " +
                                    subject + " with scope = " +
                                    subject.getScope(), 5);
                            }
                            if ( subject.getScope().equals("Actor Class") ) {
                                Vector guards = _ontologyRepository.getGuardsForActorClass(subject.getId());
                                if ( guards.contains(guardId)) {
                                    policies.addElement(policy);
                                    addedThisPolicy = true;
                                }
                            }
                            // The action-class check is skipped for a policy already taken, so it
                            // is not added twice.
                            if (!addedThisPolicy) {
                                Vector guards =
                                  _ontologyRepository.getGuardsForActionClass(policy.getType());
                                if (guards.contains(guardId)) {
                                    policies.addElement(policy);
                                }
                            }
                        }
                    }
                }
                else {
                    if (_logger.isEnabledFor(5)) {
                        _logger.logMessage("Looking at policy for actor = " +
                            entityId + " with scope = " + scope, 5);
                    }
                    // For agents and containers the set is the table repository's policies for the
                    // entity and scope, plus the ontology repository's applicable policies.
                    policies =
                        _tableRepository.getApplicablePoliciesForEntity(entityId, scope);

                    if (_useJTP) {
                        Vector ontologyPolicies = _ontologyRepository.getApplicablePoliciesForEntity(entityId);
                        if (_logger.isEnabledFor(5)) {
                            printDebugString("ontologyPolicies for entity "+entityId+
                                             ": "+ontologyPolicies, 5);
                        }
                        policies.addAll(ontologyPolicies);
                    }
                }

                Vector inForcePolicies = new Vector();
                Vector myListedSubjects = new Vector();

                if (entityId != null) {
                    myListedSubjects.add(entityId);
                }

                // Add only those policies that apply in time to the set that will be
                // used to update the policies.
                Iterator policiesIt = policies.iterator();
                while (policiesIt.hasNext()) {
                    PolicyMsg policyMsg = (PolicyMsg) policiesIt.next();

                    // Only policies currently in force are sent, each as a copy made by
                    // PolicyMsgFactory.
                    if (policyMsg.isInForce()) {
                            PolicyMsg myPolicyMsg = PolicyMsgFactory.createPolicyMsg(policyMsg);
                            inForcePolicies.addElement(myPolicyMsg);
                    }
                }

                // Get the current network locator for the KAoSGuard entity.
                String guardId = (String) guardIds.get(0);
                Map guardInfo = getGuardInfo(guardId);
                KAoSEntityDescription guardDescrip =
                    (KAoSEntityDescription) guardInfo.get("My_Description");
                Locator[] locators = guardDescrip.getLocators();
                Vector locatorsV = new Vector(locators.length);
                for (int i=0; i<locators.length; i++) {
                    locatorsV.addElement(locators[i]);
                }

                // The guard's interest registry is updated with the sent policies, as additions,
                // before the update leaves.
                updateGuardCacheInterestRegistry(guardInfo, new Vector(), inForcePolicies, new Vector());

				// For agents and containers setPolicies is false, so the guard receives the
				// policies as an incremental addition; for a guard with the ontology side on it is
				// true and replaces the guard's set.
				sendPolicyUpdate(locatorsV, inForcePolicies, new Vector(), new Vector(), setPolicies, guardId);

            }
            catch (Exception xcp) {
                _logger.logMessage("Error distributing policies", xcp, 2);
            }
        }
        else if (desc instanceof KAoSUserDescription) {
        	// Reached only by descriptions with no guard ids; a user description is kept under its
        	// userid for isUserRegistered.
        	String userid = ((KAoSUserDescription)desc).getUserid();
        	_userDescHashtable.put(userid, desc);
        }
	    if (_domainEventListeners == null) {
	        return;
	    }

        Hashtable event = new Hashtable(2);
        if (desc instanceof KAoSAgentDescription) {
            event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_REGISTRATION);
        }
        else if (desc instanceof DomainDescription) {
            event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_REGISTRATION);
        }
        else {
            return;
        }

        event.put(KAoSConstants.EVENT_DESCRIPTION, desc);
        for (int i=0; i<_domainEventListeners.size(); i++) {
            DomainManagerEventListener listener =
                (DomainManagerEventListener) _domainEventListeners.elementAt(i);
            if (listener.listeningForEvent(event)) {
                listener.receiveDomainEvent(event);
            }
        }
        return;
    }

	/**
	 * Called when a KAoSNodeEnforcer registers. Currently does nothing.
	 * 
	 * @param guardId  The GUID of the guard sending notification 
	 */
	synchronized public void registerNodeEnforcer(String guardId) {
	}

    /*****************************************************************
     *
     *                     SEARCH FUNCTIONS
     *
     *****************************************************************/

    public synchronized AgentDescription[] search(AgentDescription desc)
    throws SearchException, DirectoryFailure {
        // Integer.MAX_VALUE sets no practical limit on results.
        return search(desc, Integer.MAX_VALUE);
    }

    public synchronized AgentDescription[] search(AgentDescription desc,
                                                  Integer maxResults)
    throws SearchException, DirectoryFailure {
        return search(desc, maxResults.intValue());
    }

    /**
     * Searches the table repository first and returns its results when there are any; only an
     * empty table result falls through to the ontology repository, so the two result sets are
     * never merged.
     */
    public synchronized AgentDescription[] search(AgentDescription desc, int maxResults)
    throws SearchException, DirectoryFailure {
        printDebugString(".search: received description: " + desc, 4);
        // Non-entity descriptions, domain descriptions included, get an empty array.
        if (!(desc instanceof KAoSEntityDescription)) {
            printDebugString(".register: agent description not an instance of " +
                "KAoSEntityDescription.  Search fails.",
                2);
            return new AgentDescription[0];
        }

        AgentDescription[] tableResult = _tableRepository.search(desc, maxResults);
        if (tableResult.length != 0) {
        	return tableResult;
        }

        if (_useJTP) {
            return _ontologyRepository.search(desc, maxResults);
        }
        return new AgentDescription[0];
    }

    /**
     * Only the table repository holds these properties.
     */
    public void modifyEntityProperties(String entityGUID, List properties) throws DirectoryFailure, NotRegisteredException, ModificationException {
        if (_tableRepository != null) {
            _tableRepository.modifyEntityProperties(entityGUID, properties);
        }
    }

    /*****************************************************************
     *
     *                        RETRIEVAL
     *
     *****************************************************************/

    public List getAllAgentsInDirectory() {
        // This and the following retrieval methods read the table repository alone.
        printDebugString(".getAllAgentsInDirectory: returning all agents in directory... ", 4);
        return _tableRepository.getAllAgentsInDirectory();
    }

    public synchronized Vector getAllAgentsInDomain(String domainName) {
        printDebugString(".getAllAgentsInDomain: returning all agents in domain... ", 4);
        return _tableRepository.getAllAgentsInDomain(domainName);
    }

    public List getAllGuardsInDirectory() {
        printDebugString(".getAllGuardsInDirectory: returning all guards in directory... ", 4);
        return _tableRepository.getAllGuardsInDirectory();
    }

    public Vector getGuardDescriptionsForEntity(String entityID) {
        return _tableRepository.getGuardDescriptionsForEntity(entityID);
    }

    public Vector getAllDomainsInDirectory() {
        printDebugString(".getAllDomainsInDirectory: returning all domains in" +
                         " directory... ", 4);
        return _tableRepository.getAllDomainsInDirectory();
    }

    /********************************************
     * DOMAIN FUNCTIONS
     ********************************************/

    public synchronized boolean isEntityInDomain(String domainName, String id) {
        printDebugString(".isEntityInDomain: checking if entity: "+id+" is in my domain", 4);
        // An entity counts as in the domain when either repository says so.
        if (_useJTP) {
            return (_tableRepository.isEntityInDomain(domainName, id) ||
                    _ontologyRepository.isEntityInDomain(domainName, id));
        }
        else return _tableRepository.isEntityInDomain(domainName, id);
    }

    /**
     * The table repository's description takes precedence; the ontology is asked only when the
     * table has none.
     */
    public DomainDescription getDomainDescription(String domainName) {
        DomainDescription tableResult = _tableRepository.getDomainDescription(domainName);
		if (tableResult != null) return tableResult;

        if (_useJTP) {
            return _ontologyRepository.getDomainDescription(domainName);
        }
		return null;
    }

    public List getDomainDescriptionsForGuard(String guardGUID) {
        return _tableRepository.getDomainDescriptionsForGuard(guardGUID);
    }

    public Map getDomainStructure(String domainName) {
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getDomainStructure: returning domain structure" +
            				 " for domain - "+domainName, 5);
        }
        Map mapResult = _tableRepository.getDomainStructure(domainName);
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getDomainStructure: domain structure after table: "+
                             " "+mapResult, 5);
        }
        // Ontology entries are merged into the table's map and win for keys both contain; a null
        // table result is returned as is without asking the ontology.
        if (_useJTP && mapResult != null) {
            mapResult.putAll(_ontologyRepository.getDomainStructure(domainName));
        }
        return mapResult;
    }

    public synchronized void removeExecEnv(String execEnvID) {
        if (_logger.isEnabledFor(4)) {
            printDebugString(".removeExecEnv: env to remove: "+
						 " "+execEnvID, 4);
        }

        // Removed from both repositories.
        _tableRepository.removeExecEnv(execEnvID);
        if (_useJTP) {
            _ontologyRepository.removeExecEnv(execEnvID);
        }
    }

    /**
     * Returns the table's root domain names followed by ontology names the table lacks, appended
     * to the Vector the table repository returned. For table [A] and ontology [A, B] the result is
     * [A, B].
     */
    public synchronized Vector getRootDomains() {
        Vector tableResults = _tableRepository.getRootDomains();
        if (_useJTP) {
            Vector ontologyResults = _ontologyRepository.getRootDomains();
            for (int i=0; i<ontologyResults.size(); i++) {
                String domainName = (String) ontologyResults.elementAt(i);
                if (!tableResults.contains(domainName)) {
                    tableResults.addElement(domainName);
                }
            }
        }
        return tableResults;
    }

    public synchronized Vector getDomainNames() {
        return _tableRepository.getDomainNames();
    }

    /**
     * Same merge as getRootDomains, applied to the subdomains of domainName.
     */
    public synchronized Vector getSubdomains(String domainName) {
        Vector tableResults = _tableRepository.getSubdomains(domainName);

        if (_useJTP) {
            Vector ontologyResults = _ontologyRepository.getSubdomains(domainName);
            for (int i=0; i<ontologyResults.size(); i++) {
                String subdomainName = (String) ontologyResults.elementAt(i);
                if (!tableResults.contains(subdomainName)) {
                    tableResults.addElement(subdomainName);
                }
            }
        }

        return tableResults;
    }

    /**
     * Returns null for an unknown userid rather than throwing.
     */
    public KAoSUserDescription getKAoSUserDescription(String userid)
    throws NotRegisteredException {
    	KAoSUserDescription desc = null;
    	if (_userDescHashtable.containsKey(userid)) {
    		desc = (KAoSUserDescription)_userDescHashtable.get(userid);
    	}
    	return desc;
    }

    /**
     * True only when the userid is known and its stored password equals the given one exactly; an
     * unknown userid gives false.
     */
    public boolean isUserRegistered(String userid, String password)
    throws NotRegisteredException {
    	boolean isRegistered = false;
    	if (_userDescHashtable.containsKey(userid)) {
    		KAoSUserDescription desc =
    		    (KAoSUserDescription)_userDescHashtable.get(userid);
    		String passwd = desc.getPassword();
    		if (passwd.equals(password)) {
    			isRegistered = true;
    		}
    		else {
    			isRegistered = false;
    		}
    	}
    	return isRegistered;
    }



    /*****************************************************************
     *
     *                      POLICY MANAGEMENT
     *
     *****************************************************************/

    public void rehydratePolicies(List policies) throws OntologyPolicyIncorrect,
            PoliciesHarmonizedException, PrecedenceUndeterminedException {
        updatePolicies(policies, new Vector(), new Vector(), true);
    }

    public synchronized void updatePolicies(List addedPolicies,
                                List changedPolicies, List removedPolicies)
                                throws OntologyPolicyIncorrect,
                                PoliciesHarmonizedException,
                                PrecedenceUndeterminedException {
        updatePolicies(addedPolicies, changedPolicies, removedPolicies, false);
    }

    /**
     * Splits each list into ontology and XML policies, updates the ontology repository and then
     * the table repository, notifies listeners and observers, folds any harmonization into the
     * lists, and distributes the result to guards. Updates received through update are stored but
     * neither announced nor distributed.
     */
    private synchronized void updatePolicies(List addedPolicies,
                                    List changedPolicies, List removedPolicies,
                                    boolean rehydrating)
                                    throws OntologyPolicyIncorrect,
                                    PoliciesHarmonizedException,
                                    PrecedenceUndeterminedException {
		// An update with nothing in it returns before any notification.
		if(addedPolicies.isEmpty() && changedPolicies.isEmpty() && removedPolicies.isEmpty()) {
            return;
        }

        PoliciesHarmonizedException phe = null;

        // Partition the incoming policies based on whether they are ontology
        // or XML-based policies. Then pass them through to the respective
        // repositories.
        Iterator it = addedPolicies.iterator();
        Vector addedOntologyPolicies = new Vector();
        Vector addedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();

            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Adding Policy:  "+policyMsg.toString(), 5);
            }

            // Policies carrying an ONTOLOGY_CONTENT attribute go to the ontology lists, all others
            // to the table lists.
            if (testOntologyPolicy(policyMsg)) {
                addedOntologyPolicies.addElement(policyMsg);
            }
            else {
                addedXMLPolicies.addElement(policyMsg);
            }
        }

        it = changedPolicies.iterator();
        Vector changedOntologyPolicies = new Vector();
        Vector changedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Changing Policy:  "+policyMsg.toString(), 5);
            }
            if (testOntologyPolicy(policyMsg)) {
                changedOntologyPolicies.addElement(policyMsg);
            }
            else {
                changedXMLPolicies.addElement(policyMsg);
            }
        }

        it = removedPolicies.iterator();
        Vector removedOntologyPolicies = new Vector();
        Vector removedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Removing Policy:  "+policyMsg.toString(), 5);
            }
            if (testOntologyPolicy(policyMsg)) {
                removedOntologyPolicies.addElement(policyMsg);
            }
            else {
                removedXMLPolicies.addElement(policyMsg);
            }
        }

        if (_useJTP) {
            try {
                // With _useJTP false the ontology policies are stored nowhere, though they still
                // appear in notifications and distribution.
                _ontologyRepository.updatePolicies(addedOntologyPolicies,
                                                   changedOntologyPolicies,
                                                   removedOntologyPolicies);
            }
            catch (PoliciesHarmonizedException ex) {
                // Kept to be merged into the update and rethrown once the
                // update has been distributed.
                phe = ex;
            }
        }

        // The table side is updated even after a harmonization; other ontology exceptions
        // propagate before this point and leave the table untouched.
        _tableRepository.addPolicies(addedXMLPolicies);
        _tableRepository.changePolicies(changedXMLPolicies);
        _tableRepository.removePolicies(removedXMLPolicies);

		// Listeners are notified before the harmonization is merged into the update.
		boolean isForwardedUpdate = Thread.currentThread() == _updateThread;
		if(!isForwardedUpdate) {
			Hashtable eventDesc = new Hashtable(1);
			eventDesc.put("AddPolicies", addedPolicies);
			eventDesc.put("ChangePolicies", changedPolicies);
			eventDesc.put("RemovePolicies", removedPolicies);
			// SetPolicies carries the rehydrating flag, marking a full replacement to listeners.
			eventDesc.put("SetPolicies", new Boolean(rehydrating));
			notifyEventListeners(new DirectoryEvent("PolicyUpdate", _nickName, eventDesc));
			// Listeners and observers receive the lists as given;
			// mergePolicyUpdateWithHarmonization edits the same list objects in place afterwards.
			Object policyUpdate = new IncrementalPolicyUpdate(addedPolicies, changedPolicies, removedPolicies);
			notify("PolicyUpdate", new Hashtable(), policyUpdate);
		}
		if (phe != null) {
			// Harmonized policies are swapped for their replacements in the caller's lists, so
			// guards receive the harmonized set.
			mergePolicyUpdateWithHarmonization(addedPolicies, changedPolicies, removedPolicies, phe);
		}

        if (!rehydrating && _persistMgr != null) {
        }
		if(!isForwardedUpdate) {
			// rehydrating becomes the setPolicies flag of each guard's update.
			distributePolicyUpdate(addedPolicies, changedPolicies, removedPolicies, rehydrating);
		}

		// The harmonization is reported to the caller only after storage and distribution have
		// completed.
		if (phe != null) throw phe;
    }

    /**
     * Adds a single policy to the repository matching its kind; unlike updatePolicies it notifies
     * no listeners or observers and sends nothing to guards.
     */
    public synchronized void addPolicy(Msg policy)
    throws OntologyPolicyIncorrect, PoliciesHarmonizedException,
    PrecedenceUndeterminedException{
        addPolicy(policy, true);
    }
	
	/**
	 * Adds policies one at a time. Harmonization results are collected and thrown together at the
	 * end; a PrecedenceUndeterminedException stops the loop at once, leaving earlier policies
	 * added; any other exception is logged and rethrown as OntologyPolicyIncorrect.
	 */
	public synchronized void addPolicies(Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException
	{
        printDebugString(".addPolicies: entered... ", 4);
    	Hashtable policiesHarmonizedMap = new Hashtable();
    	Msg p;
    	Iterator pols = policies.iterator();
    	while(pols.hasNext()) // iterating over the policies with error handling
    	{
    		p = (Msg)pols.next();
    		try{
    			addPolicy(p);
    		}catch(Exception xcp)
    		{
    			if(xcp instanceof PoliciesHarmonizedException)
    			{
    				PoliciesHarmonizedException phe = (PoliciesHarmonizedException)xcp;

    				// Keyed by introduced policy id; a later policy with the same id replaces the
    				// earlier entry.
    				policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);// adds the input policies to the map
    			}
    			else
    				if(xcp instanceof PrecedenceUndeterminedException)
    					throw (PrecedenceUndeterminedException)xcp;
    				else
    				{
    					_logger.logMessage("addPolicy threw exception, some policies may not be added", xcp, 3);
    					throw new OntologyPolicyIncorrect("Original exception - " + xcp.toString());
    				}
    		}
    	}//while

    	// The map goes from each introduced policy id to a map from each harmonized policy id to a
    	// Vector of the ids that harmonize it, which the logging below walks.
    	if(!policiesHarmonizedMap.isEmpty())
    	{
    		printDebugString(".addPolicies: details about the policiesHarmonizedMap in PoliciesHarmonizedException ... ", 4);
    		Set addedPoliciesInMap = policiesHarmonizedMap.keySet();
    		Iterator addedPoliciesInMapIT = addedPoliciesInMap.iterator();
    		while(addedPoliciesInMapIT.hasNext()){
    			String currentPolicy= (String)addedPoliciesInMapIT.next();
    			printDebugString(".addPolicies: harmonization information for: " + currentPolicy,4);
    			Map currentMap = (Map)policiesHarmonizedMap.get(currentPolicy);
    			Set harmonizedPolicies = currentMap.keySet();
    			Iterator harmonizedPoliciesIT = harmonizedPolicies.iterator();
    			while(harmonizedPoliciesIT.hasNext()){
    				String currentHarmonizedPolicy = (String)harmonizedPoliciesIT.next();
    				printDebugString(".addPolicies:     the harmonized policy : " + currentHarmonizedPolicy,4);
    				Vector currentVector = (Vector)currentMap.get(currentHarmonizedPolicy);
    				Iterator currentVectorIT = currentVector.iterator(); // log what policies harmonize
    				while(currentVectorIT.hasNext()){
    					printDebugString(".addPolicies:         the harmonization policy : "+((String)currentVectorIT.next()),4);
    				}//while

    			} //while
    		}//while

    		throw new PoliciesHarmonizedException(policiesHarmonizedMap);
    	}
    }
	
    /**
     * Removes one policy from the repository matching its kind, without notification or
     * distribution; an ontology policy is left alone while _useJTP is false.
     */
    public synchronized void removePolicy(Msg policy)
    {
    	 printDebugString(".removePolicy: removing policy " + policy, 4);
         PoliciesHarmonizedException phe = null;
         if(testOntologyPolicy(policy))
         {
        	 if(_useJTP)
        		 _ontologyRepository.removePolicy(policy);
         }
         else
         {
        	 _tableRepository.removePolicy(policy);
         }

         PolicyMsg policyMsg = (PolicyMsg)policy;
         if(policyMsg.isInForce())
         {
         }
    }
    
	public synchronized void removePolicies(List policies)
	{
		printDebugString(".removePolicies: entered... ", 4);
		Iterator pols = policies.iterator();
		while(pols.hasNext())
		{
			Msg p = (Msg)pols.next();
			removePolicy(p);
		}
	}

	/**
	 * Changes one policy in the repository matching its kind; an ontology policy with _useJTP
	 * false returns without effect, and a harmonization is rethrown after the change.
	 */
	public synchronized void changePolicy(Msg policy) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException
	{
		 printDebugString(".changePolicy: changing policy " + policy, 4);
		  
		 PoliciesHarmonizedException phe = null;
		 if(testOntologyPolicy(policy))
		 {
			 if(_useJTP){
				 try{
					 _ontologyRepository.changePolicy(policy);
				 }catch(PoliciesHarmonizedException xcp)
				 {	// Catches the PoliciesHarmonizedException and re-throws it at the end
					 phe = xcp;
				 }
			}
			 else return;

		  }
		  else
		  {
			  _tableRepository.changePolicy(policy);
		  }

		  PolicyMsg policyMsg = (PolicyMsg)policy;
		  if(policyMsg.isInForce())
		  {
		  }

		  if(phe != null)
			  throw phe;
	}
	
	/**
	 * Changes policies one at a time, collecting harmonization maps and throwing them together;
	 * any other exception stops the loop and is rethrown cast to OntologyPolicyIncorrect.
	 */
	public synchronized void changePolicies(Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException // similar to addPolicies
	{
		printDebugString(".changePolicies: entered... ", 4);
		Hashtable policiesHarmonizedMap = new Hashtable();
		Msg p;
		Iterator pols = policies.iterator();
		while(pols.hasNext()) // iterating over the policies with error handling
		{
			p = (Msg)pols.next();
			try{
				changePolicy(p);
			}catch(Exception xcp)
			{
				if(xcp instanceof PoliciesHarmonizedException)
				{
					PoliciesHarmonizedException phe = (PoliciesHarmonizedException)xcp;
					policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);// adds the input policies to the map
				}
				else
				{
					throw (OntologyPolicyIncorrect)xcp;
				}
			}
		}//while

		if(!policiesHarmonizedMap.isEmpty()) // reports the harmonized policies
			throw new PoliciesHarmonizedException(policiesHarmonizedMap);
	}
	
	/**
	 * Ontology policies are appended to the list the table repository returned.
	 */
	public List getPolicies()
	{
		printDebugString(".getPolicies: entered... ", 4);
		List list = _tableRepository.getPolicies();
		if(_useJTP)
			list.addAll(_ontologyRepository.getPolicies());

		return list;
	}
	
	public Msg getPolicy(String policyId)
	{
		// works for both table based and ontology based policies
		Msg tableResult = _tableRepository.getPolicy(policyId);
		// A table policy with the id wins over an ontology one.
		if (tableResult != null)
  			return tableResult;
		else if(_useJTP)
			return _ontologyRepository.getPolicy(policyId);
		else return null;
	}
	
	/**
	 * Merges the two repositories' maps of entity to policies. For a key in both, the inner maps
	 * are merged with ontology entries winning: table {a: {p1}} and ontology {a: {p2}, b: {p3}}
	 * give {a: {p1, p2}, b: {p3}}.
	 */
	public Map getPoliciesByEntities()
	{
		printDebugString(".getPoliciesByEntities: getting policies by entities... ", 4); 
		Map tableMap = _tableRepository.getPoliciesByEntities(); 
		if(_useJTP)
		{
			Set ontologyPoliciesSet = _ontologyRepository.getPoliciesByEntities().entrySet();
			Iterator ontologyPoliciesSetIterator = ontologyPoliciesSet.iterator(); 
			while(ontologyPoliciesSetIterator.hasNext())
			{
				Map.Entry currentOntologyPolicyEntry = (Map.Entry) ontologyPoliciesSetIterator.next();
				if(tableMap.containsKey(currentOntologyPolicyEntry.getKey())) //if there is an entry for this key, merge the ontology entry into the table entry for the same key 
				{
					Map tableEntryForThisKey = (Map)tableMap.get(currentOntologyPolicyEntry.getKey());
					tableEntryForThisKey.putAll((Map)currentOntologyPolicyEntry.getValue());
				} //end if
				else	
					tableMap.put(currentOntologyPolicyEntry.getKey(), currentOntologyPolicyEntry.getValue());		
			} //end while
		}	
		return tableMap;
	}
	
	public Vector getPoliciesForEntity(String id)
	{ 
		printDebugString(".getPoliciesForEntity: getting policies for entity:  "+ id,4);	
		// Table policies followed by ontology policies, appended to the table repository's Vector
		// without removing duplicates.
		Vector tableResults = _tableRepository.getPoliciesForEntity(id); 
		if(_useJTP)
		{
			Vector ontologyResults = _ontologyRepository.getPoliciesForEntity(id);
			tableResults.addAll(ontologyResults); //adds all the policies from ontology results to table results
		}	
		return tableResults;
	}
	
	public Vector getApplicablePoliciesForEntity(String entityId) throws DirectoryFailure 
	{ 
		printDebugString(".getApplicablePoliciesForEntity: getting policies for entity:  "+ entityId,4);	
		// The table lookup uses the Agent scope for whatever entity id is passed here.
		Vector tableResults = _tableRepository.getApplicablePoliciesForEntity(entityId,"Agent"); 
		if(_useJTP)
		{
			Vector ontologyResults = _ontologyRepository.getApplicablePoliciesForEntity(entityId);
			tableResults.addAll(ontologyResults); //adds all the policies from ontology results to table results
		}	
		return tableResults;
	}
	
	public Vector getConditionalPolicies() { throw new UnsupportedOperationException(); }

	public void setConditionalPolicies(Vector condPols) { throw new UnsupportedOperationException(); }
	
	// Start: Code for handling policy sets. The PolicySet information is stored only in the ontology repository
	public void addPolicySet(Msg policySet)
	{
		if(_useJTP)
			_ontologyRepository.addPolicySet(policySet);
	}
	
	public void addPolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.addPolicySets(policySets);
	}
	
	public void removePolicySet(Msg policySet)
	{
		if(_useJTP)
			_ontologyRepository.removePolicySet(policySet);
	}

	public void removePolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.removePolicySets(policySets);
	}
	
	public void changePolicySet(Msg policySet)
	{
		if(_useJTP)
			_ontologyRepository.changePolicySet(policySet);
	}
	
	public void changePolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.changePolicySets(policySets);
	}

	/**
	 * A fresh list, empty while _useJTP is false.
	 */
	public List getPolicySets()
	{
		ArrayList list = new ArrayList();

		if(_useJTP)
			list.addAll(_ontologyRepository.getPolicySets());

		return list;
	}
	
	/**
	 * Returns an empty PolicySetMsg, not null, while _useJTP is false.
	 */
	public PolicySetMsg getPolicySet(String policySetId)
	{
		if(_useJTP)
			return _ontologyRepository.getPolicySet(policySetId);
		else return new PolicySetMsg();
	}
	
	//Methods below deal with policy queries that have to do with policy conflicts and harmonization. 
	public boolean isPolicyInConflict(String policyId)
	{
		// The conflict, overlap and redundancy queries from here on answer false or an empty list
		// while _useJTP is false, which callers cannot tell apart from a real negative answer.
		if(_useJTP)
			return _ontologyRepository.isPolicyInConflict(policyId);
		else return false;
	}
	
	public List findConflictingPolicies(String policyId)
	{
		// call the ontology based repository method for doing this
		if(_useJTP)
			return _ontologyRepository.findConflictingPolicies(policyId);
		else return new ArrayList();
	}

	public boolean isFullyOverlappedBySecondPolicy(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isFullyOverlappedBySecondPolicy(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isPartiallyOverlappedBySecondPolicy(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isPartiallyOverlappedBySecondPolicy(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isFullyOverlappedByUnionOfPolicies(String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isFullyOverlappedByUnionOfPolicies(firstPolicyId,listOfPolicies);
		else return false;
	}

	public boolean isPolicyRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.isPolicyRedundant(policyId);
		else return false;
	}

	public List findPoliciesMakingRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.findPoliciesMakingRedundant(policyId);
		else return new ArrayList();
	}

	public boolean isPolicyMakingRedundantSomeOtherPolicy(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.isPolicyMakingRedundantSomeOtherPolicy(policyId);
		else return false;
	}

	public List findPoliciesMadeRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.findPoliciesMadeRedundant(policyId);
		else return new ArrayList();
	}

	public boolean isMadeFullyRedundantBySecond(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeFullyRedundantBySecond(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isMadeParitallyRedundantBySecond(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeParitallyRedundantBySecond(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isMadeFullyRedundantByPolicyUnion(String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeFullyRedundantByPolicyUnion(firstPolicyId,listOfPolicies);
		else return false;
	}	

	/**
	 * Priority changes are recorded only in the ontology repository.
	 */
	public void changedPriority(String policyId, int newPriority)
	{
		if(_useJTP)
			_ontologyRepository.changedPriority(policyId,newPriority);
	}

	public List harmonizePolicy(String harmonizedPolicy, String harmonizingPolicy)
	{
		if(_useJTP)
			return _ontologyRepository.harmonizePolicy(harmonizedPolicy, harmonizingPolicy);
		else return new ArrayList();
	}

	public List splitPolicy(String splitPolicy, String secondPolicy)
	{
		if(_useJTP)
			return _ontologyRepository.splitPolicy(splitPolicy, secondPolicy);
		else return new ArrayList();
	}

	/**
     * Method: "void checkPermission(Permission perm, Object context)"<p>
     * Determine whether an action is consistent with the security policies previously entered
     * into the service by various domain managers.
     */
	// If the context is not a KAoSAgentDescription, the agent description of the actor is looked up in the table repository
	public void checkPermission(Permission perm, Object context)
		throws KAoSSecurityException, NullPointerException, ServiceFailure
    {
        // Checks a permission with the local guard. A KAoSAgentDescription context is passed
        // straight through; any other context makes the actor's description be looked up in the
        // table repository and its domains added to the guard first. With no guard the method
        // returns without throwing.
        Guard guard = GuardRetriever.getGuard();

        if(guard != null) { 
          if (context instanceof KAoSAgentDescription){
        	guard.checkPermission(perm, context);
          }else{
        	// The permission is assumed to be an ActionPermission whose ActionInstanceDescription has an actor
            printDebugString("checkPermission: context not KAoSAgentDescription: " + context, 4);
        	// A permission of another class throws ClassCastException here.
        	ActionPermission actionPerm = (ActionPermission) perm; 
        	ActionInstanceDescription origActionDesc = actionPerm.getActionInstanceDescription();
        	String agentID = origActionDesc.getActor();
        	// The actor id is passed through NamespaceValidator.validateURI before the lookup.
        	agentID = NamespaceValidator.validateURI(agentID);
        	KAoSAgentDescription search = new DefaultKAoSAgentDescription();
        	search.setEntityNameAsString(agentID);
        	AgentDescription[] searchList; 
        	try{
        		searchList = _tableRepository.search(search);
        	} catch (Exception e) {
        		throw new ServiceFailure("Unable to obtain KAoSAgentDescription for: "+agentID+" Cannot check Permission for: "+origActionDesc);
        	}
        	
        	// No registration for the actor means the permission cannot be checked, reported as
        	// ServiceFailure.
        	if (searchList.length == 0){
        		throw new ServiceFailure("Unable to obtain KAoSAgentDescription for: "+agentID+" Cannot check Permission for: "+origActionDesc);
        	}else{
        		// Only the first match is used.
        		if (!(searchList[0] instanceof KAoSAgentDescription)) {
        			throw new ServiceFailure("Obtaind AgentDescription not instance of KAoSAgentdescription: "+searchList[0]+" Cannot check Permission for: "+origActionDesc);
        		}else{
        			KAoSAgentDescription kAgentDesc = (KAoSAgentDescription)searchList[0];
        			
		    		// Add the domains of the agent to the Guard
		    		List domainNames = kAgentDesc.getDomainNames();
		
		    		// Each of the agent's domains is looked up in the table repository and handed
		    		// to the guard before the check.
		    		Iterator agentDomainNamesIt = domainNames.iterator();
		    		while ( agentDomainNamesIt.hasNext() ) {
		    			String domainName = (String) agentDomainNamesIt.next();
		    			DomainDescription desc = _tableRepository.getDomainDescription(domainName);
		    			guard.addDomain(desc);
		    		} // end while agent domain names
		    		// Now check the permission
		    		guard.checkPermission(perm, kAgentDesc);
        		}
        	}
          }
            
        } // end if guard not null
     }
	
	// Start: Code for handling policy queries by the Domain Manager
	public List getPoliciesForActionType ( String actionType )
		throws ServiceFailure
	{
		// The policy query methods below ask the local guard and return an empty collection when
		// there is none.
		List myResults=new Vector();
		Guard guard = GuardRetriever.getGuard();
        if(guard != null) 
        	myResults = guard.getPoliciesForActionType(actionType);
   		return myResults;
	}
	
	
	public Vector getAllowableValuesForActionProperties ( Vector propertyNames, ActionInstanceDescription actionDesc, Boolean tight ) 
		throws ServiceFailure
	{
		return getAllowableValuesForActionProperties (propertyNames, actionDesc, tight.booleanValue());
	}
	
	public Vector getAllowableValuesForActionProperties ( Vector propertyNames, ActionInstanceDescription actionDesc, boolean tight ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = GuardRetriever.getGuard();
        if(guard != null) 
        {
        	myResults=guard.getAllowableValuesForActionProperties(propertyNames, actionDesc, tight);
        }
   		return myResults;
	}
	
	public Vector getAllowableValuesForActionProperties( ActionInstanceDescription actionDesc ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = GuardRetriever.getGuard();
        if(guard != null) {
        	myResults=guard.getAllowableValuesForActionProperties(actionDesc);
        }
   		return myResults;
	}
	
	public Vector getObligationsForTriggerCondition( ActionInstanceDescription triggerAID ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		
		Guard guard = GuardRetriever.getGuard();
        if(guard != null)
        {
			// An ObligationViolationException is printed and the empty result returned.
			try {
				myResults=guard.getObligationsForTriggerCondition(triggerAID);
			} catch (ObligationViolationException e) {
				e.printStackTrace();
			}
        }
   		return myResults;
	}
	
	public Set getAllowableValuesForActionProperty (String origPropertyName, ActionInstanceDescription origActionDesc, Set allTargetValues, boolean tight) 
		throws ServiceFailure
	{
		Guard guard = GuardRetriever.getGuard();
        if(guard != null)
        {
        	Set myArguments = guard.getAllowableValuesForActionProperty(origPropertyName, origActionDesc, allTargetValues, tight);
        	return myArguments; 
        }
		else return new HashSet();
	}

	public Vector getForbiddenValuesForActionProperty (String origPropertyName, ActionInstanceDescription origActionDesc) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = GuardRetriever.getGuard();
        if(guard != null)
        {
        	myResults=guard.getForbiddenValuesForActionProperty(origPropertyName, origActionDesc);
        }
		return myResults;
	}
	
	public Integer getPolicyUpdateCount() throws ServiceFailure
	{
		Integer myResult;
		Guard guard = GuardRetriever.getGuard();
        if(guard != null)
        {
        	myResult=guard.getPolicyUpdateCount();
        	return myResult;
        }
        // null, not zero, when there is no guard.
        return null;
	}
	// End: Code for handling policy queries by the Domain Manager

	// Start: Code for handling testing and debugging 
    /**
     * Method: "Vector findPolicyDecision (Permission perm, Object context)"<p>
     * Determine what policies would have been applicable to this action, and whether they would
     * have allowed or denied it, without enforcing it.
     */
    public Vector findPolicyDecision (Permission perm, Object context)
        throws KAoSSecurityException, NullPointerException, ServiceFailure, ObligationViolationException
    {
        // Asks the guard for the applicable policies and their decisions without enforcing them;
        // null when there is no guard.
        Vector result = null;
        Guard guard = GuardRetriever.getGuard();

        if(guard != null) {
            result = guard.findPolicyDecision(perm, context);
        }
        return result;
    }
    
    public void checkDeepPermission (Permission perm, Object context)
         throws NullPointerException, ServiceFailure, KAoSSecurityException 
    {
        Guard guard = GuardRetriever.getGuard();

        if(guard != null) {
            // No guard means no check and no exception.
            guard.checkDeepPermission(perm, context);
        }
    }
	// End: Code for handling testing and debugging 
    
	public Set getListOfLoadedOntologies()
	{
		// The ontology getters below return an empty set or list, or null, while _useJTP is false.
		if(_useJTP)
			return _ontologyRepository.getListOfLoadedOntologies();
		else return new HashSet();
	}
	public Set getAllNamespaces()
	{
		if(_useJTP)
			return _ontologyRepository.getAllNamespaces();
		else return new HashSet();
	}
	public Set getFilteredNamespaces()
	{
		if(_useJTP)
			return _ontologyRepository.getFilteredNamespaces();
		else return new HashSet();
	}
	public void addFilteredNamespace(String namespace)
	{
		if(_useJTP)
			_ontologyRepository.addFilteredNamespace(namespace);
	}
	public void removeFilteredNamespace(String namespace)
	{
		if(_useJTP)
			_ontologyRepository.removeFilteredNamespace(namespace);
	}
	public List getConstructedOntologyStructures()
	{
		if(_useJTP)
			return _ontologyRepository.getConstructedOntologyStructures();
		else return new ArrayList();
	}
	public void putConstructedOntologyStructures(List ontologyStructureList) throws ReasoningException, IOException
	{
		if(_useJTP)
			_ontologyRepository.putConstructedOntologyStructures(ontologyStructureList);
	}
	public SerializableOntModelImpl getConstructedOntologyStructure(String structureId) throws ReasoningException, UnknownConceptException, IOException, DirectoryFailure
	{
		if(_useJTP)
			return _ontologyRepository.getConstructedOntologyStructure(structureId);
		else return null;
	}

	public void loadOntology(String myURL, Boolean recursiveLoad) throws ReasoningException, IOException
	{
		 // Unboxes and defers to the primitive overload.
		 loadOntology(myURL, recursiveLoad.booleanValue());
	}
	public void loadOntology(String myURL, boolean recursiveLoad) throws ReasoningException, IOException
	{
		if(_useJTP)
			_ontologyRepository.loadOntology(myURL, recursiveLoad);
	}
	public void loadOntology (SerializableOntModelImpl myOntModel, Boolean recursiveLoad) throws ReasoningException, IOException
	{
		// Defers to the primitive overload only while _useJTP is true.
		if(_useJTP)
			loadOntology (myOntModel, recursiveLoad.booleanValue());
	}
	public void loadOntology (SerializableOntModelImpl myOntModel, boolean recursiveLoad) throws ReasoningException, IOException	
	{
		// Not a rehydration, so observers receive an OntologyUpdate; the three-argument version
		// sends it whether or not the ontology repository is in use.
		loadOntology (myOntModel, recursiveLoad, false);
	}


    //--------------------------- Ontology Interface Functions  -----------------------------------
    //--------------------- (implied by directory Service) ----------------------------------------

    /**
     * 
     * Called to load a SerializableOntModelImpl into the KAoSDirectory ontology database.
     * 
     */  
    public void loadOntology (SerializableOntModelImpl ontModel, boolean modifyFlag, boolean rehydrating) 
	throws ReasoningException, IOException {
	// modifyFlag is passed to the repository as its recursive-load argument.
	if (_useJTP)
	        _ontologyRepository.loadOntology(ontModel, modifyFlag);
	// restoreState passes rehydrating true so replayed ontologies are not announced again.
	if (!rehydrating) notify("OntologyUpdate",new Hashtable(),ontModel);
	if (!rehydrating && _persistMgr != null)
	    ;
    }
      
    // Check the KAoS directory to see if two classes are safe to assume disjoint

    /**
     * 
     * This function is for those who would like to check to see if two classes can reasonably be asserted to be disjoint.
     */ 
    public boolean areClassesDisjoint (String className1, String className2) 
	throws QueryFailure, DirectoryFailure { 
      // false while _useJTP is false.
      if (_useJTP)
	return _ontologyRepository.areClassesDisjoint(className1,className2);
      else
	return false;
    }
  
    // Return all instances of the specified concept 

     /**
     * 
     * Returns all instances of a concept which match the query
     */ 
    public Set getInstancesOf (String conceptName) throws UnknownConceptException {
      // The ontology queries from here on delegate to the ontology repository and return an empty
      // set, Vector or String while _useJTP is false.
      if (_useJTP)
	return _ontologyRepository.getInstancesOf(conceptName);
      else
        return new HashSet();
    }
      
    // Return the top level super classes of the class / individual

    /**
     * 
     * Returns the top level super classes of the class / individual
     */ 
      public Set getUltimateOntologyTypesOfIndividual (String conceptName) throws UnknownConceptException {
	  if (_useJTP)
	      return _ontologyRepository.getUltimateOntologyTypesOfIndividual(conceptName);
	  else
	      return new HashSet();
      }
      
    // Returns the direct super classes of a specified class / individual 

     /**
     * 
     * Returns the direct super classes of a specified class / individual
     */ 
    public Set getSuperClassesOf (String className) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSuperClassesOf(className);
      else
	return new HashSet();	
    }
   
    // Returns the direct subclasses of a specified class

     /**
     * 
     * Returns the direct subclasses of a specified class 
     */ 
    public Set getSubClassesOf (String className) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSubClassesOf(className);
      else
	return new HashSet();	
    }
   
    // Returns the super properties of a specified property

     /**
     * 
     *  Returns the super properties of a specified property
     */ 
    public Set getSuperPropertiesOf (String propertyName) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSuperPropertiesOf(propertyName);
      else
	return new HashSet();	
    }
    
    // Returns the direct subproperties of a specified property 

     /**
     *  Returns the direct subproperties of a specified property
     */ 
    public Set getSubPropertiesOf (String propertyName) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSubPropertiesOf(propertyName);
      else
	return new HashSet();	
    }
   
   
    //    Simply test the truth of a query prolog like statement

    /**
     * 
     * Verify the veracity of an expression in the ontology
     */ 
    public boolean testTrue (String query) throws QueryFailure {
      if (_useJTP)
	return _ontologyRepository.testTrue(query);
      else 
	return false;
    }
      
    // The purpose of this method is to extract the value of a property when  we know only one
    // will exist (must be able to cast result to single value)

     /**
     * 
     * Extract the value of a property when only one will exist
     */ 
    public synchronized String getUniqueValueForProperty (String propertyName, String instanceName) throws QueryFailure {
      // Returns an empty string, not null, while _useJTP is false.
      if (_useJTP)
	return _ontologyRepository.getUniqueValueForProperty(propertyName,instanceName);
      else
  	return new String();	
    }
      
    // The purpose of this method is to extract all the values of a property

     /**
     * 
     * Extract all the values of a property
     */ 
    public synchronized Set getValuesForProperty (String propertyName, String instanceName) throws QueryFailure {
      if (_useJTP)
	return _ontologyRepository.getValuesForProperty(propertyName,instanceName);
      else
	return new HashSet();	
    }
 
    // The purpose of this method is to extract the names of all resources that have a given value
    // for a property

     /**
     * 
     * Extract the names of all resources with a given value for a property.
     */ 
    public synchronized Set getResourcesWithValueForProperty(String propName, String valueName) throws QueryFailure {
	// Finds resources whose propName value is valueName.
	if (_useJTP)
	    return _ontologyRepository.getResourcesWithValueForProperty(propName, valueName);
	else
	    return new HashSet();
    }

    // The purpose of this method is to find all of the properties that are applicable to a class.

    /**
     * 
     * Extract all the properties applicable the class
     * @param conceptName
     * @return Vector of properties.
     */ 
    public Vector getPropertiesApplicableTo(String conceptName) throws UnknownConceptException {
	if (_useJTP)
	    return _ontologyRepository.getPropertiesApplicableTo(conceptName);
	else
	    return new Vector();
    }
    
    // The purpose of this method is to extract the range of the property for property instances of
    // a class

    /**
     * 
     * Extract the range of a property based on the class of the property's domain
     */ 
    public String getRangeOnPropertyForClass (String conceptName, String propertyName) throws UnknownConceptException {
        if (_useJTP)
	    return _ontologyRepository.getRangeOnPropertyForClass(conceptName,propertyName);
	else
	    return new String();
    }
 
    // Send an arbitrary prolog like query and return a set resource names

    /**
     * 
    * Send an arbitrary prolog like query and return a set resource names
     * @param queryVariableOrName - the variable whose bindings are returned.
     * @param queryExpression - the query to be sent to the ontology.
     * @return Set of answers
     */ 
    public Set askQuery (String queryVariableOrName, String queryExpression) throws QueryFailure {
       // queryVariableOrName names the variable whose bindings are returned;
       // updateInstancesInGuardsCache calls this with val.
       if (_useJTP)
	return _ontologyRepository.askQuery(queryVariableOrName,queryExpression);
       else
  	return new HashSet();	
    }

    
    // Get the classes in a namespace space

    /**
     * 
     * Get a set of all classes defined in a specified namespace
     */ 
    public Set getClassesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getClassesDefInNamespace(namespaceName);
      else
	return new HashSet();	
    }

    // Get the properties in a namespace

    /**
     * 
     * Get a set of all properties defined in a namespace 
     */ 
    public Set getPropertiesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getPropertiesDefInNamespace(namespaceName);
      else
		return new HashSet();	
    }

    // Get the individuals in a namespace

    /**
     * 
     * Get a set of all individuals defined in a namespace presently
     */ 
    public Set getInstancesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getInstancesDefInNamespace(namespaceName);
      else
	return new HashSet();	
    }
    
    // Get the other namespaces imported
    
        /**
     * 
     * Get a set of name spaces which are imported by the namespace in question
     */ 
    public Set getNamspacesImportedByNamespace (String namespaceName) throws UnknownNamespaceException {
  	if (_useJTP)
	    return _ontologyRepository.getNamspacesImportedByNamespace(namespaceName);
	else
	    return new HashSet();
    }
      
    //  Utility to get string definition of class in ontology

    /**
     * Utility to get string definition of class in ontology
     */ 
    public Set getOntologyDefinitionForConcept (String conceptName) {
      if (_useJTP)
	return _ontologyRepository.getOntologyDefinitionForConcept(conceptName);
      else
	return new HashSet();	
    }

   // Functions designed to identify Specific Categories of Individual and Base Classes

    // Get the actors

    /**
     * 
     * Additional methods to specifically query for categorical based individuals or classes
     */ 
    public Set getIndividualActors (String parentActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualActors(parentActor);
      else
	return new HashSet();	
    }
    
    // Get the classes of actors
      
    /**
     * 
     * Return a set of classes of actors (based either on a specified super class of the actor class or other)
     * @param parentActor
     * @return Set of classes of actors
     */ 
    public Set getClassesOfActors (String parentActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfActors(parentActor);
      else
	return new HashSet();	
    }

    // Get the instances of places
    
    /**
     * 
     * Return a set of individual places
     * @param parentPlaceType
     * @return Set of individual places
     */ 
    public Set getIndividualPlaces (String parentPlaceType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualPlaces(parentPlaceType);
      else
	return new HashSet();	
    }
    
    // Get the classes of places
    
    /**
     * 
     * Return a set of places classes
     * @param parentPlaceType
     * @return Set of places classes
     */ 
    public Set getClassesOfPlaces (String parentPlaceType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfPlaces(parentPlaceType);
      else
	return new HashSet();	
    }
    
    // Get the instances of groups
    
    /**
     * 
     * Return a set of individual groups
     * @param parentGroupType
     * @return Set of group individuals.
     */ 
    public Set getIndividualGroups (String parentGroupType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualGroups(parentGroupType);
      else
	return new HashSet();	
    }
    
    // Get the classes of groups
     
    /**
     * 
     * Return a set of group classes 
     * @param parentGroupType
     * @return Set of group classes
     */ 
    public Set getClassesOfGroups (String parentGroupType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfGroups(parentGroupType);
      else
    	return new HashSet();	
    }
    
    // Get the instances of targets
    
    /**
     * 
     * Return a set of target individuals 
     * @param parentTargetType
     * @return Set of target individuals
     */ 
    public Set getIndividualTargets (String parentTargetType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualTargets(parentTargetType);
      else
	return new HashSet();	
    }
    
    // Get the classes of targets
    
    /**
     * 
     * Return a set of target classes
     * @param parentTargetType
     * @return Set of target classes
     */ 
    public Set getClassesOfTargets (String parentTargetType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfTargets(parentTargetType);
      else
	return new HashSet();	
    }
    
    
    // Functions dealing with the creation/destruction of classes and the editing of properties
    
    // A function to declare an object to be a class or instance of some specified parent class

    /**
     * Illustrating how the directory service can change the ontology model
     * @param instanceName - instance to be added
     * @param baseConceptName - concept name 
     */ 
    public void declareInstance (String instanceName, String baseConceptName) throws QueryFailure {
	declareInstance(instanceName,baseConceptName,false);
    }

    public void declareInstance (String instanceName, String baseConceptName,boolean rehydrating) throws QueryFailure {
      // Calls the ontology repository directly; restoreState passes rehydrating true.
      _ontologyRepository.declareInstance(instanceName,baseConceptName);
      if (!rehydrating && _persistMgr != null)
	  ;
    }

    // Returns the actions for an actor

    /**
     * Get the action for an actor (based on the properties which relate to that actor)
     * @param nameOfActor - name of actor to query
     * @return a set of actions
     */ 
    public Set getActions (String nameOfActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getActions(nameOfActor);
      else
	return new HashSet();	
    }
    
    // Returns the classes of actors capable of carrying out the action

     /**
     * 
     * Get classes of actors capable of carrying out a specified action 
     * @param actionClassName - name of action class to query
     */ 
    public Set getClassesOfActorsCapableOfPerformingActions (String actionClassName) throws UnknownConceptException,DirectoryFailure {
	if (_useJTP)
	    return _ontologyRepository.getClassesOfActorsCapableOfPerformingActions(actionClassName);
	else
	    return new HashSet();
    }


    //----------------------------------------------------------------------------------------
    //---------------------- xmlSchemaRepository functions  ----------------------------------
    // (implied by the directory service)



    // method to put schema

    /**
     * This method allows an xml schema to be inserted into the repository
     * @param name The name of the data
     * @param schema The schema in string format
     */
    public void putSchema(String name,String schema) throws DirectoryFailure {
	// Stores the schema, then logs it at level 5.
	_xmlSchemasRepository.putSchema(name,schema);
	printDebugString(".putSchema: " + schema + " for " + name,5);
    }



    /**
     * This method allows an xml schema from the repository to be retrieved thru a name
     * @param SchemaName The name of the data as used when it was first placed in repository
     */	
    public Vector getSchema(String SchemaName) throws DirectoryFailure {
	try {
	    // The repository is read twice, once for the log message and once for the result; any
	    // exception yields null.
	    printDebugString(".getSchema: " + _xmlSchemasRepository.getSchema(SchemaName),5);
	    return _xmlSchemasRepository.getSchema(SchemaName);
	}
	
	catch (Exception e)
	    {
		return null;
	    }
    }

    /**
     * This method allows an xml schema from the repository to be removed thru a name
     * @param SchemaName The name of the data as used when it was first placed in repository
     */	
    public void removeSchema(String SchemaName) throws DirectoryFailure {

      // Failures are printed and not reported to the caller.
      try { _xmlSchemasRepository.removeSchema(SchemaName); } catch (Exception e) {  e.printStackTrace();}
      
    }

 
//pass in the local fileName of the schema stored in the directory
    public void loadSchema(String fileName) throws DirectoryFailure {
      try {_xmlSchemasRepository.loadSchema(fileName); } catch (Exception e) {  e.printStackTrace();}
      
    }

    /**
     * This method allows a list of Schemas to be inserted to the repository
     * @param schemaList the schemas to insert
     */
    public void putMultipleSchema(List schemaList) throws DirectoryFailure{
     // Used by loadSnapshot to restore saved schemas.
     _xmlSchemasRepository.putMultipleSchema(schemaList);
    }

    /**
     * This method allows all the Schema from the repository to be retrieved.
     */	
    public List getAllSchema() throws DirectoryFailure{
	return _xmlSchemasRepository.getAllSchema();
    }


    //-------------------- Event Notification ---------------------------------------------

    public void addEventListener(DomainManagerEventListener listener) {
	// The domain listener Vector is created on first use; the same listener added twice is called
	// twice.
	if(_domainEventListeners == null) _domainEventListeners = new Vector();
	_domainEventListeners.add(listener);
    }
    
    public void addEventListener(DirectoryEventListener listener) {
	_directoryEventListeners.add(listener);
    }

    public void removeEventListener(DirectoryEventListener listener) {
	_directoryEventListeners.remove(listener);
    }

    public void removeEventListener(DomainManagerEventListener listener) {
	if(_domainEventListeners == null) return;
	_domainEventListeners.remove(listener);
    }


    public void addRemoteEventListener(Locator l) {
	// Wraps the locator in a listener that sends each directory event to it as a
	// DirectoryEventMsg.
	addEventListener(new RemoteDirectoryEventListener(l));
    }

    public void removeRemoteEventListener(Locator l) {
	// A fresh wrapper finds the stored one because RemoteDirectoryEventListener.equals compares
	// locators.
	removeEventListener(new RemoteDirectoryEventListener(l));
    }


    // Use helper function to forward Policy requests for Guard passed in along parameters
    public String getPolicy(String policyID, String policyDBManagerID) throws Exception {
	// Each of the forwarding methods below follows the same steps: look up the guard or manager by
	// id, return null when it or its description is unknown, send a request naming the guard-side
	// method with the arguments in order, and return the request's sequence id so the guard's
	// result can be matched later.
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyID);
	// Arguments go in the order the guard-side method takes them; here only the policy id.
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getPolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }
    
    public String removePolicy(String policyID, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyID);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("removePolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String setPolicy(String policyID, PolicyInformation policy, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(2);
	args.addElement(policyID);
	args.addElement(policy);
	// Arguments: the policy id, then the policy information.
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("setPolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String addPolicy(PolicyInformation policy, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policy);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("addPolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getAllPolicies(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	// null arguments mark a call with no parameters; processMessage in this class handles such a
	// request by looking up a method with none.
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getAllPolicies",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String removeAllPolicies(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("removeAllPolicies",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshPolicyComplete(String policyID, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyID);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshPolicyComplete",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshPolicyPartial(String policyID, Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	// Arguments: the policy id, then the Vector of properties to refresh.
	Vector args = new Vector(2);
	args.addElement(policyID);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshPolicyPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }
    
    public String refreshAllPoliciesComplete(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshAllPoliciesComplete",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshAllPoliciesPartial(Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshAllPoliciesPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshSpecifiedPoliciesComplete(Vector policyIDs, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyIDs);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshSpecifiedPoliciesComplete",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshSpecifiedPoliciesPartial(Vector policyIDs, Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(2);
	args.addElement(policyIDs);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshSpecifiedPoliciesPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }

    /*
     * Guard Synchronization Methods
     */

    public String getGuardStateFor(String guardID) throws Exception {
	// Same forwarding steps, addressed to the guard itself.
	Map guardInfo = getGuardInfo(guardID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getGuardStateFor",null);
	return forwardRequestTo(requestMsg, desc);
    }


    public String setGuardLoggingState(Boolean state, String historyMonitorID) throws Exception {
	// An id unknown to the guard table yields null.
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(state);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("setGuardLoggingState",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String isGuardLoggingActive(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("isGuardLoggingActive",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getAllLogs(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getAllLogs",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteAllLogs(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteAllLogs",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getLogsforActionType(String actionTypeName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actionTypeName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getLogsforActionType",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteLogsforActionType(String actionTypeName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actionTypeName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteLogsforActionType",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getLogsforActor(String actorName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actorName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getLogsforActor",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteLogsforActor(String actorName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actorName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteLogsforActor",args);
	return forwardRequestTo(requestMsg, desc);
    }


    public String getSpecifiedLogs(String actionType, String actorID, String startTime, String endTime, Boolean latest, String historyMonitorID) throws Exception {
        Map guardInfo = getGuardInfo(historyMonitorID);
        if (guardInfo == null) return null;
        // MY_DESCRIPTION holds the same key string the forwarding methods above spell out.
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(MY_DESCRIPTION);
        if (desc == null) return null;

        // Five arguments in this order: action type, actor id, start time, end time, and the
        // latest flag.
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

        // Arguments: repository type, then associated ontology type.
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

        // Arguments: repository type, associated ontology type, then the component itself, which
        // travels in the message.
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
        // An empty Vector while _useJTP is false.
        if (_useJTP) return _ontologyRepository.getAbsoluteObligationsForTriggerConditionForAC(triggerAC);
        else return new Vector();
    }

    public void checkAbsolutePermission(String checkedActionClass)
         throws KAoSSecurityException, NullPointerException, ServiceFailure
    {
        // While _useJTP is false no check is made and no exception thrown.
        if (_useJTP) _ontologyRepository.checkAbsolutePermission(checkedActionClass);
    }


    /**
     * Registers an observer and sends it the current state at once. For REGISTRATION_UPDATE with
     * an AGENT_LIST condition, the directory's domains, guards and agents go out through notify;
     * with another condition, the condition is used as search parameters and each match is sent to
     * the new observer; for PolicyUpdate the observer receives the whole policy list. The
     * condition has to be a Hashtable.
     */
    public synchronized void registerObserver(String updateType,
                                 Object updateCondition,
                                 KAoSObserver observer) {
        _logger.logMessage("registerObserver: updateType = " + updateType, 5);
        // _observableImpl is created when the transport is bound, so observers can be registered
        // only after initialize.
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
                // Sent through notify, so it reaches whichever observers _observableImpl matches
                // for this update type and condition, not just the new one.
                notify(KAoSConstants.REGISTRATION_UPDATE,
                               updateCondition,
                               registeredEntities);
                return;
            }
            DefaultKAoSAgentDescription desc =
                new DefaultKAoSAgentDescription();
            // The condition is stored under the search-params key of an otherwise empty
            // description, and that description is searched.
            desc.set("kaos.core.service.directory.search-params",
                     updateCondition);
            AgentDescription[] results = null;
            try {
                results = search(desc);
            } catch (Exception e) {
                // A failed search is printed and leaves results null, so nothing is sent.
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
            // update in this class treats a FullPolicyUpdate as replacing the policies previously
            // received from the same observable.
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
        // Before the transport is bound there is no observable, and notifications are dropped.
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


    /**
     * Reports that no synchronization is needed.
     */
    public boolean isSynchronizationNeeded(Long myLastUpdateTimeStamp)
    throws DirectoryFailure {
        return false;
    }


    /**
     * Changes startup behaviour only if called before initialize, which reads the flag.
     */
    public void setGuarded(boolean guarded) {
        _guarded = guarded;
    }


    /**
     * Wakes waitForGuard if it is waiting; the result object passed along is not read.
     */
    public synchronized void setGuardRegistered(boolean registered) {
        _guardRegistered = registered;
        if (_waiter != null) {
            _waiter.doNotify(new MethodCallResultMsg("dummy-sequence", "dummy-result-Object"));
        }
    }

    /**
     * The service describes itself as a DomainManager whose entity name and nickname are both
     * _nickName, reachable at _locator and belonging to _domainName.
     */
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

    /**
     * Registers the domain given to initialize, or a default named after the policy domain, and
     * returns its name. The call is flagged as rehydrating, and a domain already registered throws
     * unless re-registration is allowed, which main enables only after initialize.
     */
    protected String createMyDomain() throws AlreadyRegisteredException, DirectoryFailure {
        if (_myDomain == null) {
            DomainDescription desc = new DefaultDomainDescription();
            desc.setDomainName(KAoSConstants.POLICY_DOMAIN_NAME);
            _myDomain = desc;
        }
        register(_myDomain, true);
        return _myDomain.getDomainName();
    }


    /**
     * Starts two threads: one waits until a guard exists and then registers this service with it,
     * the other finds or creates the guard and then calls setGuardRegistered, which releases the
     * first.
     */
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

    /**
     * If a guard is already available, this service registers at once; otherwise it blocks on a
     * new OperationWaiter until setGuardRegistered fires, then registers and starts the spatial
     * reasoner.
     */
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

    /**
     * Hands _myDesc to the guard as a new agent; a failure is logged and the service runs
     * unregistered.
     */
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

    /**
     * Creates the directory's own guard when none exists: the root type is switched to
     * entity-root, the guard controls register actions and actions in general, it belongs to the
     * policy domain, and its name comes from the GUARD_NAME system property or DS-GUARD.
     */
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
        // The controlled action classes are set before the guard is instantiated.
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
        // Called after instantiation whatever it returned, so the waiting thread is released in
        // either case.
        setGuardRegistered(true);
    }

    /**
     * One-shot latch: the first doNotify stores the result and releases doWait; later doNotify
     * calls are ignored, and doWait returns at once after completion.
     */
    protected static class OperationWaiter {

        public OperationWaiter() {
            _operationCompleted = false;
        }

        synchronized void doWait() throws InterruptedException {
            printDebugString(".doWait: entered! _operationCompleted: " + _operationCompleted, 4);
            // The loop guards against spurious wakeups.
            try {
                while (!_operationCompleted) wait();
            } catch(InterruptedException e) {
                // An interrupt before completion marks the waiter completed, so a later doNotify
                // is ignored, and then rethrows.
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


    /**
     * Creates the locator and receiver from the entity environment, creates the observable helper,
     * and attaches this service as listener before binding the receiver to the locator.
     */
    protected Locator bindToMessageTransportService(MessageTransportService mts)
        throws Exception
    {
        JasBean env = obtainEntityEnv();
        Locator lctr;
        MessageReceiver rcvr;
        // obtainEntityEnv in this class returns a bean in every case, so this branch is taken only
        // if a subclass overrides it to return null.
        if (env == null) {
            lctr = mts.newLocalLocator();
            rcvr = mts.newMessageReceiver();
        } else {
            lctr = mts.newLocalLocator(env);
            rcvr = mts.newMessageReceiver(env);
        }
        _messageReceiver = rcvr;
        _locator = lctr;
        // The observable depends on _locator, so registerObserver and notify work only after this
        // point.
        _observableImpl = new KAoSObservableImpl(mts, _locator, _nickName);
        rcvr.addMessageListener(this);
        rcvr.bindToLocalLocator(lctr);
        return lctr;
    }


    /**
     * Builds and caches a default environment naming the locator KAoSDirectoryService and using
     * _nickName as both name and agent name.
     */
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


    /**
     * Guard info maps are kept by the table repository; their keys include My_Description and the
     * interest lists edited by updateGuardCacheInterestRegistry.
     */
    public Map getGuardInfo(String guardId) {
        return _tableRepository.getGuardInfo(guardId);
    }


    public Enumeration getGuards() {
        return _tableRepository.getGuards();
    }


     /**
      * Decides whether an entity may register. The actor class is the entity's first ontological
      * type other than Agent and Guard; an entity with no such type passes unchecked. A register
      * action by the entity into its domains is built, the entity is added to the guard's
      * instances of its actor class, and a refusal by the guard becomes DirectoryFailure.
      */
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
        // No actor class means there is nothing to check against, so registration proceeds.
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

            // The guard is given the entity as an instance of its actor class before the check
            // runs.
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
            // With no guard no check is made.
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

    /**
     * Keys of the guard info maps; MY_DESCRIPTION holds the guard's KAoSEntityDescription, whose
     * locators the forwarding methods send to.
     */
    public static final String MY_DESCRIPTION = "My_Description";
    public static final String GUARDED_ENTITIES = "Guarded_Entities";
    /**
     * Same key string that updateGuardCacheInterestRegistry and updateInstancesInGuardsCache spell
     * out for a guard's class ranges of interest.
     */
    public static final String GUARDED_CLASS_RANGES_OF_INTEREST = "Guarded_Class_Ranges_Of_Interest";
    public static final String GUARDED_ACTION_SUBCLASSES_OF_INTEREST = "Guarded_Action_Subclasses_Of_Interest";

    public static final String CONTAINERS = "CONTAINERS";

    public static final String AGENTS = "AGENTS";

    public static final String UNGUARDED_HOSTS = "UNGUARDED_HOSTS";

    public static final String GUARDED_HOSTS = "GUARDED_HOSTS";

    public static final String GUARDED_AGENTS = "GUARDED_AGENTS";

    public static final String UNGUARDED_AGENTS = "UNGUARDED_AGENTS";

    public static final String GUARDED_CONTAINERS = "GUARDED_CONTAINERS";

    public static final String UNGUARDED_CONTAINERS = "UNGUARDED_CONTAINERS";

    public static final String GUARDED_EXEC_ENVS = "GUARDED_EXEC_ENVS";

    public static final String UNGUARDED_EXEC_ENVS = "UNGUARDED_EXEC_ENVS";

    /**
     * Same key string register reads to decide whether to replace an existing registration.
     */
    public static final String REGISTRATION_REPLACE_FLAG = "REPLACE-REGISTRATION-INFO";

    public static final String RUNNING_ENTITIES = "Running_Entities";

    public static final String MY_GUARDS = "My_Guards";

    public static final String DOMAIN_NAME = "DomainName";

    /**
     * Invokes the public method of this service named in the request, with the request's arguments.
     * @param requestMsg the request naming the method and its arguments
     * @return a result message holding the method's return value, or the exception that occurred
     */
    private MethodCallResultMsg processMessage(MethodCallRequestMsg requestMsg) {

        MethodCallResultMsg resultMsg = null;

        try {
            // Get name of method to call
            String methodName = requestMsg.getMethodName();

            // Get the args
            Vector args = requestMsg.getArgs();

            // With arguments, overloads are possible, so a method is matched by name, argument
            // count and types.
            if (null != args) {
                // A few helping objects for mechanical use
                Class[] argClasses = new Class[args.size()];
                Object[] argObjects = new Object[args.size()];

                for (int i = 0; i < args.size(); ++i) {
                    argObjects[i] = args.elementAt(i);
                    // Runtime classes of the arguments are matched; a null argument throws
                    // NullPointerException, which ends up in the result message.
                    argClasses[i] = args.elementAt(i).getClass();
                }

                // Get list of all methods of this instance
                Method[] methods = getClass().getMethods();

                // Loop through list until find a method with the right name and matching parameter types

                boolean foundMethod = false;

                // The first public method that matches wins, and getMethods returns methods in no
                // particular order, so when two overloads both accept the arguments either may be
                // chosen.
                for (int i = 0; i < methods.length; ++i) {
                    if (methods[i].getName().equals(methodName)) {

                        Class[] parameters = methods[i].getParameterTypes();

                        boolean classesMatch = false;

                        // register(desc) has one argument and register(desc, true) two, so the
                        // count alone separates them.
                        if ( // First check: number of args
                            (parameters.length == argClasses.length)) {

                            classesMatch = true;
                            for (int j = 0; j < parameters.length; ++j) {
                                // a primitive parameter takes its boxed argument (e.g. int takes an Integer)
                                if (!(parameters[j].isPrimitive() ? java.lang.invoke.MethodType.methodType(parameters[j]).wrap().returnType() : parameters[j]).isAssignableFrom(argClasses[j])) {
                                    classesMatch = false;
                                    break; // no point continuing
                                }
                            }
                        }

                        if (classesMatch) {
                            foundMethod = true;

                            // invoke unboxes wrapper arguments for primitive parameters.
                            Object result =
                                methods[i].invoke(
                                    this,
                                    argObjects);

                            resultMsg = new MethodCallResultMsg(
                                requestMsg.getSequenceId(),
                                result);

                            break;
                        }

                    } // End if names match
                } // End loop over candidate methods

                // No match is reported as a NoSuchMethodException inside the result.
                if (!foundMethod)
                    throw new NoSuchMethodException(methodName);

            } else {
                // No args...

                // Since it takes no args, it can't be overloaded anyway
                Object result = this.getClass().getMethod(methodName, null).invoke(this, null);

                // Without arguments only a parameterless method can match; NoSuchMethodException
                // is returned in the result when none exists.
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
            }

        } catch (Exception xcp) {
            // Exceptions thrown by the invoked method are unwrapped and returned; other failures
            // are returned as they are and logged.
            if (xcp instanceof InvocationTargetException) {
                // the called method itself threw an exception; pass that
                // exception back in the MethodCallResultMsg.
                InvocationTargetException inex = (InvocationTargetException) xcp;
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), inex.getTargetException());
            } else {
                // an error that did not originate in the target method itself
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), xcp);
                _logger.logMessage("Error processing MethodCallRequestMsg", xcp, 2);
            }
        }

        return resultMsg;
    }

    /**
     * Rewrites the update lists in place to reflect a harmonization. For each harmonized id, an
     * added policy is dropped, a changed one is moved to removed, and a stored one is fetched and
     * added to removed; then each replacing policy is fetched and added. Example: adding p1
     * harmonizes stored h1 into r1 and r2, so added [p1] becomes [p1, r1, r2] and removed gains
     * h1.
     */
    private void mergePolicyUpdateWithHarmonization(List addedPolicies, List changedPolicies, List removedPolicies, PoliciesHarmonizedException phe) {
        /*
         * index the added, changed and removed policies by id
         */
        Hashtable addedPoliciesTable = new Hashtable(addedPolicies.size());
        // Indexed by id so harmonized ids can be found in each list.
        Iterator it = addedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            addedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        Hashtable changedPoliciesTable = new Hashtable(changedPolicies.size());
        it = changedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            changedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        Hashtable removedPoliciesTable = new Hashtable(removedPolicies.size());
        it = removedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            removedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        /*
         * each "introducedPolicy" introduced some harmonization.
         * its harmonization maps each harmonized policy id to the ids of the
         * policies that replace it.
         */
        Iterator harmonizationMaps = phe.mappingFromIntroducedPoliciesToHarmonization.values().iterator();
        while (harmonizationMaps.hasNext()) {
            Map harmonizationMap = (Map) harmonizationMaps.next();
            Iterator harmonizedIds = harmonizationMap.keySet().iterator();

            // for each harmonized policy's id, see if it was added, changed, or just should now be removed (it was already in the Ontology).
            while (harmonizedIds.hasNext()) {
                String harmonizedId = (String)harmonizedIds.next();

                if (addedPoliciesTable.containsKey(harmonizedId)) {
                    // it has not been added yet, so simply don't add it
                    addedPolicies.remove(addedPoliciesTable.get(harmonizedId));
                } else if (changedPoliciesTable.containsKey(harmonizedId)) {
                    // an update was harmonized away, so remove it from the list of policies to update and add it to the "to remove" list.
                    PolicyMsg policy = (PolicyMsg) changedPoliciesTable.get(harmonizedId);
                    changedPolicies.remove(policy);
                    removedPolicies.add(policy);
                } else {
                    // already stored, so we move its old version to the removed list
                    PolicyMsg harmonizedPolicy = (PolicyMsg) this.getPolicy(harmonizedId);
                    removedPolicies.add(harmonizedPolicy);
                }

                // each of the replacing policies gets added so that it is sent out
                Iterator replacedWithIds = ((Vector) harmonizationMap.get(harmonizedId)).iterator();
                while (replacedWithIds.hasNext()) {
                    // Replacements are read back from the repositories by id.
                    PolicyMsg replacementPolicy = (PolicyMsg) this.getPolicy((String) replacedWithIds.next());

                    addedPolicies.add(replacementPolicy);
                }
            }
        }
    }

    /**
     * Sends the request to each of the guard's locators in turn and returns the request's sequence
     * id. Unlike modify, it does not stop after a success; the first send failure is logged and
     * rethrown, leaving later locators unsent, and a message that cannot be built returns null.
     */
    private String forwardRequestTo(MethodCallRequestMsg requestMsg, KAoSEntityDescription desc)
        throws Exception {

        Vector guardLocators = new Vector();
        Locator[] locators = desc.getLocators();
        for (int i = 0; i < locators.length; ++i) {
            guardLocators.addElement(locators[i]);
        }

        // Stash so can pass to caller
        String operationID = requestMsg.getSequenceId();

        // Now send message to each guard's locators
        for (Iterator locatorsIt = guardLocators.iterator();
            locatorsIt.hasNext();
            ) {
            Locator locator = (Locator) locatorsIt.next();

            try {
                // Sender is this service's locator and nickname; the receiver name is the literal
                // Guard.
                TransportMessage outgoingMessage =
                    MsgUtils.wrapObject(
                        _locator,
                        locator,
                        _nickName,
                        "Guard",
                        "request",
                        requestMsg);
                if (outgoingMessage != null) {
                    _logger.logMessage(".forwardRequestTo: just before sending a message: " + outgoingMessage, 4);
                    try {
                        _transportSystem.sendMessage(outgoingMessage);
                    } catch (NoSuchTransportException e1) {
                        _logger.logMessage(".forwardRequestTo: Error: Requested transport is not available.  " + locator.getAddress(), e1, 2);
                        throw e1;
                    } catch (TransportFailure e2) {
                        _logger.logMessage(".forwardRequestTo: Error: Requested transport failed.  " + locator.getAddress(), e2, 2);
                        throw e2;
                    } catch (NotLocatableException e3) {
                        _logger.logMessage(".forwardRequestTo: Error: message transport service unable to locate address " + locator.getAddress(), e3, 2);
                        throw (e3);
                    }

                } else {
                    // unable to create a message
                    _logger.logMessage(".forwardRequestTo:  unable to create TransportMessage.  The following request cannot be sent: \n" + requestMsg, 2);
                    return null;
                }

            } catch (Exception xcp) {
                // a problem creating or sending the message: log and re-throw
                _logger.logMessage(".forwardRequestTo: Error sending a request to the guard: " + locator.getAddress(), xcp, 2);
                throw xcp;
            }
        }
        return operationID;
    }

    /**
     * Get the GuardIds relevant for a PolicyMsg
     * @param policyMsg
     * @return A Set of GuardIds, where each one has to deal with this PolicyMsg
     */
    private Set getGuardIdsForPolicy(PolicyMsg policyMsg) {
        // Collects guard ids for a policy from four sources: guards for each subject's actor
        // class, guards for the policy's action type, guards of each instance of each subject,
        // and, when guarded, the local guard. The HashSet drops repeats, so a guard reached both
        // by actor class and by instance appears once.
        HashSet guardIds = new HashSet();

        if (_useJTP) {
            Vector entityIds = new Vector();
            for (Iterator subjects = policyMsg.getSubjects().iterator(); subjects.hasNext();) {
                SubjectMsg subject = (SubjectMsg) subjects.next();
                String subjectId = subject.getId();

                // Subject class => Guard, for CAAs
                guardIds.addAll(_ontologyRepository.getGuardsForActorClass(subjectId));
                // get all instances for a subjectId and add them
                try {
                    // Instances are found in the ontology; an unknown subject is logged and
                    // contributes no instances.
                    Set instances = getInstancesOf(subjectId);
                    entityIds.addAll(instances);
                } catch (UnknownConceptException xcp) {
                    _logger.logMessage("Problem getting instances of " + subjectId, xcp, 2);
                }
            }

            // Action class => Guard, for CAAs
            guardIds.addAll(_ontologyRepository.getGuardsForActionClass(policyMsg.getType()));

            // instance => Guard
            for (Iterator entityIt = entityIds.iterator(); entityIt.hasNext();) {
                String entityId = (String) entityIt.next();
                // The instance-to-guard mapping comes from the table repository.
                guardIds.addAll(_tableRepository.getGuardsForEntity(entityId));
            }
        }

        if (_guarded) {
            // We are a guarded service, so will receive notice of policy
            // changes  --- have to do our own enforcement!
            if (GuardRetriever.getGuard() != null) {
                guardIds.add(GuardRetriever.getGuard().getID());
            } else {
                // Without a local guard its id is left out and the problem is logged.
                printDebugString(".getGuardIdsForPolicy: guard associated with Directory Service is not activated correctly", 2);
                printDebugString(".getGuardIdsForPolicy: Directory Service is not able to correctly answer policy questions", 2);
            }

        }

        return guardIds;
    }

    /**
     * This method will modify the guardInfo that describes a specific guard's information about what the guard is interested in knowing.
     * For example, if the guard is interested in "receiving objects" we need to extract the appropriate class of "object" from the
     * policy information that comes along with the policy.  Similarly, if a policy addresses all "subclasses" of an action, we need to
     * keep a list of what classes are covered, rather than needing to query the directory service for subclasses.
     * 
     * These lists are directly added to the 'guardInfo' so that at some later point in time another method may brute force examine
     * a guard's interests in order to update its cache appropriately.
     * 
     * @param guardInfo contains details about a Guard (eg, relationships to information about it -- the guard description itself)
     * @param removedV removed policies
     * @param addedV added policies
     * @param changedV changed policies
     */
    private void updateGuardCacheInterestRegistry(Map guardInfo, Vector removedV, Vector addedV, Vector changedV) {

        AttributeMsg currentAttrMsg;
        PolicyInformation currentPolicyInformation;
        PolicyMsg currentPolicyMsg;

        // look up the lists of interest, which may be null.  If they are null, create empty ones and store them
        // so that they can be updated in place.
        List currentGuardClassRangesOfInterest = (List) guardInfo.get("Guarded_Class_Ranges_Of_Interest");
        if (currentGuardClassRangesOfInterest == null) {
            currentGuardClassRangesOfInterest = new ArrayList();
            guardInfo.put("Guarded_Class_Ranges_Of_Interest", currentGuardClassRangesOfInterest);
        }

        List currentGuardActionSubclassesOfInterest = (List) guardInfo.get("Guarded_Action_Subclasses_Of_Interest");
        if (currentGuardActionSubclassesOfInterest == null) {
            currentGuardActionSubclassesOfInterest = new ArrayList();
            guardInfo.put("Guarded_Action_Subclasses_Of_Interest", currentGuardActionSubclassesOfInterest);
        }

        // for each removed policy,
        // extract the classes of interest from its policy information
        // and remove them from the classes of interest in the guard's cache
        for (Iterator removedVIT = removedV.iterator(); removedVIT.hasNext();) {
            currentPolicyMsg = (PolicyMsg) (removedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                // Only the first POLICY_INFORMATION attribute of a policy is read.
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    // remove the class ranges of interest that this policy had
                    currentGuardClassRangesOfInterest.removeAll(currentPolicyInformation.getClassRangesOfInterest());
                    currentGuardActionSubclassesOfInterest.removeAll(currentPolicyInformation.getActionSubclassesOfInterest());

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current removed policy

        // for each added policy,
        // extract the classes of interest from its policy information
        // and add them to the classes of interest in the guard's cache
        for (Iterator addedVIT = addedV.iterator(); addedVIT.hasNext();) {
            currentPolicyMsg = (PolicyMsg) (addedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    // add to the guard ranges of interest any new classes
                    List addedClassRangesOfInterest = currentPolicyInformation.getClassRangesOfInterest();
                    for (Iterator addedClassRangesOfInterestIT = addedClassRangesOfInterest.iterator(); addedClassRangesOfInterestIT.hasNext();) {
                        String currentClass = (String) (addedClassRangesOfInterestIT.next());
                        if (!currentGuardClassRangesOfInterest.contains(currentClass))
                            currentGuardClassRangesOfInterest.add(currentClass);
                    }

                    List addedActionSubclassesOfInterest = currentPolicyInformation.getActionSubclassesOfInterest();
                    for (Iterator addedActionSubclassesOfInterestIT = addedActionSubclassesOfInterest.iterator(); addedActionSubclassesOfInterestIT.hasNext();) {
                        String currentClass = (String) (addedActionSubclassesOfInterestIT.next());
                        if (!currentGuardActionSubclassesOfInterest.contains(currentClass))
                            currentGuardActionSubclassesOfInterest.add(currentClass);
                    }

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current added policy

        // for each changed policy,
        // extract the classes of interest from its policy information
        // and add them to the classes of interest in the guard's cache
        for (Iterator changedVIT = changedV.iterator(); changedVIT.hasNext();) {
            // Changed policies only add classes; classes named by their old versions stay in the
            // lists.
            currentPolicyMsg = (PolicyMsg) (changedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    List changedClassRangesOfInterest = currentPolicyInformation.getClassRangesOfInterest();
                    for (Iterator changedClassRangesOfInterestIT = changedClassRangesOfInterest.iterator(); changedClassRangesOfInterestIT.hasNext();) {
                        String currentClass = (String) (changedClassRangesOfInterestIT.next());
                        if (!currentGuardClassRangesOfInterest.contains(currentClass))
                            currentGuardClassRangesOfInterest.add(currentClass);
                    }

                    List changedActionSubclassesOfInterest = currentPolicyInformation.getActionSubclassesOfInterest();
                    for (Iterator changedActionSubclassesOfInterestIT = changedActionSubclassesOfInterest.iterator(); changedActionSubclassesOfInterestIT.hasNext();) {
                        String currentClass = (String) (changedActionSubclassesOfInterestIT.next());
                        if (!currentGuardActionSubclassesOfInterest.contains(currentClass))
                            currentGuardActionSubclassesOfInterest.add(currentClass);
                    }

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current changed policy

        // at this point, a guard's interest in various classes and subclasses has been updated
        // to reflect new and removed policies that have just been distributed
    }

    /**
     * This method will update the instance in guards caches listing for all guards
     */
    private void updateInstancesInGuardsCache(AgentDescription desc) {

        // Finds the OWL classes of an entity just registered or removed and, for each guard whose
        // class ranges of interest include one of them, forwards an updateInstanceOfClass request
        // with the class and its current instance set. Failures in the query or the forwarding are
        // ignored.
        String entityID = null;

        if (desc instanceof KAoSEntityDescription) {
            KAoSEntityDescription kaosDesc = (KAoSEntityDescription) desc;
            entityID = kaosDesc.getEntityNameAsString();
        } else if (desc instanceof DomainDescription) {
            DomainDescription domainDesc = (DomainDescription) desc;
            entityID = domainDesc.getDomainName();
        }

        if (entityID != null) {
            Set entityIDClasses = new HashSet();

            // first, get all of this instance's Class values
            try {
                // The query binds val to each rdf:type of the entity that is itself of type OWL
                // class; for an entity whose only class is C this yields {C}.
                String myQuery = "(and (http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + entityID + " ?val) " + "(" + "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" + " ?val " + OWLConcepts.OntologyClass() + "))";
                entityIDClasses = askQuery("val", myQuery);
                if (_logger.isEnabledFor(4))
                    printDebugString(".register: all Ont types of the individual - " + entityIDClasses, 4);
            } catch (Exception e) {
                // if this fails, we may never know it since we're not checking up on the Set

            }

            // then for each guard that has some of this entity's classes as a class of interest, send an update with the new set of current instances
            for (Iterator guardsIT = this._tableRepository.getAllGuardsInDirectory().iterator(); guardsIT.hasNext();) {
                // Guards come from the table repository's list, and their interest lists from
                // their guard info.
                Map currentGuardInfo = this.getGuardInfo(((KAoSEntityDescription) guardsIT.next()).getEntityNameAsString());
                List currentGuardClassRangesOfInterest = (List) currentGuardInfo.get("Guarded_Class_Ranges_Of_Interest");
                // A guard whose interests were never recorded has no list and is skipped.
                if (currentGuardClassRangesOfInterest != null) {
                    for (Iterator entityIDClassesIT = entityIDClasses.iterator(); entityIDClassesIT.hasNext();) {
                        String currentEntityClass = (String) (entityIDClassesIT.next());

                        if (currentGuardClassRangesOfInterest.contains(currentEntityClass)) {
                            // update the current guard with this class and its new list of instances
                            try {
                                // updateInstanceOfClass (Vector(*ont*class, set of instances))
                                Vector args = new Vector(2);
                                // Arguments: the class, then its instance set as read now, after
                                // the registration change.
                                args.addElement(currentEntityClass);
                                args.addElement(getInstancesOf(currentEntityClass));

                                MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("updateInstanceOfClass", args);
                                forwardRequestTo(requestMsg, (KAoSEntityDescription) currentGuardInfo.get("My_Description"));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    // helper method that distributes the policy updates to the guards in the domain
    protected void distributePolicyUpdate(List addedPolicies, List changedPolicies, List removedPolicies, boolean setPolicies) {
        
        if (_logger.isEnabledFor(5)) {
            _logger.logMessage("Exercising distributePolicyUpdate", 5);
        }
        // these maps let us quickly identify which policies the guard deals with.
        HashSet allGuardIds = new HashSet();
        Hashtable addedTable = new Hashtable();
        Iterator it = addedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);

            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Examining policy message " + policy.getName(), 5);
                _logger.logMessage("Retrieved the following guards: ", 5);
                Iterator guardIdsIt = guardIds.iterator();
                while (guardIdsIt.hasNext()) {
                    Object guardId = guardIdsIt.next();
                    _logger.logMessage("Guard = " + guardId, 5);
                    _logger.logMessage("Classname = " + guardId.getClass().getName(), 5);
                }
            }


            allGuardIds.addAll(guardIds);
            // The tables are keyed by copies made by PolicyMsgFactory, and those copies are what
            // the guards receive.
            addedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        Hashtable changedTable = new Hashtable();
        it = changedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);
            allGuardIds.addAll(guardIds);
            changedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        Hashtable removedTable = new Hashtable();
        it = removedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);
            allGuardIds.addAll(guardIds);
            removedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        // build a list of all relevant policies for a guard from table and pass in to guard.
        it = allGuardIds.iterator();
        while (it.hasNext()) {
            String guardId = (String) it.next();

            Vector addedV = new Vector();
            Iterator it2 = addedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) addedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    addedV.add(policy);
                }
            }

            Vector changedV = new Vector();
            it2 = changedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) changedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    changedV.add(policy);
                }
            }

            Vector removedV = new Vector();
            it2 = removedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) removedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    removedV.add(policy);
                }
            }

            // look up the guard information by the guardId, which gives us the guard description that refers to where to send messages to the guard.
            Map guardInfo = getGuardInfo(guardId);
            if (guardInfo == null) {
                // the guard is no longer known, so it is skipped
                _logger.logMessage("distributePolicyUpdate: no guard info found for guard id " + guardId + ", skipping guard", 2);
                continue;
            }

            // before anything is sent off to the guard, we update the guard's own knowledge of what classes it's interested in (both CLASS and ACTION)
            updateGuardCacheInterestRegistry(guardInfo, removedV, addedV, changedV);

            // got the guard details, send set of policies that are set, changed, and/or removed off to guard.            
            KAoSEntityDescription guardDescrip = (KAoSEntityDescription) guardInfo.get("My_Description");
            Vector guardLocators = new Vector();
            Locator[] locators = guardDescrip.getLocators();
            for (int i = 0; i < locators.length; ++i) {
                guardLocators.addElement(locators[i]);
            }

            // A guard with no locators is skipped; sendPolicyUpdate itself skips a guard whose
            // three lists are empty.
            if (!(guardLocators.isEmpty())) {
                sendPolicyUpdate(guardLocators, addedV, changedV, removedV, setPolicies, guardId);
            } // end if guards have locators to send policy messages to       
        }
    }// end policy distribution method


    /**
     * Sends one update to each locator of a guard. With setPolicies the request is setPolicies
     * carrying only addedPolicies, so changed and removed lists are not sent; otherwise it is
     * updatePolicies with all three lists. With certificates on, the request is signed into a
     * PolicyCertificate per locator.
     */
    protected void sendPolicyUpdate(List locators,
				    List addedPolicies, 
				    List changedPolicies,
				    List removedPolicies,
				    boolean setPolicies,
                                    String guardGUID) {
      // Start time for the duration logged after each send.
      long startTime = System.currentTimeMillis();
      
      // don't bother sending an empty update
      if ( (addedPolicies.isEmpty()) && (changedPolicies.isEmpty()) && 
	   (removedPolicies.isEmpty()) ) return;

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
          if (_usePolCert) {
            polCert = getPolicyCert(locator,requestMsg,guardGUID);
            // A certificate that cannot be made stops the whole update, including locators not yet
            // tried.
            if (polCert==null) {
              printDebugString(".sendPolicyUpdate:  unable to generate PolicyCertificate, the following updates cannot be sent: \n"+requestMsg,2);
              return;
            }
	    else
	      outgoingMessage = MsgUtils.wrapMsg(_locator,locator,polCert);
          }
          else 
	    outgoingMessage = MsgUtils.wrapMsg(_locator, locator ,requestMsg);
   
	  // Send failures on one locator are logged and the next locator is still tried.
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
	    // A message that cannot be built also ends the update for the remaining locators.
	    return;
	  }
	} catch (Exception xcp) {
	  _logger.logMessage("Error sending policy update", xcp, 2); 
	}
      }
    }
    
    /**
     * True when the policy has an attribute named ONTOLOGY_CONTENT; the scan stops at the first
     * one. The argument must be a PolicyMsg.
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

    /**
     * Stores one policy in the repository matching its kind and rethrows any harmonization
     * afterwards. An ontology policy is ignored while _useJTP is false, and distribution here
     * consists of a log message; guards are not contacted.
     */
    private void addPolicy(Msg policy, boolean distribute)
	throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException {
      
        PolicyMsg policyMsg = (PolicyMsg) policy;
        boolean originalIsInForce = policyMsg.isInForce();
        PoliciesHarmonizedException phe = null;

	printDebugString(".addPolicy: adding policy "+policy,4);
	
        // Check if policy is "ONTOLOGY_CONTENT"-based or not
        if ( testOntologyPolicy(policy) ) {
            if(_useJTP==false) return; //policy is ignored if JTP is disabled
	    try {
		_ontologyRepository.addPolicy(policy);
	    } catch (PoliciesHarmonizedException xcp) {
		phe = xcp;
	    }
	} else {
            _tableRepository.addPolicy(policy);
        } 
       if(distribute && originalIsInForce) {
	   printDebugString(".addPolicy: distributing policy "+policy,4);
       }
       if (phe != null) {
	   throw phe;
       }
    }

    /**
     * The String and URL overloads both go through callWorkflowChecker, whose reflective lookup
     * uses the argument's class, so the checker needs an analyzeWorkflow method taking that exact
     * type.
     */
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

        /**
         * Locator the events are sent to; equals compares it.
         */
        private Locator _remoteLocator;
        
        public RemoteDirectoryEventListener(Locator remoteLocator) {
            super();
            _remoteLocator = remoteLocator;
        }
        
        /**
         * On a receiving directory of this class, receiveMessage hands the DirectoryEventMsg to
         * handleDirectoryEvent. Send failures are printed and dropped.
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

        /**
         * Accepts all events.
         */
        public boolean isListeningForEvent(DirectoryEvent event) {
            return true;
        }
        /**
         * Equality by locator is what lets removeRemoteEventListener remove a listener using a new
         * wrapper.
         */
        public boolean equals(Object o) {
            if (o instanceof RemoteDirectoryEventListener) {
                return (((RemoteDirectoryEventListener)o)._remoteLocator).equals(_remoteLocator);
            }
            return false;
        }
    }

    /**
     * Parses the command line, sets the static transport, ontologies, domains and subscribe-to-all
     * settings, initializes a directory on the chosen transport, optionally joins the coordinator
     * and a peer, and then parks the main thread.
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
                // Flags are case-insensitive. -name without a value exits; other value flags with
                // no value are ignored.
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
                        // A comma-separated list: -ontologies a,b gives [a, b] in the static list
                        // that initConfig loads.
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
                        // Each name becomes a DefaultDomainDescription with only its name set.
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
                    // Unknown arguments are reported and skipped.
                    System.out.println("unexpected arg "+args[i]);
                }
            }
        }
        
        // Without -useJTP the ontology repository is enabled.
        if (useJTP == null) {
            useJTP = "true";
        }

        TransportSupport transport = CSIFactory.getTransportSupport();
        KAoSServiceRoot sr;
        
        // A missing or unsupported transport lists the supported names and returns without
        // starting.
        if (transportName != null && transport.isTransportSupported(transportName)) {
        
            // Static so initSpatialReasoner and initObserverManager can pass it to their
            // getInstance calls.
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
                // name is null when -name was not given, and it becomes the nickname as is.
                directory.initialize(sr, name, MsgUtils.getBoolean(useJTP), "");
                // Set after initialize, so registrations made during startup still reject
                // duplicates.
                directory.allowReregistration(allowReregistration);
                
                // Registration with the coordinator comes first because subscribeAsMirror looks
                // the peer up through it.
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

    /**
     * Needs initialize to have built _myDesc.
     */
    public String getID() {
        return _myDesc.getEntityNameAsString();
    }

    /**
     * Applies a change received from an observed directory. _updateThread marks the current thread
     * so register, deregister, modify and updatePolicies store the change without notifying
     * observers or distributing it; the field is cleared at the end.
     */
    public void update(String observableID, String updateType, Object updateCondition, Object update) throws NotificationException {
        this._updateThread = Thread.currentThread();
        _logger.logMessage("Got update: "+updateType + ", " + update,4);
        
        if (updateType.equalsIgnoreCase(KAoSConstants.REGISTRATION_UPDATE)) {
            Vector descs = new Vector();
            // A single description or a list of them, such as registerObserver's AGENT_LIST
            // answer, is accepted; anything else is logged and ignored.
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
                // Each description is tagged with the observable it came from before registering.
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
            List addedPolicies = new Vector();
            List changedPolicies = new Vector();
            List removedPolicies = new Vector();
            // A full update replaces what came from this observable before: current policies
            // tagged with its id are removed and the received ones added.
            if (update instanceof FullPolicyUpdate) {
                addedPolicies = ((FullPolicyUpdate) update)._currentPolicies;
                // policies previously forwarded by this observable
                // are removed
                for (Iterator it = getPolicies().iterator(); it.hasNext();) {
                    PolicyMsg policyMsg = (PolicyMsg) it.next();
                    try {
                        // Policies without the symbol throw SymbolNotFoundException and are kept,
                        // so local policies are not removed here.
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
            
            // Received policies are tagged with the observable's id so a later full update can
            // find them.
            setForwardedKeyForPolicies(addedPolicies,observableID);
            setForwardedKeyForPolicies(changedPolicies,observableID);
            setForwardedKeyForPolicies(removedPolicies,observableID);
            
            // Stored without notification or distribution because this thread is _updateThread.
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
            Hashtable condition = (Hashtable) updateCondition;
            // A peer directory's registration triggers a subscription to it when -subscribeToAll
            // was given.
            if (condition.get("RegistrationType").equals("Registration")) {
                KAoSAgentDescription desc = (KAoSAgentDescription) update;
                _logger.logMessage("peer DS registered: "+desc.getEntityNameAsString(), 4);
                if (_subscribeToAll) {
                    subscribeAsMirror(desc);
                }
            }
        }
        else {
            _logger.logMessage("Unable to handle update of type "+updateType,3);
        }
        // Cleared so later calls on this thread are treated as local again.
        this._updateThread =  null;
    }

    /**
     * Adds the forwardedByObservableId symbol to each policy object in place.
     */
    private void setForwardedKeyForPolicies(List policies, String observableID) {
        for (Iterator it = policies.iterator(); it.hasNext();) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            policyMsg.addSymbol("forwardedByObservableId",observableID);
        }
    }
}
