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

public class KAoSDirectoryService implements MessageListener, DirectoryService, DomainManagerEventNotifier, OntologyInterfaces, XMLRepository, DirectoryEventNotifier, KAoSObservable, KAoSObserver, GuardSynchronization {
  private Logger _logger = Logger.getLogger(this);
  public static final String LOCATOR_NAME = "KAoSDirectoryService";
  public static final String ALL_UPDATES = "allUpdates";
  private TableBasedKAoSDirectory _tableRepository;
  private OntologyBasedKAoSDirectory _ontologyRepository;
  private XMLRepository _xmlSchemasRepository;
  protected String _nickName = "NoNickname"; // the default
  protected AgentName _name;
  protected TransportSystem _transportSystem;
  protected boolean _allowReregistration = false;
  protected boolean _guarded = true;
  protected boolean _guardRegistered = false;
  private OperationWaiter _waiter = null;
  private Hashtable _forwardedRequests;
  private Hashtable _invocationTable = new Hashtable();
  private boolean _useJTP = true;
 
  private boolean _usePolCert = false;
  protected Locator _locator;
  private Vector _domainEventListeners;
  private Vector _directoryEventListeners = new Vector();
  private String _polCertHome;
  private Properties _polCertProperties;
  private String _dirTrustedKeyStorePath;
  private String _dirTrustedKeystoreType;
  private String _dirKeystorePath;
  private String _dirKeystoreType;
  private PrivateKey _directorPrivateKey;
  private X509Certificate _directoryCert;
  private String _certVersion;
  private int _validityInterval;
  private CertificateFactory certFactory;
  protected MessageReceiver _messageReceiver = null;
  private String _domainName = KAoSConstants.POLICY_DOMAIN_NAME;

  protected MessageTransportService _mts;
  
  protected Hashtable _userDescHashtable;   // <key = AgentName, value = AgentDescription>
  
  private PersistenceManager _persistMgr;

  /** A list of observers.  This table is indexed by the observerId and the values are the AgentDescriptions 
   *  of the observers.  This could be an agent of this directory, or another directory.  If it is another
   *  directory then it should only be registered as an observer for Registration events */
  protected Hashtable _observers;
  /**
   * Static, so this list is shared by every instance in the JVM. A non-null list passed to
   * initialize replaces it for all of them.
   */
  private static Vector _ontologies;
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
  private DSCoordinatorProxy _dsCoordinator;
  private DefaultKAoSAgentDescription _myDesc;
  /**
   * Static and shared, and it is the key passed to SpatialReasoner and
   * ObserverManagerImpl.getInstance.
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

  public void initLogDomainEvents() {
    // The listener is added only when a KAoSLocator is present. _locator is set by bindToMTS, so
    // this does nothing before initialize has completed.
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
   * All optional arguments are null here, so there is no entity environment, no domain, no
   * ontology list and no persisted state to restore.
   */
  public void initialize(ServiceRoot sr, String nickname, boolean useJTP, String ontologySetName) throws Exception
  {
	initialize(sr, nickname, useJTP, ontologySetName, null, null, null, null);
  }
  
  public void initialize(ServiceRoot sr, String nickname, boolean useJTP, String ontologySetName, JasBean entityEnv, DomainDescription myDomain, List ontologies, PersistenceManager persistMgr) throws Exception {
    _nickName = nickname;
    _useJTP = useJTP;
    _forwardedRequests = new Hashtable();
    _entityEnv = entityEnv;
    if (_entityEnv != null) {
       _containerId = (String) _entityEnv.get(KAoSConstants.CONTAINER);
       _name = (AgentName) _entityEnv.get(KAoSConstants.AGENT_NAME);
    }
    // A null list leaves whatever ontology list an earlier instance set.
    if (ontologies != null) {
		_ontologies = new Vector(ontologies);
	}
    _myDomain = myDomain;
    _persistMgr = persistMgr;
    initialize(sr);
  }

  /**
   * Each ontology is loaded with true for recursive loading. A failure on one item is logged and
   * the loop moves on to the next.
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
   		      register(desc);
   		   } catch (Exception xcp) {
   		   	 _logger.logMessage("Error loading domain " + desc.getDomainName(), xcp, 2);
   		   }
  		}
  	  }
  }

  private void initialize(ServiceRoot root) throws Exception
  {
    if (!(root instanceof KAoSServiceRoot)) {
      throw new Exception(" Service root not instance of KAoSServiceRoot!");
    }
    KAoSServiceRoot sr = (KAoSServiceRoot)root;
    sr.setRootType("kaos.core.service.directory.directory-service-root");
    // A name taken from the entity environment wins. The naming service is asked for a new name
    // only when none was supplied.
    if (_name == null) {
        _name = getAgentName(sr);   // set up the agent name
    }
    // Initialization is one-shot: bindToMTS below sets _locator, so calling initialize a second
    // time on the same instance always throws here.
    if (_locator != null) {
      throw new Exception("DomainManager has already obtained Locator! Initialization fails!");
    }
    
    _transportSystem = sr.getTransportSystem();
    
   if (_useJTP){
        _ontologyRepository = new OntologyBasedKAoSDirectory(this);
        // If setUp fails, the directory carries on without the ontology part: the repository is
        // nulled and _useJTP is cleared.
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
      _domainName = createMyDomain();
    }
	   String configPath = System.getProperty("directory.snaphot");
	   // The snapshot is loaded only when the system property "directory.snaphot" is set, spelled
	   // exactly so.
	   if (configPath != null) {
    	  _logger.logMessage(".initialize: Loading snapshot - " + " " + configPath, 4);
		  loadSnapshot(configPath);
	   }
    _xmlSchemasRepository = new XMLRepositoryImpl();
    // register this service as the director reference of the policy information manager
    PolicyInformationManager.setDirectorRef(this);
    initConfig();
	if (_persistMgr != null) {
      // Persisted state is replayed after initConfig, so configured ontologies and domains exist
      // before saved instances, registrations and policies refer to them. It also runs before
      // bindToMTS, so the replay happens before this service has a locator.
      restoreState();
    }
    
    // _mts must be set before bindToMTS, which binds against it.
    _mts = sr.getPreferredMessageTransportService();
    
    // binding sets up the locator
    bindToMTS();
    
    _myDesc = establishAgentDescription(sr);
    
    // The spatial reasoner is started only on the unguarded path.
    if (_guarded) {
      setupGuardedEnvironment(sr);
    } else {
      initSpatialReasoner();
    }

  }

  private void initSpatialReasoner() {
    // Any value of "global.spatial.reasoner" enables the reasoner. If it fails to start, that is
    // not fatal.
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

  private void restoreState() {
    // The persisted state must be a DirectoryServiceState. Anything else throws ClassCastException
    // out of initialize.
    DirectoryServiceState state = (DirectoryServiceState) _persistMgr.getState();
    Iterator loadedOntologiesIt = state.getLoadedOntologies().iterator();
    while (loadedOntologiesIt.hasNext()) {
      LoadedOntology loadedOntology = (LoadedOntology) loadedOntologiesIt.next();
      try {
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
    
    Vector guardDescs = new Vector();
    Vector containerDescs = new Vector();
    Vector agentDescs = new Vector();
    
    while (entityDescriptions.hasNext()) {
      AgentDescription desc = (AgentDescription) entityDescriptions.next();
      // Descriptions that are not KAoSEntityDescription are dropped without a log entry.
      if (desc instanceof KAoSEntityDescription) {
      	KAoSEntityDescription entityDescrip = (KAoSEntityDescription)desc;
      	// A null entity type throws NullPointerException here. That is outside any try, so it
      	// aborts restoreState and initialize.
      	if (entityDescrip.getEntityType().equals(KAoSConstants.GUARD)) {
      		guardDescs.addElement(entityDescrip);
      	}else if (entityDescrip.getEntityType().equals(KAoSConstants.CONTAINER)) {
      		containerDescs.addElement(entityDescrip);
      	} else {
      		agentDescs.addElement(entityDescrip);
      	}
     }
    }
    // Guards are registered first, then containers, then agents, each group in its stored order. A
    // failed registration is logged and the rest still go ahead.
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
      // Policies are rehydrated only after every registration has been attempted. A failure here
      // is logged and does not stop initialization.
      rehydratePolicies(state.getPolicies());
    } catch (Exception xcp) {
      _logger.logMessage("Error rehydrating policies:", xcp, 2);
    }
  }

  protected void subscribeAsMirror(String dsName) {
    try {
      subscribeAsMirror(_dsCoordinator.getDirectoryService(dsName));
    } catch (Exception xcp) {
      _logger.logMessage("Exception in subscribeAsMirror for DS " + dsName, xcp, 2);
    }
  }

  /**
   * This subscribes to three event types at the remote directory: registrations under the
   * AGENT_LIST condition, deregistrations, and "PolicyUpdate". If the observer manager could not
   * be created, the resulting exception is caught and logged like any other.
   */
  protected void subscribeAsMirror(KAoSAgentDescription remoteDesc) {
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
   * _myDesc is set during initialize, so this belongs after initialization.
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
   * The locator name and NAME match the "DSCoordinator" name passed to the proxy's initialize.
   */
  protected JasBean obtainCoordinatorEnv() {
    JasBeanImpl bean = new JasBeanImpl();
    bean.set("locatorName", "DSCoordinator");
    bean.set(KAoSConstants.NAME, "DSCoordinator");
    return bean;
  }
  
  protected void handleDirectoryEvent(DirectoryEvent event) {
    _logger.logMessage("handleDirectoryEvent: got event " + event, 3);
  }
  
  private void initDSCoordinator() {
    // The proxy is kept even when its initialization fails, and it is not re-initialized on later
    // calls.
    if (_dsCoordinator == null) {
      _dsCoordinator = new DSCoordinatorProxy();
      try {
        _dsCoordinator.initialize(_mts, null, _mts.newLocalLocator(obtainCoordinatorEnv()), "DSCoordinator");
      } catch (Exception xcp) {
        _logger.logMessage("Error initializing DSCoordinatorProxy", xcp, 2);
      }
    }
  }
  
  private void initObserverManager() {
  	if (_observerManager == null) {
  		try {
		    _observerManager = ObserverManagerImpl.getInstance(_transportName);
  		} catch (Exception xcp) {
  			_logger.logMessage("Error initializing ObserverManager", xcp, 2);
  		}
  	}
  }

  protected AgentName getAgentName(ServiceRoot sr) throws Exception{
    AgentNamingService ans = sr.getAgentNamingService();
    if (ans == null) {
      throw new Exception("Unable to obtain reference to AgentNamingService, DomainManager initialization fails!");
    }
    return ans.createAgentName();
  }

  protected void bindToMTS() throws Exception {
    _locator = bindToMessageTransportService(_mts);
  }

  public void setUsePolCert(boolean usePolCert) {
    _usePolCert = usePolCert;
    if (_usePolCert) {
      try {
        initPolCertVars();
      } catch (Exception xcp) {

      }
    }
  }

  private void initPolCertVars() throws Exception {
    // get path to policy cert_home directory.
    _polCertHome = System.getProperty("pcert.home");
    // Without "pcert.home" the policy certificate is switched off, and _usePolCert is reset to
    // false.
    if (_polCertHome == null) {
      printDebugString(".initPolCertVars: Please define \"pcert.home\" property to use PolicyCertificate.  This run will continue *without* PolicyCertificate!", 3);
      _usePolCert = false;
      return;
    }
    // loadProperties creates _polCertProperties, so it must run before setProperty. It ends the
    // JVM if the file cannot be read.
    loadProperties();
    _polCertProperties.setProperty("pcert.home", _polCertHome); 

    // This is the default truststore when "director.truststore" is not set: the JRE's
    // lib/security/cacerts.
    String sDefaultTksPath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"; 
    // This is the default keystore when "director.keystore" is not set: .keystore in the user's
    // home directory.
    String sDefaultKsPath = System.getProperty("user.home") + File.separator + ".keystore";

    // first set up vars to verify director cert.
    _dirTrustedKeyStorePath = getExpandedProperty("director.truststore");
    if (_dirTrustedKeyStorePath == null) {
      _dirTrustedKeyStorePath = sDefaultTksPath;
    }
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
    // The interval must be a decimal integer, for example "365" gives 365. A non-numeric value
    // throws NumberFormatException out of initPolCertVars.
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
   * Both the key and the certificate are read under the alias "director".
   */
  private void getDirectorPrivateKeyAndCert() throws Exception {
    KeyStore ks = null;
    String alias = "director";

    ks = getDirectorKeystore();

    char[] directorKeyPassword = "KEY_PASSWORD_PLACEHOLDER".toCharArray();
    try {
      _directorPrivateKey = (PrivateKey) ks.getKey(alias, directorKeyPassword);
      // The password characters are blanked on both the success path and the failure path.
      Arrays.fill(directorKeyPassword, ' ');
      directorKeyPassword = null;
    } catch (Exception e) {
      Arrays.fill(directorKeyPassword, ' ');
      directorKeyPassword = null;
      throw new Exception("Couldn't get directory's private key.");
    }

    // KeyStore.getCertificate returns null if the alias has no certificate, so _directoryCert can
    // be null here.
    _directoryCert = (X509Certificate) ks.getCertificate(alias);
  }


  
    private void loadProperties() {
        // read in properties and set up env vars.
        _polCertProperties = new Properties();
      // Make path and get InputStream to properties object in policy cert
        File propFile = new File(_polCertHome + File.separator + "conf" + File.separator + "driver.properties");
        // try-with-resources closes the stream whether or not load succeeds.
        try (FileInputStream fis = new FileInputStream(propFile)) {
            _polCertProperties.load(fis);
        } catch (Exception e) { // the properties are required; the program can't run without them.
                    _logger.logMessage("Couldn't read driver properties", e, 1);
            System.exit(1);
        }
    }

  
}
