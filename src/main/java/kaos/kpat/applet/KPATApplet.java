/*
 * Hosts a Swing applet that mirrors the domains, agents, actor classes, policies and policy sets
 * of a directory service reached through a TunnelClient, shows them in tabs, and sends local edits
 * back on commit. init builds the GUI and template factory, connects (looping on a URL dialog
 * until a TunnelClient exists), runs refresh to rebuild the shared model maps, and only then
 * initializes the tabs. Edits flow through addPolicy, changePolicy and removePolicy and their
 * policy set counterparts, which update the maps, record the change in pending added, changed and
 * removed lists, set the dirty flags that enable Commit, and notify listeners. doCommit sends the
 * pending lists from a worker, retrying after precedence conflicts the user resolves, and then
 * goes through doDiscard, which confirms if needed and calls refresh to reload everything.
 * Directory notifications arrive through update, which adds or removes agents and domains in the
 * live model.
 */
package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.TransportFailure;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.AttributeMsg;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgFactory;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SimpleLogger;
import kaos.core.util.SubjectMsg;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelActorClassList;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelAgentContainerList;
import kaos.kpat.models.ModelAgentList;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelExecEnvList;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelHostList;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.models.iModelDomain;
import kaos.kpat.models.iModelHost;
import kaos.kpat.policyTemplates.GenericDAMLPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateFactoryImpl;
import kaos.kpat.policyTemplates.editor.EditablePolicyTemplate;
import kaos.kpat.tabs.ActorClassTab;
import kaos.kpat.tabs.ConfigurationTab;
import kaos.kpat.tabs.DisclosureTab;
import kaos.kpat.tabs.DomainViewTab;
import kaos.kpat.tabs.EditPolicyTab;
import kaos.kpat.tabs.EditTemplateTab;
import kaos.kpat.tabs.GuardManagerTab;
import kaos.kpat.tabs.OntologyQueryTab;
import kaos.kpat.tabs.OntologyViewTab;
import kaos.kpat.tabs.PoliciesTab;
import kaos.kpat.tabs.TabPanel;
import kaos.kpat.tabs.TemplatesTab;
import kaos.kpat.tunnel.TunnelClient;
import kaos.kpat.util.ErrorDialog;
import kaos.kpat.util.ModelUtils;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.enforcement.test.CheckPermissionPanel;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/**
 * A GUI for configuring/monitoring running domains.
 * The servlet URL to connect to is taken from the first argument passed to setArgs.
 */
public class KPATApplet extends JApplet implements CheckPermissionPanel.PolicyViewer, KAoSObserver {
    // Some useful constants
    public static final Color TREE_VIEW_TABS_COLOR = new Color(249,202,252);
    public static final Color POLICY_TABS_COLOR = new Color(204, 255, 204);
    public static final Color ONTOLOGY_TABS_COLOR = new Color(255, 255, 191);

    /**
     * Passed to SimpleLogger.setLevel in init; messages in this class use levels 2 for errors up
     * to 5 for detailed tracing.
     */
    public static final int LOG_LEVEL = 5;

    // Debugging and logging support
    private Logger _logger = Logger.getLogger(KPATApplet.class);

    // Connectivity support
    private TunnelClient _tunnelClient;
    /**
     * Set in init from the first setArgs element and later replaced by the text the connection
     * dialog returns; with no arguments it stays null and that null is what TunnelClient first
     * receives.
     */
    private String _servletURL = null;

    // State needed by policy viewer
    private JTabbedPane _tabbedPane;
    /**
     * Created on the first newDomainTree call and shared by every domain JTree returned; it is
     * registered as a domain listener, so refresh and directory updates reach all of those trees.
     */
    private DomainTreeModel _domainTreeModel;
    /**
     * Created on the first newActorClassTree call and registered as an ontology listener; refresh
     * and addActorClass push actor classes into it only after it exists.
     */
    private ActorClassTreeModel _actorClassTreeModel;

    // UI state
    private JFrame _frame = null;
    /**
     * init reads _args.length, so setArgs must be called before init runs.
     */
    private String[] _args = null;
    /**
     * Only assigned at its declaration, so debugMessage logs nothing as this class stands.
     */
    private boolean _debug = false;
    
    // A bounding box to specify the initial window size
    private static int INITIAL_WINDOW_WIDTH = 1000;
    private static int INITIAL_WINDOW_HEIGHT = 750;

    // Symbolic names
    public static final String SYMBOL_POLICY_SOURCE = "PolicySource";
    public static final String SYMBOL_POLICY_SOURCE_KPAT = "KPAT";
    /**
     * Key under which addSubdomainsToDomainStructure stores a Hashtable from subdomain name to
     * that subdomain's structure map, nested to any depth.
     */
    public static final String SUBDOMAINS = "Subdomains";
    /**
     * Key under which refresh and addSubdomainsToDomainStructure store the description fetched
     * from the tunnel client for each domain.
     */
    public static final String DOMAIN_DESC = "DomainDescription";

    // Policy reification related stuff.
    private HashMap _policyToObjectMap = new HashMap();
    /**
     * Policy ID to ModelPolicy; the working copy of every policy, including edits not yet
     * committed.
     */
    private HashMap _policies = new HashMap();
    /**
     * Policy set ID (getSetId) to ModelPolicySet; rebuilt from the tunnel client by refresh.
     */
    private HashMap _policySets = new HashMap();
    /**
     * Agent GUID (the entity name from its description) to ModelAgent, filled by ModelUtils during
     * refresh and by addModelObject on registration updates.
     */
    private HashMap _agents = new HashMap();
    /**
     * Domain name to ModelDomain; addModelObject records subdomains here as well as roots.
     */
    private HashMap _domains = new HashMap();
    /**
     * Only domains without a parent; this is the list DomainTreeModel is built on and that domain
     * listeners receive on refresh.
     */
    private ModelDomainList _rootDomains = new ModelDomainList();
    private ModelActorClassList _actorClasses = new ModelActorClassList();
    /**
     * Listener sets are HashSets, so a listener registered twice is notified once and the
     * notification order is not fixed.
     */
    private HashSet _policyListeners = new HashSet();
    private HashSet _domainListeners = new HashSet();
    private HashSet _policySetListeners = new HashSet();
    private HashSet _ontologyListeners = new HashSet();
    /**
     * Pending policy changes since the last commit or refresh; doCommit sends them through
     * updatePolicies and clears them, while refresh clears them without sending.
     */
    private ModelPolicyList _addedPolicies = new ModelPolicyList();
    private ModelPolicyList _removedPolicies = new ModelPolicyList();
    private ModelPolicyList _changedPolicies = new ModelPolicyList();
    /**
     * Policy set counterparts of the pending lists, sent by doPolicySetCommit in the order
     * removed, changed, added.
     */
    private Vector _addedPolicySets = new Vector();
    private Vector _changedPolicySets = new Vector();
    private Vector _removedPolicySets = new Vector();

    // Support for tab/policy/policyset dirty bits
    private boolean _policiesDirty;
    /**
     * Together with _policiesDirty this decides through setIsDirty whether the Commit button is
     * enabled.
     */
    private boolean _policySetsDirty;
    /**
     * Selector values for setIsDirty; only their difference matters, and any other value changes
     * neither flag but still recomputes the button state.
     */
    private static final int POLICIES_DIRTY = 1;
    private static final int POLICY_SETS_DIRTY = 3;

    // File system options
    public static final String TEMPLATE_FOLDER = ".";
    /**
     * initTemplates loads every file in TEMPLATE_FOLDER whose name ends with this extension as one
     * serialized PolicyTemplate.
     */
    public static final String TEMPLATE_EXTENSION = ".template";
    /**
     * Last used file paths, static and so shared by all instances; each file chooser opens there
     * and the path is then replaced by the file the user picked.
     */
    protected static String _policyPath = ".";        
    protected static String _policySetPath = ".";        
    protected static String _configPath = ".";        

    // Templates
    private PolicyTemplateFactoryImpl _templateFactory;

    // commit swing support
    private JButton _commitBtn;
    private JButton _refreshBtn;

    private JPanel _commitPanel;
    /**
     * Reused field: doCommit and refresh each put a new monitor here, and TimerListener drives
     * whichever monitor is current when it fires.
     */
    private ProgressMonitor _progressMonitor;
    private Timer _timer;

    /**
     * Every TabPanel added through addTab, including edit tabs opened later; initializeTabs
     * initializes only those present when it runs.
     */
    private HashSet _tabs = new HashSet();
    /**
     * The tab selected just before the latest addTab with setSelected true; removeTab switches
     * back to it.
     */
    private Component _oldSelectedTab;

    // Keys which will be HIDDEN from user display
    private static Vector _hiddenKeysV;

    // If we're editing the existing policies, use this to keep track of which ones
    private Vector _editingExistingPolicies;
    private SortableTreeNode _editingExistingPolicySetNode;

    /**
     * Only the first element is used, as the servlet URL.
     */
    public void setArgs(String[] args) {
	_args = args;
    }

    //
    //  Applet initialization method.
    //--------------------------------------------------//
    public void init() {
	// set-up logging
	getAppletFrame();
	// getAppletFrame has just cached the top-level container in _frame, which every dialog below
	// uses as its owner.
	SimpleLogger.setLevel(LOG_LEVEL);

	debugMessage("KPATApplet.init()...");

	// Order matters: setIsDirty inside refresh needs _commitBtn from buildGUI, connect needs the
	// URL, and tabs are initialized only after connect has produced _tunnelClient and refresh has
	// filled the model.
	buildGUI();
	initTemplates();

	// ensure that we know which URL to connect to
	if (_args.length > 0)
	    _servletURL = _args[0];
	_logger.logMessage("Init params: ", 4);
	_logger.logMessage("servlet URL: " + _servletURL, 4);
	// Returns only once a TunnelClient exists; if the user cancels the retry dialog the process
	// exits.
	connect();
	refresh();
	initializeTabs();
    }

    /**
     * Initialize the PolicyTemplates
     */
    private void initTemplates() {
	// The generic template is always registered first; classes listed in templates.ini and
	// serialized .template files follow.
	_templateFactory = new PolicyTemplateFactoryImpl();
	_templateFactory.addTemplate(new GenericDAMLPolicyTemplate());
	// Relative path, resolved against the process working directory; one fully qualified class
	// name per line, blank lines skipped.
	File file = new File("templates.ini");
	try {
	    BufferedReader reader = new BufferedReader(new FileReader(file));
	    try {
		String templateClassName = reader.readLine();
		// Trimming applies to this first line; each later line, read at the bottom of the loop,
		// goes to Class.forName as read.
		if (templateClassName != null)
		    templateClassName = templateClassName.trim();
		while (templateClassName != null) {
		    if (templateClassName.length() > 0) {
			try {
			    // Each listed class needs a public no-argument constructor and must implement
			    // PolicyTemplate; any failure is logged and that line skipped, so one bad entry
			    // does not stop the rest.
			    Class templateClass = Class.forName(templateClassName);
			    PolicyTemplate template = (PolicyTemplate)templateClass.newInstance();
			    _templateFactory.addTemplate(template);
			} catch (Exception xcp) {
			    _logger.logMessage("Unable to instantiate policy template for class " + templateClassName,
			    		       2);
			    xcp.printStackTrace();
			}
		    }
		    templateClassName = reader.readLine();
		}
	    } catch (IOException ioXcp) {
		_logger.logMessage("Error reading file templates.ini",
				   2);
		ioXcp.printStackTrace();
	    }
	} catch (FileNotFoundException fnfe) {
	    // A missing file is logged at level 4 only; the directory scan below still runs.
	    _logger.logMessage("templates.ini not found, no custom policy templates will be available",
			       4);
	}

	// find all the .template files
	try {
	    File templateDir = new File(TEMPLATE_FOLDER);
	    // Any failure while listing the folder is caught by the outer handler and logged, keeping
	    // the templates registered so far.
	    File[] files = templateDir.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    return name.endsWith(TEMPLATE_EXTENSION);
		}
	    });
	    _logger.logMessage("Found " + files.length + " saved templates",
			       4);
	    for (int i = 0; i < files.length; i++) {
		try {
		    // Each file must hold exactly one serialized PolicyTemplate; a file that fails to read
		    // or cast is logged and skipped.
		    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(files[i]));
		    PolicyTemplate template = (PolicyTemplate) ois.readObject();
		    _templateFactory.addTemplate(template);
		    ois.close();
		} catch (Exception xcp) {
		    _logger.logMessage("Error loading saved policy template " + files[i].getName(),
				       xcp,
				       2);
		}
	    }
	} catch (Exception xcp) {
	    _logger.logMessage("Error getting contents of saved policy template directory",
			       xcp,
			       2);
	}
    }


    //
    //  Initialize network connection.
    //--------------------------------------------------//
    private void connect() {
    	// try to authenticate
    	try {
    		// Loaded by name so the applet still runs without that security library; a
    		// ClassNotFoundException just turns authentication off.
    		Class secProvClass = Class.forName("org.cougaar.core.security.provider.SecurityServiceProvider");
    		Constructor secProvConst = secProvClass.getConstructor(null);
    		Object secProv = secProvConst.newInstance(null);
    		
    		Class userAuthClass = Class.forName("org.cougaar.core.security.userauth.UserAuthenticatorImpl");
    		Constructor userAuthConst = userAuthClass.getConstructor(new Class[]{String.class});
    		Object userAuth = userAuthConst.newInstance(new Object[]{""});   
    		
    		// init has to run before authenticateUser; both are looked up by name, so a changed
    		// signature shows up only at runtime as NoSuchMethodException, which reaches
    		// showException.
    		Method userAuthInit = userAuthClass.getMethod("init", new Class[]{secProvClass});
    		userAuthInit.invoke(userAuth, new Object[]{secProv});
    		
    		Method userAuthAuthenticate = userAuthClass.getMethod("authenticateUser", null);
    		userAuthAuthenticate.invoke(userAuth, null);
    	} catch (Exception e) {
    		// Only a missing class is treated as expected; any other reflective failure is shown
    		// to the user, but the connection attempt below still goes ahead.
    		if (e instanceof ClassNotFoundException) {
    			_logger.logMessage("User authentication disabled", 4);    			
    		} else {
    			showException("Error Class not found", e);	
    		}
    	} catch (Throwable t) {
    		// Errors such as NoClassDefFoundError, thrown when a class those classes depend on is
    		// missing, are not Exceptions and end up here.
    		t.printStackTrace();
    		_logger.logMessage("User authentication disabled, needed class cannot be found!", 4);    			
    	}
	// Retries until a TunnelClient is built: each IOException is shown, then the user is asked for
	// a new URL, and Cancel ends the process with exit status 1.
	while (_tunnelClient == null) {
	    try {
		_tunnelClient = new TunnelClient(_servletURL);
		// Registering as observer routes registration, deregistration and ontology notifications
		// to update.
		_tunnelClient.addObserver(this);
	    } catch (java.io.IOException e) {
		showException("Error Connecting to Servlet", e);

		// Launch the dialog box to get the servlet URL
		StartConnectionDialog connDlg = new StartConnectionDialog(_servletURL);
		connDlg.setVisible(true);
		if (connDlg.okBtnPressed()) 
		    _servletURL = connDlg.getServletURL().trim();
		else
		    System.exit(1);
	    }
	} //while
    }

    /**
     * Gives every tab in _tabs this applet and the connected tunnel client; HashSet iteration
     * means tabs are initialized in no fixed order.
     */
    private void initializeTabs() {
	Iterator it = _tabs.iterator();
	while (it.hasNext()) {
	    TabPanel tab = (TabPanel) it.next();
	    tab.initialize(this, _tunnelClient);
	}
    }

    public String getCurrentServletURL() {
	return _servletURL;
    }

    /**
     * Every returned tree shares one DomainTreeModel, so later refreshes reach all of them; each
     * call still makes a new JTree with its own renderer and expansion listener.
     */
    public JTree newDomainTree() {
	if (_domainTreeModel == null) {
	    _domainTreeModel = new DomainTreeModel(_rootDomains);
	    addDomainListener(_domainTreeModel);
	}
	JTree tree = new JTree(_domainTreeModel);
	tree.setCellRenderer(new TreeCellRenderer());
	tree.addTreeExpansionListener(new DomainTreeExpansionListener());
	return tree;
    }

    /**
     * Auto-expands chains of single children: expanding a node with exactly one child expands that
     * child, which fires this listener again, so a chain A to B to C with one child each opens
     * fully in one click.
     */
    public static class DomainTreeExpansionListener implements TreeExpansionListener {
	public void treeExpanded(TreeExpansionEvent event) {
	    // Assumes the model's nodes are SortableTreeNode; other node types fail this cast.
	    SortableTreeNode node = (SortableTreeNode) event.getPath().getLastPathComponent();
	    if (node.getChildCount() == 1) {
	        JTree t = (JTree) event.getSource();
		t.expandPath(event.getPath().pathByAddingChild(node.getChildAt(0)));
	    }
	}

	public void treeCollapsed(TreeExpansionEvent event) {
	}

    }

    /**
     * Shares one ActorClassTreeModel across trees like newDomainTree; the first call also seeds it
     * with the current _actorClasses, because refresh skips the push while the model does not
     * exist.
     */
    public JTree newActorClassTree() {
	if (_actorClassTreeModel == null) {
	    _actorClassTreeModel = new ActorClassTreeModel();
	    addOntologyListener(_actorClassTreeModel);
	    //update the actor class tree with initial actor classes
	    _actorClassTreeModel.setActorClasses(_actorClasses);
	}
	JTree tree = new JTree(_actorClassTreeModel);
	tree.setCellRenderer(new ActorClassTreeCellRenderer());
	return tree;
    }

    /**
     * Sets up the GUI.  
     */
    private void buildGUI() {
	// Set display to BorderLayout.
        getContentPane().setLayout(new BorderLayout(0, 0));

        // create a tabbedpanel to hold tabs
        _tabbedPane = new JTabbedPane();

        // Add the Commit Panel to the bottom
	_commitPanel = buildCommitPanel(); 
	    
	// Add initial tabs
	addTab(new DomainViewTab(), false);
	// All tabs are added unselected, so the first one added, DomainViewTab, stays in front; each
	// is also recorded in _tabs for initializeTabs.
	addTab(new ActorClassTab(), false);
	addTab(new PoliciesTab(), false);
	addTab(new TemplatesTab(), false);
	addTab(new OntologyViewTab(), false);
	addTab(new ConfigurationTab(), false);
	addTab(new DisclosureTab(), false);
	addTab(new OntologyQueryTab(), false);
	addTab(new GuardManagerTab(), false);

	// show the tabbed pane
	getContentPane().add(_tabbedPane, BorderLayout.CENTER);
	
	// show the button panel
	getContentPane().add(_commitPanel, BorderLayout.SOUTH);

	// Set the preferred size of the window.
	setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
    }

    /**
     * Registers the tab in _tabs and the tabbed pane under the tab's name; with setSelected the
     * current selection is saved first so removeTab(tab, true) can return to it.
     */
    public void addTab(TabPanel tab, boolean setSelected) {
	_tabs.add(tab);
	_tabbedPane.addTab(tab.getName(), tab.getDisplayComponent());
	if (setSelected) {
	    // Only one level is remembered: opening edit tab A and then B saves A, so closing B
	    // returns to A, and closing A afterwards also tries to select A.
	    _oldSelectedTab = _tabbedPane.getSelectedComponent();
	    _tabbedPane.setSelectedComponent(tab.getDisplayComponent());
	}
    }

    /**
     * With setSelected, switches back to the saved tab only if one was ever saved; otherwise
     * JTabbedPane picks the new selection.
     */
    public void removeTab(TabPanel tab, boolean setSelected) {
	_tabs.remove(tab);
	_tabbedPane.remove(tab.getDisplayComponent());
	if (setSelected && _oldSelectedTab != null) {
	    _tabbedPane.setSelectedComponent(_oldSelectedTab);
	}
    }

    /**
     * Rebuilds the policy's control action class from its ontology models and prints it to the log
     * at level 5; the first attribute must hold an OntologyPolicyContainer, and a different
     * attribute name is only logged before the cast.
     */
    private void showControls(PolicyMsg policy)
    {
	AttributeMsg attrib = (AttributeMsg) policy.getAttributes().firstElement();
	if (! attrib.getName().equals("ONTOLOGY_CONTENT")) {
		_logger.logMessage("First attribute of policy is not ONTOLOGY_CONTENT", 4);
	}
	OntologyPolicyContainer damlPolicy = (OntologyPolicyContainer) attrib.getValue();
	KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
	damlPolicyBuilder.readPolicyFromModel(damlPolicy.getPolicyModel());
	damlPolicyBuilder.readControlActionFromModel(damlPolicy.getControlActionModel(),
						     damlPolicy.getControlsClassName());
	KAoSClassBuilderImpl controls = damlPolicyBuilder.getControlsActionClass();
	controls.showClass(_logger, 5);
    }

    /**
     * Adds a new policy to the model object (actor class, agent or domain) that its
     * scope and subject name; logs a warning if no such model object is found.
     */
    private void addPolicyToModelObject(ModelPolicy newPolicy)
    {
	// Subject and scope come from the policy itself; the scope decides which collection the
	// subject is looked up in.
	String subject = newPolicy.getSubjectID();
	String scope = newPolicy.getScope();

	// Scopes are compared exactly: "Actor Class" searches _actorClasses by name, "Agent" looks up
	// _agents by GUID, "Domain" looks up _domains by name, and any other scope attaches the policy
	// nowhere and logs nothing.
	if (scope.equals("Actor Class")) {
	    // Linear search where the first actor class with a matching name wins; the
	    // _policyToObjectMap entry lets later removal skip this search.
	    Iterator it = _actorClasses.iterator();
	    boolean foundIt = false;
	    while (it.hasNext()) {
		ModelActorClass modelActor = (ModelActorClass) it.next();
		if (modelActor.getName().equals(subject)) {
		    modelActor.getPolicies().add(newPolicy);
		    _policyToObjectMap.put(newPolicy, modelActor); 
		    foundIt = true;
		    break;
		}
	    }
	    if (! foundIt) 
		_logger.logMessage("Could not find model actor class to add policy to for subject " + subject,
				   2);
	} else if (scope.equals("Agent")) {
	    ModelAgent agent = (ModelAgent)_agents.get(subject);
	    if (agent != null) {
		agent.getPolicies().add(newPolicy);
		_policyToObjectMap.put(newPolicy, agent);
	    } else {
		_logger.logMessage("Could not find model agent to add policy to for subject " + subject,
				   2);
	    }
	} else if (scope.equals("Domain")) {
	    ModelDomain domain = (ModelDomain)_domains.get(subject);
	    if (domain != null) {
		domain.getPolicies().add(newPolicy);
		_policyToObjectMap.put(newPolicy, domain);
	    } else {
		_logger.logMessage("Could not find model domain to add policy to for subject " + subject,
				   2);
	    }
	}
    }


    /**
     * Support for removing a ModelPolicy from one of the higher level objects (ModelAgent, ModelDomain, etc.)
     *
     */
    private void removePolicyFromModelObject(ModelPolicy mp) {
	// Removing the map entry both finds the owner and forgets the link; a policy whose scope
	// matched nothing when it was added has no entry and is only logged.
	ModelObject obj = (ModelObject) _policyToObjectMap.remove(mp);
	if (obj != null) {
	    ModelPolicyList mpl = obj.getPolicies();		  
            mpl.remove(mp);
        } else {
	    _logger.logMessage("removePolicyFromModelObject : no model object found for policy " + mp.getID(), 5);
        }
    }


    /**
     * Fired once a second by _timer during doCommit; as real progress is unknown it cycles the
     * bar, and a user cancel only closes the monitor and stops the timer while the commit carries
     * on.
     */
    class TimerListener implements ActionListener {
	private int i = 0;
	public void actionPerformed(ActionEvent evt) {
	    if (_progressMonitor.isCanceled()) {
		_progressMonitor.close();
		_timer.stop();
	    } else {
		_progressMonitor.setProgress(i);
		// Trace: at i = 98 the bar shows 98 and i becomes 99; the next tick shows 99 and wraps i
		// to 0; the one after shows 0.
		if (i < 99) i++;
		else i = 0;
	    }
	}
    }

    /**
     * Lets the user point the applet at another servlet: Cancel keeps the current connection, OK
     * builds a new TunnelClient and reloads everything through refresh, which drops uncommitted
     * changes without doDiscard's confirmation.
     */
    public void startConnectionToDS() {
	StartConnectionDialog connDlg = new StartConnectionDialog(_servletURL);
	connDlg.setVisible(true);
	if (connDlg.okBtnPressed()) 
	    _servletURL = connDlg.getServletURL().trim();
	else {
	    connDlg.setVisible(false);
	    return;
	}
        
	try {
	    _tunnelClient = new TunnelClient(_servletURL);
	    // The new client replaces the old one here, but the tabs were handed a client in
	    // initializeTabs and are not initialized again. If the connection fails, the catch only
	    // asks for a URL and stores it without connecting again, and Cancel there exits the
	    // process.
	    _tunnelClient.addObserver(this);
	    refresh();
	} catch (Exception e) {
	    showException("Error connecting to servlet", e);

	    // Launch the dialog box to get the servlet URL
	    connDlg = new StartConnectionDialog(_servletURL);
	    connDlg.setVisible(true);
	    if (connDlg.okBtnPressed()) 
		_servletURL = connDlg.getServletURL().trim();
	    else
		System.exit(1);
	}
    }

    /** Utility method to return an array of Strings instead of a Set
     */
    public static String[] getStringArray(Set namespaceSet) {
	// Order follows the set's iterator; every element must be a String, and an empty set gives an
	// empty array.
	String strArray[] = new String[namespaceSet.size()];
	int i = 0;
	for (Iterator it = namespaceSet.iterator(); it.hasNext(); ) { 
	    strArray[i] = (String) it.next();
	    i++;
	}
	return strArray;
    }

    /**
     * Sets up the bottom panel for committing policies.
     */
    private JPanel buildCommitPanel() {
	// One GridBagConstraints is reused, so fields set for Refresh carry over to Commit unless
	// reassigned: Commit keeps anchor EAST but gets weightx 1, so its column 0 takes the spare
	// width while Refresh at gridx 2 has weight 0.
	GridBagConstraints gbc = new GridBagConstraints();

	// Create the panel and lay it out
	JPanel result = new JPanel(new GridBagLayout());
	result.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Changes ", TitledBorder.LEFT, TitledBorder.TOP));

	// Add the refresh button on the far right
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.EAST;
	_refreshBtn = new JButton("Refresh");
	_refreshBtn.setEnabled(true);
	_refreshBtn.setToolTipText(" Reload policy data from domain ");
	gbc.gridx = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 5, 10, 13);
	result.add(_refreshBtn, gbc);
	_refreshBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Goes through doDiscard so uncommitted changes trigger a confirmation before refresh
		    // reloads.
		    doDiscard();
		}
	    });	        

	// Then the commit button
	_commitBtn = new JButton("Commit");
	// Starts disabled; setIsDirty enables it whenever either dirty flag is set.
	_commitBtn.setEnabled(false);
	gbc.gridx = 0;
	gbc.weightx = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 10, 5);
	result.add(_commitBtn, gbc);
	_commitBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    doCommit();
		}
	    });

	return result;
    }


    /** Return the parent frame, used for Swing/GUI methods
     */
    public JFrame getAppletFrame() {
	// Walks up to the outermost container and caches it; the cast requires that container to be a
	// JFrame, and the cached frame then owns every dialog this class opens.
	if ( _frame == null) {
	    Component component = this;
	    while (component.getParent() != null) {
		component = component.getParent();
	    }
	    _frame = (JFrame) component;
	}
	return _frame;
    }

    /**
     * Each call opens a fresh EditPolicyTab; it is initialized before newPolicy runs and added and
     * selected only if setup succeeds, so a failing template leaves no tab behind.
     */
    public void newPolicy(String templateName, SubjectMsg optionalSubj) {
	EditPolicyTab tab = new EditPolicyTab();
	tab.initialize(this, _tunnelClient);
	try {
	    tab.newPolicy(templateName, optionalSubj);
	    addTab(tab, true);
	} catch (Exception xcp) {
	    showException("Error creating new policy", xcp);
	}
    }

    /**
     * Same sequence as newPolicy, for an existing policy.
     */
    public void editPolicy(ModelPolicy policy) {
	EditPolicyTab tab = new EditPolicyTab();
	tab.initialize(this, _tunnelClient);
	try {
	    tab.editPolicy(policy);
	    addTab(tab, true);
	} catch (Exception xcp) {
	    showException("Error editing policy", xcp);
	}
    }

    /**
     * Uses the same editing tab as an existing template, starting from a newly constructed
     * EditablePolicyTemplate.
     */
    public void newTemplate() {
	editTemplate(new EditablePolicyTemplate());
    }

    /**
     * Unlike the policy tabs, exceptions from editTemplate are not caught here and reach the
     * caller.
     */
    public void editTemplate(EditablePolicyTemplate template) {
	EditTemplateTab tab = new EditTemplateTab();
	tab.initialize(this, _tunnelClient);
	tab.editTemplate(template);
	addTab(tab, true);
    }

    /**
     * Registers with the shared factory only; nothing is written to disk.
     */
    public void addTemplate(PolicyTemplate template) {
	_templateFactory.addTemplate(template);
    }

    /**
     * Recurses depth-first through every Container, so enabling or disabling a panel reaches all
     * nested components too.
     */
    public static void setComponentAndChildrenEnabled(Component c, boolean enabled) {
	c.setEnabled(enabled);
	if (c instanceof Container) {
	    Container cont = (Container) c;
	    Component[] children = cont.getComponents();
	    for (int i = 0; i < children.length; i++) {
		setComponentAndChildrenEnabled(children[i], enabled);
	    }
	}
    }

    public PolicyTemplateFactory getTemplateFactory() {
	return _templateFactory;
    }

    /**
     * Subject fields per model type: domains and actor classes use their name for both, hosts use
     * their IP as ID, agents their GUID (matching how addPolicyToModelObject finds them in
     * _agents), and execution environments and agent containers get the name "noname" with their
     * own name as ID. Any other ModelObject gives null ID and name with the object's scope.
     */
    public SubjectMsg getSubjectMsgForModelObject(ModelObject obj) {
	String scope = obj.getScope();
	String subjectID = null;
	String subjectName = null;

	// ID and Name will be based on the SubjectScope
	if (obj instanceof ModelDomain) {
	    ModelDomain md = (ModelDomain)  obj;
	    subjectName = md.getName();
	    subjectID = md.getName();
	} else if (obj instanceof ModelHost) {
	    ModelHost mh = (ModelHost)  obj;
	    subjectName = mh.getName();
	    subjectID = mh.getIP();
	} else if (obj instanceof ModelExecEnv) {
	    ModelExecEnv mee = (ModelExecEnv)  obj;
	    subjectName = "noname";
	    subjectID = mee.getName();
	} else if (obj instanceof ModelAgentContainer) {
	    ModelAgentContainer mac = (ModelAgentContainer)  obj;
	    subjectName = "noname";
	    subjectID = mac.getName();
	} else if (obj instanceof ModelAgent) {
	    ModelAgent ma = (ModelAgent)  obj;
	    subjectName = ma.getName();
	    subjectID = ma.getGUID();
	} else if (obj instanceof ModelActorClass) {
	    ModelActorClass ma = (ModelActorClass)  obj;
	    subjectName = ma.getName();
	    subjectID = ma.getName();
	}

	// Wrap it up into a SubjectMsg
	SubjectMsg subject = new SubjectMsg(subjectID, subjectName, scope);
	return subject;
    }

    //
    // Policy save/load support
    // 

    /** Load a PolicyMsg from a file
     */
    public void loadPolicy()
    {
	// The filter active when the user approves decides the format: the .msg filter reads one
	// PolicyMsg, any other choice reads a SavePolicySetObject holding a set and its policies.
	JFileChooser chooser = new JFileChooser(_policyPath);
	ExampleFileFilter filter = new ExampleFileFilter();
	filter.addExtension("msg");
	filter.setDescription("PolicyMsg objects");

        ExampleFileFilter setFilter = new ExampleFileFilter();
	setFilter.addExtension("setmsg");
	setFilter.setDescription("PolicySetMsg objects");

	chooser.setAcceptAllFileFilterUsed(true);    		
	chooser.addChoosableFileFilter(filter);
	chooser.addChoosableFileFilter(setFilter);
	chooser.setFileFilter(filter);
	
	// A cancelled dialog leaves everything unchanged.
	if (chooser.showOpenDialog(_frame) == JFileChooser.APPROVE_OPTION ) {
	    
	    String filename = chooser.getSelectedFile().getPath();
            ObjectInputStream ois = null;
	    if (chooser.getFileFilter() == filter) {
		// The full file path becomes the starting point for later policy choosers.
		_policyPath = filename;
		_logger.logMessage("Opening " + filename + "\n",
				   2);

                PolicyMsg policyMsg = null;
                try {
                     try {
                          ois = new ObjectInputStream(new FileInputStream(filename));
                          policyMsg = (PolicyMsg) ois.readObject();
                     } finally {
                          if (ois != null) ois.close();
                     }
                } catch (Exception e) {
                     showException("Error Reading the policy from the file!", e);
                }
                if (policyMsg == null) {
                     JOptionPane.showMessageDialog(_frame,
                                                   "Couldn't load the policy!",
                                                   "Error loading policy",
                                                   JOptionPane.ERROR_MESSAGE);
                     return;
		}

                // A missing or empty attribute list is taken as a failed deserialization, and the
                // policy is rejected before it reaches the model.
                if (policyMsg.getAttributes() == null ||
                    policyMsg.getAttributes().isEmpty()) {
                    _logger.logMessage("No attributes for the policy -- probably deserialization failed", 3);
                    JOptionPane.showMessageDialog(_frame,
                                                  "Incompatible policy version -- unable to load",
                                                  "Error loading policy",
                                                  JOptionPane.ERROR_MESSAGE);

                    return;
                }

		ModelPolicy modelPolicy = new ModelPolicy(policyMsg);
		// Goes through the public addPolicy, so the loaded policy is queued as an addition and
		// reaches the server only on commit.
		addPolicy(modelPolicy);
	    } else {  // see if it's a potential setmsg -- where the policy was saved, not exported.
		_policyPath = filename;
		_logger.logMessage("Opening " + filename, 4);

		try {
		    try {
			// loop through the policies and add them to the hierarchy
			ois = new ObjectInputStream(new FileInputStream(filename));
			// Each member policy and then the set itself are queued as additions; an exception
			// partway leaves the policies added before it in the model.
			SavePolicySetObject spsm  = (SavePolicySetObject)ois.readObject();
			Iterator policies = spsm._polList.iterator();
			while (policies.hasNext()) {
			    PolicyMsg policy = (PolicyMsg)policies.next();
			    addPolicy(new ModelPolicy(policy));	
			}
			addPolicySet(new ModelPolicySet((PolicySetMsg)spsm._setObject));
		    } finally {
			if (ois != null) ois.close();
		    }
		} catch (Exception e) {
		    showException("Error adding a policy or a policy set", e);
		    JOptionPane.showMessageDialog(_frame, "Couldn't load the policy set!", "Error loading policy set",JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }

	}
    }

    /** Save a ModelPolicy to a PolicyMsg
     */
    public void savePolicy(ModelPolicy policy)
    {
	// Suggests the policy name as the file name; the chosen filter picks the format, and the
	// extension is appended only when the name does not already contain it.
	JFileChooser chooser = new JFileChooser(_policyPath);
	chooser.setSelectedFile(new File(policy.getName()));

	ExampleFileFilter policyMsgFilter = new ExampleFileFilter();
	policyMsgFilter.addExtension("msg");
	policyMsgFilter.setDescription("PolicyMsg objects");
	ExampleFileFilter policyInformationFilter = new ExampleFileFilter();
	policyInformationFilter.addExtension("info");
	policyInformationFilter.setDescription("PolicyInformation objects");

	chooser.setAcceptAllFileFilterUsed(false);    		
	chooser.addChoosableFileFilter(policyMsgFilter);
        chooser.addChoosableFileFilter(policyInformationFilter);
	chooser.setFileFilter(policyMsgFilter);

	int returnVal = chooser.showSaveDialog(_frame);
	
	if (returnVal == JFileChooser.APPROVE_OPTION ) {	    
	    String filename = chooser.getSelectedFile().getPath();
	    Object policyObj;
	    FileFilter filter = chooser.getFileFilter();
	    if (filter == policyMsgFilter) {
		PolicyMsg policyMsg = policy.toPolicyMsg();
		// indexOf checks anywhere in the path, so "rules.msg.bak" counts as having the extension
		// and is kept as is.
		if (filename.indexOf(".msg") < 0)
		    filename += ".msg";
		policyObj = policyMsg;
		_policyPath = filename;
	    } else { // it's a PolicyInformation msg
		PolicyMsg policyMsg = policy.toPolicyMsg();
		if (filename.indexOf(".info") < 0)
		    filename += ".info";
		// The tunnel client is handed to PolicyInformationManager before PolicyMsgFactory builds
		// the object written for the .info format.
		PolicyInformationManager.setTunnelClient(_tunnelClient);
		policyObj = PolicyMsgFactory.createPolicyMsg(policyMsg);
		_policyPath = filename;
	    }
            _policyPath = filename;

	    try {
		// Whichever object was chosen is written as one serialized object, replacing any existing
		// file.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
		oos.writeObject(policyObj);
		oos.close();
	    } catch (Exception e) {
		showException("Error writing the policy to a file!", e);
	    }
	}    
    }

    /** Save a ModelPolicy to a PolicyMsg in OWL format
     */
    public void savePolicyInOWL(ModelPolicy modelPolicy)
    {
	// Fetches the tunnel client's copy of the policy by ID rather than using the local
	// ModelPolicy, and renders it with the constructed ontology structures through
	// ConfigurationObject.
	JFileChooser chooser = new JFileChooser(_policyPath);
	chooser.setSelectedFile(new File(modelPolicy.getName()));

	ExampleFileFilter policyOwlMsgFilter = new ExampleFileFilter();
	policyOwlMsgFilter.addExtension("owl");
	policyOwlMsgFilter.setDescription("PolicyMsg objects in OWL");

	chooser.addChoosableFileFilter(policyOwlMsgFilter);
	chooser.setFileFilter(policyOwlMsgFilter);

	int returnVal = chooser.showSaveDialog(_frame);

	if (returnVal != JFileChooser.APPROVE_OPTION)
	    return;
	String filename = chooser.getSelectedFile().getPath();
	if (filename.indexOf(".owl") < 0)
	    filename += ".owl";
	_logger.logMessage("Saving Policy in OWL to: " + filename, 4);
	try {
	    _logger.logMessage("ModelPolicy: " + modelPolicy, 4);
	    PolicyMsg polMsg = (PolicyMsg)_tunnelClient.getPolicy(modelPolicy.getID());
	    
	    ArrayList policyList = new ArrayList();
            policyList.add(polMsg);
	    List ontStruct = _tunnelClient.getConstructedOntologyStructures();
	    ConfigurationObject configObj = new ConfigurationObject(null, null, policyList, null, null, null, ontStruct, null, null, null);
	    _policyPath = filename;
	    String owlPolicy = configObj.getStateOfPolicyDirectoryAsOwl();
	    // An XML declaration and a comment line are put in front of the OWL text; println adds a
	    // line separator at the end.
	    String str = "<?xml version='1.0'?>\n" +
		"<!--OWL Language, version 08/2003-->\n";
	    _logger.logMessage("Saving Policy in OWL: " + owlPolicy, 4);
	    // Writes to _policyPath, which was just set to the chosen filename.
	    PrintWriter pw = new PrintWriter(new FileWriter(_policyPath));
	    pw.println(str + owlPolicy);
	    pw.close();
	} catch (Exception e) {
	    showException("Error writing the policy in OWL to a file!", e);
	}
    }

    /** Save all the policies in the policy manager in OWL format!
     */
    public void saveAllPoliciesInOWL()
    {
	// Like savePolicyInOWL, but for every policy and policy set the tunnel client returns, and
	// with no suggested file name.
	JFileChooser chooser = new JFileChooser(_policyPath);

	ExampleFileFilter policyOwlMsgFilter = new ExampleFileFilter();
	policyOwlMsgFilter.addExtension("owl");
	policyOwlMsgFilter.setDescription("PolicyMsg objects in OWL");

	chooser.addChoosableFileFilter(policyOwlMsgFilter);
	chooser.setFileFilter(policyOwlMsgFilter);

	int returnVal = chooser.showSaveDialog(_frame);

	if (returnVal != JFileChooser.APPROVE_OPTION)
	    return;
	String filename = chooser.getSelectedFile().getPath();
	if (filename.indexOf(".owl") < 0)
	    filename += ".owl";
	_logger.logMessage("Saving Policy in OWL to: " + filename, 4);
	try {
	    List policyList = _tunnelClient.getPolicies();
	    List policySetList = _tunnelClient.getPolicySets();
	    List ontStruct = _tunnelClient.getConstructedOntologyStructures();
	    ConfigurationObject configObj = new ConfigurationObject(null, null, policyList, policySetList, null, null, ontStruct, "", null, null);
	    _policyPath = filename;
	    String owlPolicy = configObj.getStateOfPolicyDirectoryAsOwl();
	    String str = "<?xml version='1.0'?>\n" +
		"<!--OWL Language, version 08/2003-->\n";
	    PrintWriter pw = new PrintWriter(new FileWriter(_policyPath));
	    pw.println(str + owlPolicy);
	    pw.close();
	} catch (Exception e) {
	    showException("Error writing the policy in OWL to a file!", e);
	}
    }

    /**
     * Sends removals, then changes, then additions, skipping empty lists; the lists are cleared
     * and the set dirty flag reset only if all three calls succeed, so after a failure even the
     * calls already sent stay queued. Its own failures are shown here and never reach doCommit's
     * error handling.
     */
    public void doPolicySetCommit () 
    {
	try {
	    if (! _removedPolicySets.isEmpty()) {
		Vector v = convertModelPolicySetVector(_removedPolicySets);
		_logger.logMessage("Removing " + v.size() + " policy sets",
				   4);
		_tunnelClient.removePolicySets(v);
	    }
	    if (! _changedPolicySets.isEmpty()) {
		Vector v = convertModelPolicySetVector(_changedPolicySets);
		_logger.logMessage("Changing " + v.size() + " policy sets",
				   4);
		_tunnelClient.changePolicySets(v);
	    }
	    if (! _addedPolicySets.isEmpty()) {
		Vector v = convertModelPolicySetVector(_addedPolicySets);
		_logger.logMessage("Adding " + v.size() + " policy sets",
				   4);
		_tunnelClient.addPolicySets(v);
	    }
	    _removedPolicySets.clear();
	    _changedPolicySets.clear();
	    _addedPolicySets.clear();
	    setIsDirty(false, POLICY_SETS_DIRTY);
	} catch (Exception e) {
	    showException("Error committing policy sets", e);
	}
    }

    /** Save a ModelPolicySet into a SetMsg -- like savePolicy
     */
    public void savePolicySet(ModelPolicySet policySet)
    {
	// Bundles the set with the PolicyMsg of each policy it lists, taken from the local model, into
	// one SavePolicySetObject that loadPolicy can read back.
	JFileChooser chooser = new JFileChooser(_policySetPath);

        ExampleFileFilter policySetMsgFilter = new ExampleFileFilter();
	policySetMsgFilter.addExtension("setmsg");
	policySetMsgFilter.setDescription("PolicySetMsg objects");

	chooser.addChoosableFileFilter(policySetMsgFilter);
	chooser.setFileFilter(policySetMsgFilter);

	int returnVal = chooser.showSaveDialog(_frame);

	if (returnVal != JFileChooser.APPROVE_OPTION)
	    return;
	String filename = chooser.getSelectedFile().getPath();
	if (filename.indexOf(".setmsg") < 0)
	    filename += ".setmsg";
	_policySetPath = filename; // save preference
	_logger.logMessage("Saving Policy Set to: " + filename, 4);
	try {
	    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));

	    // put all the PolicyMsgs associated with this set in the SavePolicySetObject
	    ArrayList policyList = new ArrayList();
	    for (Iterator it = policySet.getPolicyIDs().iterator(); it.hasNext(); ) {
		String policyId = (String)it.next();
		// An ID not present in the local model makes getPolicy return null, and the resulting
		// exception is handled by the catch below.
		policyList.add(getPolicy(policyId).toPolicyMsg());
	    }
	    // save them away in a single Object
	    SavePolicySetObject spso = new SavePolicySetObject(policyList, policySet.toPolicySetMsg());
	    oos.writeObject(spso);
	    oos.close();
	} catch (Exception e) {
	    showException("Error saving policy sets", e);
	}
    }
    

    /**
     * Commits the current changes to the policies -- uses swingworker
     */
    private void doCommit() {
	// Shows a progress monitor animated by TimerListener and runs the commit in a SwingWorker;
	// finished stops the timer, closes the monitor and reloads.
	setCursorToWait(true);

	/* create a progress monitor */
	_progressMonitor = new ProgressMonitor(this, "Committing and Distributing Policies", "standby...", 0, 100);
	_progressMonitor.setProgress(0);

        // One tick per second, started just after the worker below.
        _timer = new javax.swing.Timer(1000, new TimerListener());

        SwingWorker worker = new SwingWorker() {
	    // Cleared only by an exception that is neither a harmonization nor a precedence conflict;
	    // it decides whether the policies dirty flag is reset and the success message shown.
	    boolean noErrors = true;

            public Object construct() {

	    // Repeats while a precedence conflict was resolved: the user's choice edits the pending
	    // lists and updatePolicies is called again with their new contents.
	    boolean recommit = true;
	    while (recommit) {
		_logger.logMessage("recommit:", 4);
		_logger.logMessage("removedPolicies.size = " + _removedPolicies.size(), 4);
		_logger.logMessage("changedPolicies.size = " + _changedPolicies.size(), 4);
		_logger.logMessage("addedPolicies.size = " + _addedPolicies.size(), 4);
		recommit = false;
		try {
		    // Added, changed and removed policies go in one call; the lists are cleared only after
		    // it returns, and policy sets are committed next only on that path.
		    _tunnelClient.updatePolicies(modelPolicyListToVectorOfMsgs(_addedPolicies),
						 modelPolicyListToVectorOfMsgs(_changedPolicies),
						 modelPolicyListToVectorOfMsgs(_removedPolicies));
		    _addedPolicies.clear();
		    _changedPolicies.clear();
		    _removedPolicies.clear();
		    doPolicySetCommit();
		} catch (Exception xcp) {		
		    // A harmonization is reported, not retried: recommit stays false, the pending lists
		    // keep their contents, and noErrors stays true.
		    if (xcp instanceof PoliciesHarmonizedException) {
			PoliciesHarmonizedException ph = (PoliciesHarmonizedException) xcp;

			// Maps each introduced policy ID to a Hashtable of harmonized policy ID to a Vector of
			// new policy IDs; each harmonized pair produces one message listing the new policy
			// names.
			Map introducedMap = ph.mappingFromIntroducedPoliciesToHarmonization;
			Set introducedSet = introducedMap.keySet();
			for(Iterator introducedIt = introducedSet.iterator(); introducedIt.hasNext();) {

			    // get introduced policy name
			    String introducedID = (String) introducedIt.next();
			    try {
				PolicyMsg introducedMsg = (PolicyMsg) _tunnelClient.getPolicy(introducedID);
                                _logger.logMessage("isHarmonized - "+introducedMsg.isHarmonized(), 4);
				Vector ids = new Vector();
				ids.addElement("bob");
				introducedMsg.setHarmonizedPolicies(ids);
                                _logger.logMessage("isHarmonized - "+introducedMsg.isHarmonized(), 4);
				String introducedName = introducedMsg.getName();
			    
				// get name of harmonized policy
				Hashtable harmonizedMap = (Hashtable) introducedMap.get(introducedID);
				Set harmonizedSet = harmonizedMap.keySet();
				for(Iterator harmonizedIt = harmonizedSet.iterator(); harmonizedIt.hasNext();) {
				    String harmonizedID = (String) harmonizedIt.next();
				    try {
					PolicyMsg harmonizedMsg = (PolicyMsg) _tunnelClient.getPolicy(harmonizedID);
					String harmonizedName = harmonizedMsg.getName();
				    
					// get new policies
					String msg = introducedName + " harmonized\n" + harmonizedName + " into \n";
					Vector v = (Vector) harmonizedMap.get(harmonizedID);
					for (int i=0; i<v.size(); i++) {
					    String newPolicyID = (String) v.elementAt(i);
					    try {
						PolicyMsg newPolicyMsg = (PolicyMsg) _tunnelClient.getPolicy(newPolicyID);
						String newPolicyName = newPolicyMsg.getName();
						msg = msg + "  " + newPolicyName + "\n";
					    } catch (Exception e) {
						showException("Error getting new policy name after harmonization",e);
						_logger.logMessage("error getting new policy name after harmonization",
								   2);
					    }				
					}

					// tell user harmonization happened.
					JOptionPane.showMessageDialog(_frame, msg);
				    } catch (Exception e) {
					showException("Error getting harmonized policy name after harmonization",e);
					_logger.logMessage("error getting new policy name after harmonization",
							   2);
				    }
				}
			    } catch (Exception e) {
				showException("Error getting introduced policy name after harmonization", e);
				_logger.logMessage("error getting new policy name after harmonization",
						   2);
			    }
			}
		    } else if (xcp instanceof PrecedenceUndeterminedException) {
			// _policy2 is treated as the committed policy and _policy1 as the pending one; both
			// are looked up first in the added, then the changed list so the dialog's outcome can
			// be applied to the list holding them.
			PrecedenceUndeterminedException pue = (PrecedenceUndeterminedException)xcp;

			// The committed policy may still be in one of the pending lists
			// if it was added or changed during this commit
			PolicyMsg committedPolicy = null;
			ModelPolicyList listContainingCommittedPolicy = null;

			// If _policy2 is still pending, its local version is shown and
			// listContainingCommittedPolicy records which list holds it; otherwise the server copy
			// is fetched and that list stays null.
			ModelPolicy committedMP = _addedPolicies.getPolicy(pue._policy2);
			if (committedMP == null)
			    committedMP = _changedPolicies.getPolicy(pue._policy2);
			else
			    listContainingCommittedPolicy = _addedPolicies;
			if (committedMP != null) {
			    committedPolicy = committedMP.toPolicyMsg();
			    if (listContainingCommittedPolicy == null)
				listContainingCommittedPolicy = _changedPolicies;
			} else {
			    try {
				committedPolicy = (PolicyMsg)_tunnelClient.getPolicy(pue._policy2);
			    } catch (Exception e) {
				showException("Error getting policy", e);
			    }
			}

			ModelPolicyList listContainingUncommittedPolicy = null;
			ModelPolicy uncommittedMP = null;
			// The pending policy is looked for in added, then changed; whenever it is not in added
			// the changed list is recorded as its home.
			uncommittedMP = _addedPolicies.getPolicy(pue._policy1);
			if (uncommittedMP == null) {
			    uncommittedMP = _changedPolicies.getPolicy(pue._policy1);
			    listContainingUncommittedPolicy = _changedPolicies;
			} else
			    listContainingUncommittedPolicy = _addedPolicies;
			PolicyMsg uncommittedPolicy = uncommittedMP.toPolicyMsg();

			PrecedenceResolutionDialog dlg = new PrecedenceResolutionDialog(committedPolicy, uncommittedPolicy, _frame);
			// Each outcome rewrites the pending lists: a changed committed policy is queued as a
			// change, a changed pending one replaces itself in its own list, a removed committed
			// one is queued for removal, and a removed pending one is dropped; any other result
			// leaves the lists as they are but still retries.
			switch (dlg.showDlg()) {
			case PrecedenceResolutionDialog.COMMITTED_POLICY_CHANGED:
			    if (listContainingCommittedPolicy != null) 
				listContainingCommittedPolicy.remove(committedMP);
			    PolicyMsg policy = dlg.getChangedPolicy();
                            _changedPolicies.add(new ModelPolicy(policy));
                            break;
                        case PrecedenceResolutionDialog.UNCOMMITTED_POLICY_CHANGED:
                            policy = dlg.getChangedPolicy();
			    listContainingUncommittedPolicy.remove(uncommittedMP);
			    listContainingUncommittedPolicy.add(new ModelPolicy(policy));
			    break;
                        case PrecedenceResolutionDialog.COMMITTED_POLICY_REMOVED:
			    if (listContainingCommittedPolicy != null) 
				listContainingCommittedPolicy.remove(committedMP);
			    _removedPolicies.add(new ModelPolicy(committedPolicy));
                            break;
                        case PrecedenceResolutionDialog.UNCOMMITTED_POLICY_REMOVED:
			    listContainingUncommittedPolicy.remove(uncommittedMP);
                            break;
                        default:
                            break;
			}
			// continue re-enters the loop with recommit true, so updatePolicies runs again on the
			// edited lists.
			recommit = true;
			continue;
		    } else {
			noErrors = false;
			showException("Error committing added policies", xcp);
		    }
		}
	    }
	    // Resets only the policies flag; the policy set flag is handled inside doPolicySetCommit.
	    if (noErrors)
		setIsDirty(false);
	    return new Object();
	}
	
	// Every commit, successful or not, ends in doDiscard; if an error left a dirty flag set, it
	// first asks before discarding the still-pending changes.
	public void finished() {
	    _timer.stop();
	    _progressMonitor.close();
	    if (noErrors)
		JOptionPane.showMessageDialog(_frame, "Successfully committed policies","Commit Status",JOptionPane.INFORMATION_MESSAGE);
	    setCursorToWait(false);

	    // doDiscard, but we need to launch it on another thread because we're inside the AWT thread
	    new Thread() {
                public void run() {
		    doDiscard();
                }
            }.start();
	}
	};
	// Worker and timer are new for each commit and replace the instances in the fields.
	worker.start();
	_timer.start();

	// Runs right after the worker starts, not when it finishes; finished restores the cursor again
	// later.
	setCursorToWait(false);

    }

    /**
     * Converts each pending ModelPolicy with toPolicyMsg, keeping the list order; an empty list
     * gives an empty Vector.
     */
    public static Vector modelPolicyListToVectorOfMsgs(ModelPolicyList mpl)
    {
	Vector policies = new Vector(mpl.size());
	for (Iterator it = mpl.iterator(); it.hasNext(); ) {
	    ModelPolicy policy = (ModelPolicy)it.next();
	    PolicyMsg policyMsg = policy.toPolicyMsg();
	    policies.addElement(policyMsg);
	}
	return policies;
    }

    /**
     * Every element must be a ModelPolicySet; order is kept.
     */
    public static Vector convertModelPolicySetVector(Vector modelPolicySets) 
    {
	Vector policySets = new Vector(modelPolicySets.size());
	for (Iterator it = modelPolicySets.iterator(); it.hasNext(); ) {
	    ModelPolicySet mps = (ModelPolicySet)it.next();
	    policySets.add(mps.toPolicySetMsg());
	}
	return policySets;
    }

    /**
     * Discards changes, which means reloading policy data from domains
     */
    public void doDiscard() {
	debugMessage("doDiscard (refresh)...");
	
	// Refresh confirm dialog box
	if (_policiesDirty || _policySetsDirty) {
	    // Only asked when something is uncommitted; with both flags clear refresh runs at once.
	    // The result is the index of the chosen option, so "OK" at index 0 matches OK_OPTION (0),
	    // and closing the dialog gives CLOSED_OPTION, which cancels.
	    Object[] options = {"OK", "Cancel"};
	    int really = JOptionPane.showOptionDialog (_frame,
                                                       "Discard all policy changes since the last 'commit'?",
                                                       "Refresh data",
                                                       JOptionPane.OK_CANCEL_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       options,
                                                       options[0]);
	    if (really != JOptionPane.OK_OPTION)
		return;
	}
	refresh();
    }

    /**
     * Prints the stack trace, then shows a short reconnect message when a DirectoryFailure wraps a
     * TransportFailure, or a full ErrorDialog otherwise.
     */
    public void showException(String title, Exception xcp) {
	xcp.printStackTrace();
	if (xcp instanceof DirectoryFailure &&
	    xcp.getCause() instanceof TransportFailure) {
	    JOptionPane.showMessageDialog(_frame,
					  "Error communicating with Directory Service (Transport Failure). Please reconnect...",
					  title,
					  JOptionPane.ERROR_MESSAGE);
	} else {
	    ErrorDialog dlg = new ErrorDialog(title, xcp);
	    dlg.setTitle("Exception");
	    if (dlg.showDialog() == 1) {
		// the dialog's result is not acted upon
	    }
	}
    }

    /**
     * Refreshes the policy data.
     */
    private void refresh() {
	// All pending changes are dropped first, so anything uncommitted is lost; the Refresh button
	// reaches this only through doDiscard's confirmation.
	_addedPolicies.clear();
	_changedPolicies.clear();
	_removedPolicies.clear();
	_addedPolicySets.clear();
	_changedPolicySets.clear();
	_removedPolicySets.clear();

	// Show progress while refreshing
	_progressMonitor = new ProgressMonitor(_frame,
					       "Refreshing...",
					       "",
					       0,
					       100);
	// setMillisToPopup(1) lets the monitor appear almost at once instead of after its default
	// delay.
	_progressMonitor.setProgress(1);
	_progressMonitor.setMillisToPopup(1);

	setCursorToWait(true);

	Vector rootDomains = null;
	try {
	    // A failure listing root domains, policies or agents ends the refresh before the model
	    // maps are cleared, so the old model stays; failures for one domain, actor classes or
	    // policy sets are only reported.
	    rootDomains = _tunnelClient.getRootDomains();
	} catch (Exception xcp) {
	    showException("Error getting root domains", xcp);
	    setCursorToWait(false);
	    _progressMonitor.close();
	    return;
	}

	// Convert the root domains into a hashtable for ModelUtils
	Hashtable domainTable = new Hashtable();
	for (int i = 0; i < rootDomains.size(); i++) {
	    String domainName = (String)rootDomains.elementAt(i);
	    Map domainStructure = null;
	    try {
		domainStructure = _tunnelClient.getDomainStructure(domainName);
		// A domain with no structure gets an empty map so its description and subdomain table can
		// still be stored.
		if (domainStructure == null) 
		    domainStructure = new HashMap();
		domainStructure.put(DOMAIN_DESC, _tunnelClient.getDomainDescription(domainName));
		// Recursion fills SUBDOMAINS for the whole subtree first; a domain whose fetch throws is
		// left out of domainTable.
		addSubdomainsToDomainStructure(domainName, domainStructure);

		domainTable.put(domainName, domainStructure);
	    } catch (Exception xcp) {
		showException("Error getting domain structure for domain " + domainName, xcp);		
	    }
	}
	// Read all policies (not policysets yet)
	Map policyTable = null;
	try {
	    // The result maps to inner maps whose values are PolicyMsgs; ModelUtils and the extraction
	    // loop below both read it in that shape.
	    policyTable = _tunnelClient.getPoliciesByEntities();
	} catch (Exception xcp) {
	    showException("Error getting policies", xcp);
	    setCursorToWait(false);
	    _progressMonitor.close();
	    return;
	}

	// Read agent directory entries
	Hashtable agentDescTable = new Hashtable();
	Hashtable virtualAgentTable = new Hashtable();
	try {
	    // Every description is indexed by entity name; those not running are also grouped by
	    // domain as virtual agents, so an agent listed in two domains appears in both groups.
	    List agentDescs = _tunnelClient.getAllAgentsInDirectory();
	    for (Iterator it = agentDescs.iterator(); it.hasNext(); ) {
		KAoSAgentDescription agentDesc = (KAoSAgentDescription)it.next();
  		agentDescTable.put(agentDesc.getEntityNameAsString(), agentDesc);
		if (! agentDesc.isEntityRunning()) {
		    for (Iterator domains = agentDesc.getDomainNames().iterator(); domains.hasNext(); ) {
		        String domain = (String)domains.next();
			Vector virtualAgents = (Vector)virtualAgentTable.get(domain);
			if (virtualAgents == null) {
			    virtualAgents = new Vector();
			    virtualAgentTable.put(domain, virtualAgents);
			}
			virtualAgents.addElement(agentDesc);
		    }
		}
	    }
	} catch (Exception xcp) {
	    showException("Error getting agent descriptions", xcp);
	    setCursorToWait(false);
	    _progressMonitor.close();
	    return;
	}

	// The code below will reinitialize all the internal values to eliminate "stale" references 
	_policyToObjectMap.clear();
	_policies.clear();
	_agents.clear();
	_domains.clear();
	_rootDomains.clear();
	_actorClasses.clear();

	// Create Root Domains
	for (Iterator domainNames = domainTable.keySet().iterator(); domainNames.hasNext(); ) {
	    String domainName = (String)domainNames.next();
	    Map domainStructure = (Map)domainTable.get(domainName);
	    // ModelUtils builds each root domain's subtree and fills the shared maps as it goes;
	    // domainTable is a Hashtable, so roots are added in no fixed order.
	    ModelDomain modelDomain = ModelUtils.createDomain(domainName,
							      domainStructure,
							      policyTable,
							      agentDescTable,
							      virtualAgentTable,
							      _policyToObjectMap,
							      _policies,
							      _agents,
							      _domains);
	    _rootDomains.add(modelDomain);
	}

	// Create the actor classes known to the directory service
	try {
	    Set actorClassSet = _tunnelClient.getClassesOfActors("");
	    for (Iterator actorClassNames = actorClassSet.iterator(); actorClassNames.hasNext(); ) {
		String actorClassName = (String)actorClassNames.next();
		// Each actor class takes its policies from policyTable and records them in
		// _policyToObjectMap and _policies, as the domain pass does.
		ModelActorClass modelActorClass = ModelUtils.createActorClass(actorClassName,
									      policyTable,
									      _policyToObjectMap,
									      _policies);
		_actorClasses.add(modelActorClass);
	    }
	} catch (Exception xcp) {
	    showException("Error loading actor classes", xcp);
	}

	// update the actor class tree with initial actor classes
	if (_actorClassTreeModel != null)
	    _actorClassTreeModel.setActorClasses(_actorClasses);
		
	// Extract the policies
	for (Iterator it = policyTable.values().iterator(); it.hasNext(); ) {
	    Map policyMap = (Map)it.next();
	    // Every PolicyMsg is put into _policies as a new ModelPolicy keyed by ID, replacing any
	    // entry stored under that ID above.
	    for (Iterator policies = policyMap.values().iterator(); policies.hasNext(); ) {
		PolicyMsg polMsg = (PolicyMsg)policies.next();
		ModelPolicy mp = new ModelPolicy(polMsg);
		_policies.put(mp.getID(), mp);
	    }
	}

        try {
	    // _policySets is cleared only after getPolicySets returns, so on failure the previous sets
	    // stay.
	    List policySets = _tunnelClient.getPolicySets();
	    _policySets.clear();
	    for (Iterator it = policySets.iterator(); it.hasNext(); ) {
		PolicySetMsg policySet = (PolicySetMsg)it.next();
		ModelPolicySet mps = new ModelPolicySet(policySet);
		_policySets.put(mps.getSetId(), mps);
	    }
	} catch (Exception xcp) {
	    showException("Error getting policy sets", xcp);
	}

	// Tell the listeners
	for (Iterator it = _domainListeners.iterator(); it.hasNext(); ) {
	    // Domain, policy and policy set listeners are told in that order, after the model is
	    // rebuilt; ontology listeners are not notified here.
	    DomainListener listener = (DomainListener)it.next();
	    listener.modelRefreshed(_rootDomains);
	}
	for (Iterator it = _policyListeners.iterator(); it.hasNext(); ) {
	    PolicyListener listener = (PolicyListener)it.next();
	    listener.policiesRefreshed(getPolicies());
	}
	for (Iterator it = _policySetListeners.iterator(); it.hasNext(); ) {
	    PolicySetListener listener = (PolicySetListener)it.next();
	    listener.policySetsRefreshed(getPolicySets());
	}

	// Reset dirty bits
	setIsDirty(false);
	// Both flags are cleared because all pending lists were emptied at the start.
	setIsDirty(false, POLICY_SETS_DIRTY);

	setCursorToWait(false);
	_progressMonitor.close();
    }

    /** 
     * helper method to add values for the SUBDOMAINS symbolic constant to the
     * domain structure.  Note this is a recursive method!  
     */
    private void addSubdomainsToDomainStructure(String domainName, Map domainStructure) {
	// Each recursion level catches its own failures, so an error deep in the tree only drops that
	// level's SUBDOMAINS entry while its parent still records it; the calls per subdomain are one
	// for its structure, one for its description, then the recursion.
	try {
	    Vector subdomains = _tunnelClient.getSubdomains(domainName);
	    Hashtable subdomainTable = new Hashtable();
	    // A null list still stores an empty table, so a completed level always has a SUBDOMAINS
	    // entry.
	    if (subdomains != null) {
		for (int i = 0; i < subdomains.size(); i++) {
		    String subdomainName = (String)subdomains.elementAt(i);
		    Map subdomainStructure = _tunnelClient.getDomainStructure(subdomainName);
		    if (subdomainStructure == null) 
			subdomainStructure = new HashMap();
                    subdomainStructure.put(DOMAIN_DESC, _tunnelClient.getDomainDescription(subdomainName));
		    addSubdomainsToDomainStructure(subdomainName, subdomainStructure);
		    subdomainTable.put(subdomainName, subdomainStructure);
		} 
	    }
	    domainStructure.put(SUBDOMAINS, subdomainTable);	
	} catch (Exception xcp) {
	    showException("Error getting Subdomains", xcp);
	}
    } 

    /**
     * Utility method to expand all the nodes starting at startNode in jTree
     * 
     */
    public static void expandTreeNodes(JTree jt, TreeNode startNode) {
	// Nodes must be SortableTreeNode for getPath; each parent is expanded before its children,
	// down to every leaf.
	TreePath tp = new TreePath(((SortableTreeNode)startNode).getPath());
	jt.expandPath(tp);
	for (int i = 0; i < startNode.getChildCount(); i++) {
	    expandTreeNodes(jt, startNode.getChildAt(i));
	}
    }

    /**
     * Copies every key of the description except those in HIDDEN_KEY_NAMES; the Vector of hidden
     * keys is built on first use and kept in the static field for all later calls.
     */
    public static Hashtable getAgentPropsForDisplay(KAoSAgentDescription desc) {
	Hashtable displayProps = new Hashtable();
	if (_hiddenKeysV == null) {
	    _hiddenKeysV = new Vector();
	    String[] hiddenKeys = KAoSAgentDescription.HIDDEN_KEY_NAMES;
	    for (int i = 0; i < hiddenKeys.length; i++)
		_hiddenKeysV.addElement(hiddenKeys[i]);
	}

	for (Enumeration keys = desc.keys(); keys.hasMoreElements(); ) {
	    String key = (String)keys.nextElement();
	    if (! _hiddenKeysV.contains(key))
		displayProps.put(key, desc.get(key));
	}
	return displayProps;
    }

    /**
     * Shorthand for the policies flag only.
     */
    public void setIsDirty(boolean isDirty) {
	setIsDirty(isDirty, POLICIES_DIRTY);
    }

    public boolean getIsDirty() {
	return _policiesDirty || _policySetsDirty;
    }

    /**
     * Updates one flag, then derives the Commit button's state and tooltip from both; _commitBtn
     * must exist, so this cannot run before buildGUI.
     */
    public void setIsDirty(boolean isDirty, int whatsDirty) {
	if (whatsDirty == POLICIES_DIRTY) 
	    _policiesDirty = isDirty;
	else if (whatsDirty == POLICY_SETS_DIRTY) 
	    _policySetsDirty = isDirty;

	_commitBtn.setEnabled(_policiesDirty || _policySetsDirty);
	if (_commitBtn.isEnabled()) {
	    _commitBtn.setToolTipText(" Commit the changes to the policies ");
	} else {
	    _commitBtn.setToolTipText(" (No changes have been made since the last commit) ");
	}
    }

    private void debugMessage(String theMessage) {
	if (_debug)
	    _logger.logMessage("debugMessage: " + theMessage, 5);
    }

    private void setCursorToWait(boolean wait) {
	if (wait) 
	    getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	else
	    getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    //
    //  Implementation of PolicyViewer interface.
    // --------------------------------------------------//
    public void showPolicy(String policyId) {

    }

    /**
     * The ontology is loaded on the server first, and only if that succeeds is the actor class
     * added locally and to the tree; _actorClassTreeModel is used without a check, so
     * newActorClassTree must have run.
     */
    public void addActorClass(String name, SerializableOntModelImpl actorClass)
        throws Exception
    {
	_tunnelClient.loadOntology(actorClass,false); 
	ModelActorClass modelActorClass = new ModelActorClass(name, 
							      true,
							      new ModelPolicyList(), 
							      new ModelActorClassList());
        _actorClasses.add(modelActorClass);
	_actorClassTreeModel.addActorClass(modelActorClass);
    }

    /**
     * The public mutators queue the change for commit; the private two-argument forms take
     * needsCommit and are called here only with true.
     */
    public void addPolicy(ModelPolicy policy) {
	addPolicy(policy, true);
    }

    public void changePolicy(ModelPolicy policy) {
	changePolicy(policy, true);
    }

    public void removePolicy(ModelPolicy policy) {
	removePolicy(policy, true);
    }

    public void addPolicySet(ModelPolicySet policySet) {
	addPolicySet(policySet, true);
    }
    
    public void changePolicySet(ModelPolicySet policySet) {
	changePolicySet(policySet, true);
    }

    public void removePolicySet(ModelPolicySet policySet) {
	removePolicySet(policySet, true);
    }

    /**
     * Returns the live list, which refresh clears and refills in place.
     */
    public ModelDomainList getRootDomains() {
	return _rootDomains;
    }

    /**
     * Keyed by GUID, the entity name from the agent description.
     */
    public ModelAgent getAgent(String agentId) {
	return (ModelAgent)_agents.get(agentId);
    }

    public ModelDomain getDomain(String domainName) {
	return (ModelDomain)_domains.get(domainName);
    }

    /**
     * The live list, cleared and refilled in place by refresh.
     */
    public ModelActorClassList getActorClasses() {
	return _actorClasses;
    }

    /**
     * A new list on each call, in the HashMap's iteration order.
     */
    public ModelAgentList getAgents() {
	ModelAgentList agentList = new ModelAgentList();
	agentList.addAll(_agents.values());
	return agentList;
    }

    public void addPolicyListener(PolicyListener listener) {
	_policyListeners.add(listener);
    }

    public void removePolicyListener(PolicyListener listener) {
	_policyListeners.remove(listener);
    }

    public void addPolicySetListener(PolicySetListener listener) {
	_policySetListeners.add(listener);
    }

    public void removePolicySetListener(PolicySetListener listener) {
	_policySetListeners.remove(listener);
    }

    public void addDomainListener(DomainListener listener) {
	_domainListeners.add(listener);
    }

    public void removeDomainListener(DomainListener listener) {
	_domainListeners.remove(listener);
    }

    public void addOntologyListener(OntologyListener listener) {
	_ontologyListeners.add(listener);
    }

    public void removeOntologyListener(OntologyListener listener) {
	_ontologyListeners.remove(listener);
    }

    //
    //  Implementation of the KAoSObserver interface.
    //--------------------------------------------------//
    public void update(String observableID,
		       String updateType,
		       Object updateCondition,
		       Object update)
	throws NotificationException
    {
	    // Registration adds each KAoSAgentDescription as a ModelAgent unless its GUID is known,
	    // and each DomainDescription either creates a ModelDomain or replaces an existing one's
	    // description. Deregistration removes the matching agent or domain, policy updates are
	    // ignored, and ontology updates go to the ontology listeners.
	    if (updateType.equalsIgnoreCase(KAoSConstants.REGISTRATION_UPDATE)) { 
	    // add agents and domains whose descriptions have been (re)published to the directory
	    Vector descs = new Vector();
	    // Accepts a single description or a List of them; anything else is logged and ignored.
	    if (update instanceof AgentDescription) {
		descs.add(update);
	    } else if (update instanceof List) {
		descs.addAll((List) update);
	    } else {
		_logger.logMessage("update: unable to handle " + updateType + " with update " + update,
				   2);
		return;
	    }
	    for (Iterator it = descs.iterator(); it.hasNext(); ) {
	    		AgentDescription desc = (AgentDescription)it.next();
	    		// Descriptions that are neither KAoSAgentDescription nor DomainDescription are
	    		// skipped without a log entry.
	    		if (desc instanceof KAoSAgentDescription) {
	    			KAoSAgentDescription agentDesc = (KAoSAgentDescription)desc;
	    			String agentId = agentDesc.getEntityNameAsString();
	    			ModelAgent ma = getAgent(agentId);
	    			if (ma == null) {
	    				// The nickname is the display name when present; otherwise the entity name
	    				// serves as both name and GUID.
	    				String agentName = agentDesc.getAgentNickname();
	    				if (agentName == null) 
	    					agentName = agentId;
	    				ma = new ModelAgent(agentName,
	    						agentId,
	    						agentDesc,
	    						new ModelPolicyList(), 
	    						null,
	    						null);
                                        // addModelObject checks the GUID again and places the
                                        // agent under its domains; if a listed domain is unknown
                                        // it logs and returns before recording the agent in
                                        // _agents or notifying listeners.
                                        addModelObject(ma);
	    			} else
	    				_logger.logMessage("update: agent " + agentId + " has already been added, ignoring", 
                                        4);
	    			} else if (desc instanceof DomainDescription) {
                            DomainDescription domainDesc = (DomainDescription)desc;
	    		        String domainName = domainDesc.getDomainName();
		   	        ModelDomain md = getDomain(domainName);
		   	        if (md == null) {
			   	    md = new ModelDomain(domainName, 
                                    true,
			  			         			 new ModelPolicyList(),
			  			         			 new ModelHostList(),
			  			         			 new ModelDomainList(),
			  			         			 new ModelAgentList());
					md.setDescription(domainDesc);
                                        addModelObject(md);
				} else {
					md.setDescription(domainDesc);
					// For a known domain only the description is replaced and listeners get
					// modelObjectChanged; its place in the tree is not revisited.
					changeModelObject(md);
			    }
			}
	    	
	    }
	} else if (updateType.equalsIgnoreCase(KAoSConstants.DEREGISTRATION_UPDATE)) {
	    // Deregistration expects a single AgentDescription, not a List; other types fail this
	    // cast.
	    AgentDescription desc = (AgentDescription) update;
	    if (desc instanceof KAoSAgentDescription) {
		KAoSAgentDescription agentDesc = (KAoSAgentDescription) update;
		String agentId = agentDesc.getEntityNameAsString();
		ModelAgent ma = getAgent(agentId);
		if (ma == null) {
		    _logger.logMessage("update: agent " + agentId + " has already been removed, ignoring", 
				       4);
		} else {
		    // removeModelObject detaches the agent from the tree and _agents, then notifies domain
		    // listeners.
		    removeModelObject(ma);
				}
			}
			else if (desc instanceof DomainDescription) {
				DomainDescription domainDesc = (DomainDescription) update;
				String domainName = domainDesc.getDomainName();
		   	ModelDomain md = getDomain(domainName);
		   	if (md == null) {
			    _logger.logMessage("update: domain " + domainName + " has already been removed, ignoring", 
				       4);
	  			} else {
	  				removeModelObject(md);
				}
			}
		   	
	} else if (updateType.equalsIgnoreCase("PolicyUpdate")) {
	    // policy updates are ignored
	} else if (updateType.equalsIgnoreCase("OntologyUpdate")) {
	    // Called when an ontology is updated in the policy manager
	    if (update instanceof String)
		ontologyLoaded((String)update);
	    else 
		ontologyLoaded((SerializableOntModelImpl)update);
	}
    }
    
    /**
     * Both overloads pass the notification to every ontology listener, by name here and by model
     * below, in HashSet order.
     */
    public void ontologyLoaded(String ontologyName)
    {
        for (Iterator it = _ontologyListeners.iterator(); it.hasNext(); ) {
            OntologyListener listener = (OntologyListener)it.next();
            listener.ontologyLoaded(ontologyName);
        }
    }

    public void ontologyLoaded(SerializableOntModelImpl model)
    {
        for (Iterator it = _ontologyListeners.iterator(); it.hasNext(); ) {
            OntologyListener listener = (OntologyListener)it.next();
            listener.ontologyLoaded(model);
        }
    }

    /**
     * The observer ID is the class name, so every instance reports the same ID.
     */
    public String getID() {
	return this.getClass().getName();
    }

    // Methods which are called by the public methods to deal with the events and notification etc...
    private void addPolicy(ModelPolicy policy, boolean needsCommit) {
	// Stores the policy, attaches it to its owner, queues it, and only then notifies, so listeners
	// see the model already updated.
	_policies.put(policy.getID(), policy);
	addPolicyToModelObject(policy);
	if (needsCommit) {
	    _addedPolicies.add(policy);
	    setIsDirty(true);
	}
	for (Iterator it = _policyListeners.iterator(); it.hasNext(); ) {
	    PolicyListener listener = (PolicyListener)it.next();
	    listener.policyAdded(policy);
	}
    }

    private void changePolicy(ModelPolicy policy, boolean needsCommit) {
	// The new object is matched by ID; the old one is detached and the new one attached, since
	// scope or subject may differ. Each ID stays in one list: after adding P and changing it to
	// P', _addedPolicies holds only P' and it is sent once as an addition; a policy changed twice
	// keeps only the latest change.
	ModelPolicy existing = (ModelPolicy)_policies.get(policy.getID());
	if (existing != null) {
	    _policies.put(policy.getID(), policy);
	    removePolicyFromModelObject(existing);
	    addPolicyToModelObject(policy);
	    if (needsCommit) {
		if (_addedPolicies.contains(existing)) {
		    _addedPolicies.remove(existing);
		    _addedPolicies.add(policy);
		} else {
		    if (_changedPolicies.contains(existing))
			_changedPolicies.remove(existing);
		    _changedPolicies.add(policy);
		}
		setIsDirty(true);
	    }
	    for (Iterator it = _policyListeners.iterator(); it.hasNext(); ) {
		PolicyListener listener = (PolicyListener)it.next();
		listener.policyChanged(policy);
	    }
	} else
	    throw new IllegalArgumentException("no existing policy for ID " + policy.getID());
    }

    private void removePolicy(ModelPolicy policy, boolean needsCommit) {
	// Removing a policy still pending as an addition just drops it, so add then remove sends
	// nothing; otherwise it is queued for removal, replacing any pending change. The dirty flag is
	// then recomputed from the three lists, so add P then remove P clears it.
	_policies.remove(policy.getID());
	removePolicyFromModelObject(policy);
	if (needsCommit) {
	    if (_addedPolicies.contains(policy)) {
		_addedPolicies.remove(policy);
	    } else {
		if (_changedPolicies.contains(policy))
		    _changedPolicies.remove(policy);
		_removedPolicies.add(policy);
	    }
	    // reset the dirty bit if you have committed or reversed what you added, changed, removed
	    if (_addedPolicies.size() == 0 &&
		_changedPolicies.size() == 0 &&
		_removedPolicies.size() == 0)
		setIsDirty(false);
	    else
		setIsDirty(true);
	}
	for (Iterator it = _policyListeners.iterator(); it.hasNext(); ) {
	    PolicyListener listener = (PolicyListener)it.next();
	    listener.policyRemoved(policy);
	}

	// the policy sets containing this policy are left unchanged
	Vector setIds = policy.toPolicyMsg().getIncludedInPolicySets();
	if (setIds == null) return;
    }

    /**
     * A new list built from the map's values; the ModelPolicy objects themselves are shared.
     */
    public ModelPolicyList getPolicies() {
	ModelPolicyList mpl = new ModelPolicyList();
	mpl.addAll(_policies.values());
	return mpl;
    }

    public ModelPolicy getPolicy(String policyId) {
	return (ModelPolicy) _policies.get(policyId);
    }

    private void addPolicySet(ModelPolicySet policySet, boolean needsCommit) {
	// Mirrors addPolicy for sets, with no owning model object to attach to.
	_policySets.put(policySet.getSetId(), policySet);
	if (needsCommit) {
	    _addedPolicySets.add(policySet);
	    setIsDirty(true, POLICY_SETS_DIRTY);
	}
	for (Iterator it = _policySetListeners.iterator(); it.hasNext(); ) {
	    PolicySetListener listener = (PolicySetListener)it.next();
	    listener.policySetAdded(policySet);
	}
    }

    private void changePolicySet(ModelPolicySet policySet, boolean needsCommit) {
	// Same queuing rules as changePolicy, keyed by set ID.
	ModelPolicySet existing = (ModelPolicySet) _policySets.get(policySet.getSetId());
	if (existing != null) {
	    _policySets.put(policySet.getSetId(), policySet);
	    if (needsCommit) {
		if (_addedPolicySets.contains(existing)) {
		    _addedPolicySets.remove(existing);
		    _addedPolicySets.add(policySet);
		} else {
		    if (_changedPolicySets.contains(existing))
			_changedPolicySets.remove(existing);
		    _changedPolicySets.add(policySet);
		}
		setIsDirty(true, POLICY_SETS_DIRTY);
	    }
	    for (Iterator it = _policySetListeners.iterator(); it.hasNext(); ) {
		PolicySetListener listener = (PolicySetListener)it.next();
		listener.policySetChanged(policySet);
	    }
	} else
	    throw new IllegalArgumentException("no existing policySet for ID " + policySet.getSetId()); 
    }

    private void removePolicySet(ModelPolicySet policySet, boolean needsCommit) {
	// Same rules as removePolicy: a set still pending as an addition is dropped, otherwise it is
	// queued for removal, and the set dirty flag follows the three set lists.
	_policySets.remove(policySet.getSetId());
	if (needsCommit) {
	    if (_addedPolicySets.contains(policySet)) {
		_addedPolicySets.remove(policySet);
	    } else {
		if (_changedPolicySets.contains(policySet))
		    _changedPolicySets.remove(policySet);
		_removedPolicySets.add(policySet);
	    }
	    // reset the dirty bit if you have committed or reversed what you added, changed, removed
	    if (_addedPolicySets.size() == 0 &&
		_changedPolicySets.size() == 0 &&
		_removedPolicySets.size() == 0)
		setIsDirty(false, POLICY_SETS_DIRTY);
	    else
		setIsDirty(true, POLICY_SETS_DIRTY);
	}
	for (Iterator it = _policySetListeners.iterator(); it.hasNext(); ) {
	    PolicySetListener listener = (PolicySetListener)it.next();
	    listener.policySetRemoved(policySet);
	}
    }

    /**
     * A new Vector of the current sets each call, in no fixed order.
     */
    public List getPolicySets() {
	return new Vector(_policySets.values());
    }

    public ModelPolicySet getPolicySet(String policySetId) {
	return (ModelPolicySet)_policySets.get(policySetId);
    }


	// Adds an agent or a domain to the model and notifies the domain listeners
	private void addModelObject(ModelObject modelObject) {
		// A running agent is placed under a host and execution environment in each of its domains,
		// found by name or created on demand, while one not running becomes a virtual agent of
		// each domain. A domain goes under its parent, or becomes a root with no parent name.
		// Duplicates and a missing domain or parent are logged and end the call before the object
		// is recorded or listeners notified.
		if (modelObject instanceof ModelAgent) {
			ModelAgent agent = (ModelAgent)modelObject;
			if (getAgent(agent.getGUID()) != null) {
				_logger.logMessage("addModelObject: agent " + agent.getGUID() + " already added, ignoring",
						   4);
				return;
			}
			KAoSAgentDescription agentDesc = agent.getAgentDescription();
			for (Iterator domainNames = agentDesc.getDomainNames().iterator(); domainNames.hasNext(); ) {
				String domainName = (String)domainNames.next();
				ModelDomain md = getDomain(domainName);
				if (md == null) {
					_logger.logMessage("addModelObject: domain " + domainName + " not found for agent " + agent.getName(),
							   2);
					return;
				}
				if (agentDesc.isEntityRunning()) {
					ModelHostList hostList = md.getHosts();
					ModelHost actualHost = null;
					for (Iterator hosts = hostList.iterator(); hosts.hasNext(); ) {
						ModelHost host = (ModelHost)hosts.next();
						// Hosts are matched by name within this domain only, so an agent listed in
						// two domains gets a separate ModelHost in each.
						if (host.getName().equals(agentDesc.getHostName())) {
							actualHost = host;
							break;
						}
					}
					if (actualHost == null) {
						// A new host takes its name, address and guard IDs from this agent's
						// description and belongs to md.
						actualHost = new ModelHost(agentDesc.getHostName(),
								agentDesc.getHostAddress(),
								"",
								"",
								agentDesc.getGuardIDs(),
								new ModelPolicyList(), 
								new ModelExecEnvList(),
								md);
						hostList.add(actualHost);
					}
					ModelExecEnv actualExecEnv = null;
					ModelExecEnvList execEnvList = actualHost.getExecEnvs();
					for (Iterator execEnvs = execEnvList.iterator(); execEnvs.hasNext(); ) {
						ModelExecEnv execEnv = (ModelExecEnv)execEnvs.next();
						// Execution environments are matched by name under that host; a new one
						// takes this agent's guard IDs.
						if (execEnv.getName().equals(agentDesc.getExecutionEnv())) {
							actualExecEnv = execEnv;
							break;
						}
					}
					if (actualExecEnv == null) {
						actualExecEnv = new ModelExecEnv(agentDesc.getExecutionEnv(),
								agentDesc.getGuardIDs(),
								new ModelPolicyList(),
								new ModelAgentContainerList(),
								new ModelAgentList(),
								actualHost);
						execEnvList.add(actualExecEnv);
					}
					// The link is kept in both directions so removeModelObject can walk from the
					// agent to its environments.
					actualExecEnv.getAgents().add(agent);
					agent.getExecEnvs().add(actualExecEnv);
				} else {
					md.getVirtualAgents().add(agent);
				}
			}
			_agents.put(agent.getGUID(), agent);
		} else if (modelObject instanceof ModelDomain) {
			ModelDomain domain = (ModelDomain)modelObject;
			if (getDomain(domain.getName()) != null) {
				_logger.logMessage("addModelObject: domain " + domain.getName() + " already added, ignoring",
						   4);
				return;
			}				
			DomainDescription domainDesc = domain.getDescription();
			String parentName = domainDesc.getParentName();
			if (parentName != null) {
				ModelDomain parentDomain = getDomain(parentName);
				if (parentDomain == null) {
					_logger.logMessage("addModelObject: could not find parent domain " + parentName + " for domain " + domain.getName(),
							   2);
					return;
				}
				parentDomain.getSubdomains().add(domain);
			} else {
				// A domain with no parent name becomes a root, which domain tree listeners receive
				// through modelObjectAdded.
				_rootDomains.add(domain);
			}
			_domains.put(domain.getName(), domain);
		} 
		for (Iterator listeners = _domainListeners.iterator(); listeners.hasNext(); ) {
			DomainListener listener = (DomainListener)listeners.next();
			listener.modelObjectAdded(modelObject);
		}
	}
	
	private void removeModelObject(ModelObject modelObject) {
		// Undoes addModelObject's placement: a running agent leaves each of its environments, an
		// environment left empty is removed from its host, and a host left without environments is
		// removed from its domain; for example the last agent in env E on host H removes E, then
		// H.
		if (modelObject instanceof ModelAgent) {
			ModelAgent ma = (ModelAgent) modelObject;
			KAoSAgentDescription agentDesc = ma.getAgentDescription();
			if (agentDesc.isEntityRunning()) {
				for (Iterator execEnvs = ma.getExecEnvs().iterator(); execEnvs.hasNext(); ) {
					ModelExecEnv execEnv = (ModelExecEnv)execEnvs.next();
					execEnv.getAgents().remove(ma);
					if (execEnv.getAgents().isEmpty()) {
						iModelHost host = execEnv.getHost();
						host.getExecEnvs().remove(execEnv);
						if (host.getExecEnvs().isEmpty()) {
							iModelDomain d = host.getDomain();
							d.getHosts().remove(host);
						}
					}
				}
			} else {
				// Virtual agents are removed from every domain named in their description; unknown
				// domains are logged and skipped.
				for (Iterator it = ma.getAgentDescription().getDomainNames().iterator(); it.hasNext(); ) {
					String domainName = (String)it.next();
					ModelDomain md = getDomain(domainName);
					if (md == null) {
						_logger.logMessage("removeModelObject: could not find ModelDomain for domain " +
								domainName + ", unable to remove " + ma.getName(),
								2);
						continue;
					}
					md.getVirtualAgents().remove(ma);
				}
			}
			_agents.remove(ma.getGUID());
		} else if (modelObject instanceof ModelDomain) {
			ModelDomain domain = (ModelDomain) modelObject;
			// The parent is found through the description; if it is not in _domains the call
			// returns before the domain leaves _domains or listeners hear of it.
			String parentName = domain.getDescription().getParentName();
			if (parentName != null) {
				ModelDomain parentDomain = getDomain(parentName);
				if (parentDomain == null) {
					_logger.logMessage("removeModelObject: could not find parent domain " + parentName + " for domain " + domain.getName(),
							   2);
					return;
				}
				parentDomain.getSubdomains().remove(domain);
			}
			_domains.remove(domain.getName());
		} 
		for (Iterator listeners = _domainListeners.iterator(); listeners.hasNext(); ) {
			DomainListener listener = (DomainListener)listeners.next();
			listener.modelObjectRemoved(modelObject);
		}
	}
    
	/**
	 * Only notifies domain listeners; callers change the object first, as update does with
	 * setDescription.
	 */
	public void changeModelObject(ModelObject obj) {
		for (Iterator listeners = _domainListeners.iterator(); listeners.hasNext(); ) {
			DomainListener listener = (DomainListener)listeners.next();
			listener.modelObjectChanged(obj);
		}
	}

    ////
    //// Inner Classes
    ////

    private class StartConnectionDialog 
	extends JDialog
    {
	/**
	 * Dialog size; these hide the applet's own window size fields of the same names inside this
	 * class.
	 */
	private static final int INITIAL_WINDOW_WIDTH = 400;
	private static final int INITIAL_WINDOW_HEIGHT = 150;

	/**
	 * Modal, so setVisible(true) blocks the caller until OK hides the dialog or Cancel disposes
	 * it; callers then read okBtnPressed and getServletURL.
	 */
	public StartConnectionDialog(String servletURL)
	{
	    // Label the dialog
	    setTitle("Start a New Connection to Directory Service");

	    // Make the dialog modal
	    setModal(true);

	    // establish the dialog size and position
	    setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();    
	    // Centred horizontally and a quarter of the way down: on a 1920x1080 screen x =
	    // (1920-400)/2 = 760 and y = (1080-150)/4 = 232, with height 150+24 = 174.
	    int x = (screen.width - INITIAL_WINDOW_WIDTH) / 2;
	    int y = (screen.height - INITIAL_WINDOW_HEIGHT) / 4;
	    setBounds(x, y, INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT+24);
		  
	    // Build GUI components
	    getContentPane().setLayout(new GridBagLayout());

	    JPanel topPanel = new JPanel(new GridBagLayout());		
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.NORTH;
	    gbc.gridy = 0;
	    gbc.gridx = 0;
	    gbc.weightx  = 0.8;
	    gbc.weightx  = 0.8;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(0,0,0,0);
	    getContentPane().add(topPanel,gbc);

	    JPanel buttonsPanel = new JPanel(new GridBagLayout());		
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.gridy = 1;
	    gbc.gridx = 0;
	    gbc.weightx  = 0.2;
	    gbc.weightx  = 0.2;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(0,0,0,0);
	    getContentPane().add(buttonsPanel,gbc);

	    // Servlet address label
	    gbc = new GridBagConstraints();
	    JLabel nameLabel = new JLabel("Please enter a Servlet Address:");
	    gbc.gridy = 0;
	    gbc.gridx = 0;
	    gbc.weightx  = 0.1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(0,13,5,13);
	    topPanel.add(nameLabel,gbc);

	    // Servlet address text field
	    _urlTxtField = new JTextField();	
	    _urlTxtField.setText(servletURL);
	    _urlTxtField.setForeground(new Color (0, 64, 128));
	    gbc.gridy = 1;
	    gbc.gridx = 0;
	    gbc.weightx  = 0.2;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.ipady =  3;
	    gbc.insets = new Insets(5,13,5,13);
	    topPanel.add(_urlTxtField,gbc);

	    // OK button
	    gbc = new GridBagConstraints();
	    JButton okButton = new JButton("OK");
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx  = 0.1;
	    gbc.weighty  = 0.1;
	    gbc.insets = new Insets(13,33,5,33);
	    buttonsPanel.add(okButton,gbc);

	    // Cancel button
	    JButton cancelButton = new JButton("Cancel");		
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.anchor = GridBagConstraints.SOUTH;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx  = 0.1;
	    gbc.weighty  = 0.1;
	    gbc.insets = new Insets(13,7,5,33);
	    buttonsPanel.add(cancelButton,gbc);


	    // Connect button to action listeners
	    okButton.addActionListener (new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
			// Stores the raw text, which callers trim; closing the window with its frame control
			// leaves the flag false, so it counts as Cancel.
			_urlStr = _urlTxtField.getText();
			_okConnDialogPressed = true;
			setVisible(false);
		    }
		});
	    cancelButton.addActionListener (new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
			_okConnDialogPressed = false;
			dispose();
		    }
		});
	}


	/*
	 * Retrieve the string url.
	 *
	 * @return  the entered, url (or null)
	 */
	public String getServletURL () {
	    // Null until OK is pressed.
	    return _urlStr;
	}


	/*
	 * Return if the OK button was pressed.
	 *
	 * @return true if OK was pressed, false otherwise
	 */
	public boolean okBtnPressed () {
	    return _okConnDialogPressed;
	}


	//-------------- PRIVATE DATA --------------

	// Remembers if OK or Cancel was pressed
	protected boolean _okConnDialogPressed = false;

	// GUI variables
	protected JTextField _urlTxtField;

	// Remember the URL
	protected String _urlStr = null;
    }


}
