/*
 * Swing tab that shows a tree of domains and actors on the left and, through the inherited
 * ActorInfoPanel, policy details on the right of a split pane. The constructor builds the buttons,
 * popup menu and split pane, but the tree is only created in initialize, so initialize must run
 * before any button or selection handler fires. Selecting a tree node decides which buttons are
 * enabled and refreshes the inherited policy table and pane. Add, Edit and Remove open modal
 * dialogs that fill in a domain or virtual-agent description and send it to the server through the
 * tunnel client's register, modify or deregister calls; this class never edits the tree itself. Of
 * the domain events, only a change acts here, by redrawing the policy pane for the current
 * selection.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.util.NamespaceValidator;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.applet.DomainListener;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.iModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

import ri.acr.AcrAgentName;

/**
 * A panel in the applet for viewing domains and the policies in them and the policies for actors in the bottom. 
 * 
 * This panel allows you to look at Domains and Actors and their policies.
 * 
 * @see kaos.kpat.tabs.ActorInfoPanel
 * 
 */


public
class DomainViewTab
    extends ActorInfoPanel 
    implements TabPanel, DomainListener 
{

    /**  Constructor. */
    public DomainViewTab() {
        // Builds every widget except the tree; the tree's scroll pane stays empty until initialize
        // sets its view.
        buildGUI();
    }

    /**
     * initialises from the applet and the client server tunnel.
     * 
     * @param kpat  the Applet that created this inner panel.
     * @param tunnelClient  the client server tunnel.
     */
    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {

	// call the super that handles Actor info.
        super.initialize(kpat, tunnelClient);

	// register this as a listener for domain events.
        kpat.addDomainListener(this);
	
	// ask the AP for the domain tree.
        _domainTree = kpat.newDomainTree();		
        
	// make sure we can only make single selections.
	_domainTree.getSelectionModel().setSelectionMode(
			    TreeSelectionModel.SINGLE_TREE_SELECTION);
	
	// add this as a selection listener.
        _domainTree.addTreeSelectionListener(
            new TreeSelectionListenerForDomain());
        // Row 0 is the root, so this shows the root's direct children at start.
        _domainTree.expandRow(0);

	// initialise the view.
        _domainTree.setRootVisible(true);
	_domainTree.setShowsRootHandles(true);
	// Fills the scroll pane that buildLeftPanel created, which is why buildGUI must already have
	// run in the constructor.
	_domainTreeSP.getViewport().setView(_domainTree);
    }

    /** Standard GUI stuff. */
    public Component getDisplayComponent() {
        // The split pane built in buildGUI holds both the tree side and the actor info side.
        return _splitPane;
    }

    /** A nice name for tab panels. */
    public String getName() {
        return "Domains and Actors";
    }


    // From DomainListener interface
    // ---------------------------------------------

    public void modelObjectAdded(ModelObject modelObj) {
    }
        
    public void modelObjectChanged(ModelObject modelObj) {
        // Redraws the pane for whatever node is selected, whatever object changed; with no
        // selection this passes null, the same value the deselect path passes.
        updatePolicyPane((SortableTreeNode)_domainTree.
                         getLastSelectedPathComponent());
    }
        
    /**
     * Additions, removals and refreshes cause no action in this tab; only a change triggers a
     * redraw.
     */
    public void modelObjectRemoved(ModelObject modelObj) {
    }
        
    public void modelRefreshed(ModelDomainList rootDomains) {
    }




// Private methods:

    /**
     * Construct the whole panel.
     */
    private void buildGUI() {

	// build the left side.
        buildLeftPanel();

	// ask our superclass to build the right side.
        _rightPanel = buildActorInfoPanel();

	// update the GUI.
	// vertical refers to orientation of divider bar!
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Gives the tree side an initial width of 300 pixels.
        _splitPane.setDividerLocation(300);
        // In a HORIZONTAL_SPLIT pane the top component goes on the left and the bottom component
        // on the right.
        _splitPane.setTopComponent(_leftPanel);
        _splitPane.setBottomComponent(_rightPanel);

	// disable the govern and edit buttons.
        enableGovernableControls(false);
        // Nothing is selected at start, so the governable controls and the policy description area
        // begin disabled.
        enablePolicyDescArea(false);
    }

    /** Construct the left hand side of the panel. */
    private void buildLeftPanel() {
	
        _domainTreeSP = new JScrollPane();

	/**
	 * The Add button, which opens the add menu
	 */
        _addDomainBtn = new JButton("Add");

	/**
	 * Menu items for the add domain button
	 */
        _addDomainMenu = new JPopupMenu();
        JMenuItem addDomainItem = new JMenuItem("Domain...");
        addDomainItem.addActionListener(new ActionListener() {
            /**
             * What to do when user clicks on the "Domain..." menu item:
             * Set up parameters for new DomainDescription and open the
             * EditDomainDialog with this information
             */
            public void actionPerformed(ActionEvent ae) {
                // Starts empty; when the root or nothing is selected it gets no parent name and no
                // modality, and the dialog shows "<root>" as parent.
                DefaultDomainDescription domainDesc = new DefaultDomainDescription();
                SortableTreeNode node = (SortableTreeNode) 
                    _domainTree.getLastSelectedPathComponent();
                // getMaxSelectionRow gives -1 with no selection and 0 for the visible root, so
                // only a non-root row gets here. The Add button is enabled only for domain nodes
                // or the root or no selection, so the cast below holds.
                if (_domainTree.getMaxSelectionRow() > 0) {
                    // something is selected on domain tree
                    ModelDomain modelDomain = 
                        (ModelDomain) node.getUserObject();
                    String parentName = modelDomain.getName();
                    domainDesc.setParentName(parentName);
                    // A new subdomain starts with its parent's modality as the dialog's default.
                    domainDesc.setModality(
                            modelDomain.getDescription().getModality());
                }
                
                EditDomainDialog dlg = new EditDomainDialog(domainDesc);
		dlg.setTitle("Add domain");
		// Blocks until the modal dialog is hidden; OK is returned only after the name and priority
		// pass validation.
		int sel = dlg.showDialog();
		if (sel == EditDomainDialog.OK_SELECTED) {
		    DomainDescription desc = dlg.getDomainDescription();
		    try {
                        System.out.println("\n #### selected modality " + desc.getModality());
			// Only sends the description to the server; the tree is not changed here.
			_tunnelClient.register(desc);
		    } catch (Exception xcp) {
			showException("Error Adding a Domain", xcp);
		    }
		}
            }
        });

        // Stays disabled until a domain node is selected, and is disabled again when the root or
        // nothing is selected.
        _addAgentItem = new JMenuItem("Virtual agent...");
	_addAgentItem.setEnabled(false);
        _addAgentItem.addActionListener(new ActionListener() {
	    /**
	     * If the user selects domain node, then the new virtual agent is
	     * added to it.  
	     */
            public void actionPerformed(ActionEvent ae) {
		SortableTreeNode node = (SortableTreeNode)
		    _domainTree.getLastSelectedPathComponent();
		String parentDomain = null;
		// With no selected node the parent stays null, and the agent is registered with an empty
		// domain list.
		if (node != null) {
		    ModelDomain domain = (ModelDomain)node.getUserObject();
		    parentDomain = domain.getName();
		    // A domain named "root", in any case, counts as no parent, just like no selection.
		    if (parentDomain.equalsIgnoreCase("root")) {
			parentDomain = null;
		    }
		}
		VirtualAgentDlg dlg = new VirtualAgentDlg(parentDomain);
		if (dlg.showDlg() == VirtualAgentDlg.OK_SELECTED) {
		    // The validated name becomes the agent's full name, and its short form becomes the
		    // nickname.
		    String name = NamespaceValidator.validateURI(dlg.getName());

		    DefaultKAoSAgentDescription desc =
			new DefaultKAoSAgentDescription();
		
		    desc.setAgentName(new AcrAgentName(name));
		    desc.setAgentNickname(JenaListCellRenderer.getShortName(name));
		    // A virtual agent has no host or execution environment, so these are empty strings.
		    desc.setExecutionEnv("");
		    desc.setHostAddress("");
		    desc.setHostName("");
		    // Marked as not running; the Remove button is enabled for agents only in that state,
		    // so virtual agents can be removed.
		    desc.setIsEntityRunning(false);
		    desc.setIsEntityPolicySubject(true);
                    // Agent is removed before the chosen types are added, so it remains only if it
                    // was left selected in the dialog.
                    desc.removeEntityOntologicalType(ActorConcepts.Agent);
		    Enumeration types = dlg.getOntologicalTypes();
		    while (types.hasMoreElements()) {
			desc.addEntityOntologicalType(
			    (String)types.nextElement(), "");
		    }
		    // Holds at most the one parent domain, and stays empty for agents placed under the
		    // root.
		    Vector domainNames = new Vector(1);
		    if (parentDomain != null) {
			domainNames.add(parentDomain);
		    }
		    desc.setDomainNames(domainNames);
		    try {
			_tunnelClient.register(desc);
		    } catch (Exception xcp) {
			showException("Error registering virtual agent", xcp);
		    }
		}
	    }
	});

        _addDomainMenu.add(addDomainItem);
        _addDomainMenu.add(_addAgentItem);

        _addDomainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JButton btn = (JButton)ae.getSource();
                // Opens the menu at the button's right edge, level with its top (x equals the
                // button width, y is 0).
                _addDomainMenu.show(btn, btn.getSize().width, 0);
            }
        });
        
	_editDomainBtn = new JButton("Edit");
        _editDomainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
		SortableTreeNode node = (SortableTreeNode)
		    _domainTree.getLastSelectedPathComponent();
		// Edit is enabled only while a domain node is selected, and the instanceof check skips any
		// other user object.
		Object obj = node.getUserObject();
		if (obj instanceof ModelDomain) {
		    ModelDomain domain = (ModelDomain)obj;
		    EditDomainDialog dlg =
			new EditDomainDialog(domain.getDescription());
		    dlg.setTitle("Edit domain");
		    int sel = dlg.showDialog();
		    if (sel == EditDomainDialog.OK_SELECTED) {
			DomainDescription desc = dlg.getDomainDescription();
			try {
			    _tunnelClient.modify(desc);
			} catch (Exception xcp) {
			    _kpat.showException(
				"Error modifying domain", xcp);
			}
		    }
		}
	    }
        });
        
        _removeDomainBtn = new JButton("Remove");
        _removeDomainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                SortableTreeNode node = (SortableTreeNode)
                    _domainTree.getLastSelectedPathComponent();
                Object o = node.getUserObject();

                // Domain and agent descriptions both fit this AgentDescription variable, so one
                // deregister call serves both cases.
                AgentDescription desc;
                String message;
                if (o instanceof ModelDomain) {
                    ModelDomain domain = (ModelDomain)o;
                    desc = domain.getDescription();
                    message = "Are you sure you want to remove the domain '" +
                        JTPListCellRenderer.getShortName(domain.getName()) + "'?";
                    // Warns when the domain node has child nodes in the tree.
                    if (node.getChildCount() > 0) {
                        message += " Since there are already entities registered "
                            + "in this domain, removing it may have unintended consequences!";
                    }
                }
                else if (o instanceof ModelAgent) {
                    ModelAgent agent = (ModelAgent)o;
                    desc = agent.getAgentDescription();
                    message = "Are you sure you want to remove virtual agent '" +
                        JTPListCellRenderer.getShortName(agent.getName()) + "'?";
                }
                else {
                    // Any other user object is logged and nothing is removed or asked.
                    System.out.println("removeDomainBtn: unexpected user object "
                                       + o);
                    return;
                }

                // Only YES deregisters; NO, or closing the dialog (CLOSED_OPTION), falls to the
                // default branch and does nothing.
                int response = JOptionPane.showConfirmDialog(
                                              _frame, 
                                              message,
                                              "Confirm Remove",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE);
                switch (response) {
                case JOptionPane.YES_OPTION:
                    try {
                        _tunnelClient.deregister(desc);
                    } catch (Exception xcp) {
                        showException("Error Removing", xcp);
                    }
                    break;
                case JOptionPane.NO_OPTION:
                default:
                    break;
                }
            }
        });
        
        
        // Lays Add, Edit and Remove in columns 0 to 2 with 5-pixel gaps; only the last button gets
        // a right inset.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel domainPanel = new JPanel(gbl);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5,5,5,0);
        domainPanel.add(_addDomainBtn, gbc);
        gbc.gridx = 1;
        domainPanel.add(_editDomainBtn, gbc);
	// Edit and Remove wait for a selection before they can be used.
	_editDomainBtn.setEnabled(false);
        gbc.gridx = 2;
        gbc.insets = new Insets(5,5,5,5);
        domainPanel.add(_removeDomainBtn, gbc);
	_removeDomainBtn.setEnabled(false);

        
        _leftPanel = new JPanel();
        _leftPanel.setLayout(new BorderLayout());
	// The tree takes all free space, and the button row sits below it.
	_leftPanel.add("Center", _domainTreeSP);
	_leftPanel.add("South", domainPanel);
    }

    /**
     * Keeps the buttons and the inherited policy views in step with the single selected node.
     */
    private
    class TreeSelectionListenerForDomain implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            // currentNode_ and currentPolicyList_ are not declared in this class, so they come
            // from the superclass, where the policy views can read them.
            currentNode_ = (SortableTreeNode)_domainTree.getLastSelectedPathComponent();
            // Selecting the root is handled the same way as having no selection.
            if (currentNode_ != null && !currentNode_.isRoot()) {
                Object obj = currentNode_.getUserObject();

                //
                // Object may not be a iModelObject.
		boolean isGovernable = false;
                // Governability and the policy list come only from iModelObject values; anything
                // else leaves the list null and controls ungoverned.
                if (obj instanceof iModelObject) {
                    isGovernable = ((iModelObject)obj).isGovernable();
                    currentPolicyList_ = 
                        ((iModelObject)obj).getPolicies();
                } else {
                    currentPolicyList_ = null;
                }

		// disable/enable buttons based on what is selected.
                _addDomainBtn.setEnabled(false);
                _editDomainBtn.setEnabled(false);
		_removeDomainBtn.setEnabled(false);
                if (obj instanceof ModelAgent) {
		    // For an agent only Remove can apply, and only when the agent is not running; Add and
		    // Edit stay off.
		    _removeDomainBtn.setEnabled(
			!((ModelAgent)obj).getAgentDescription().
			isEntityRunning());
		} else if (obj instanceof ModelDomain) {
		    // A domain allows adding a subdomain or virtual agent, editing and removing.
		    _removeDomainBtn.setEnabled(true);
                    _addDomainBtn.setEnabled(true);
		    _editDomainBtn.setEnabled(true);
		    _addAgentItem.setEnabled(true);
		}
                enableGovernableControls(isGovernable);
                // The policy description area is always disabled on a new selection, whatever was
                // selected.
                enablePolicyDescArea(false);
                policyTableUpdate(currentNode_);
                updatePolicyPane(currentNode_);
            }
            else {
		// disable everything except adding a top-level domain.
                _addPolicyBtn.setEnabled(false);
                _addDomainBtn.setEnabled(true);
                _editDomainBtn.setEnabled(false);
                _removeDomainBtn.setEnabled(false);
                _addAgentItem.setEnabled(false);
                // The policy table receives a new node whose user object is a plain String, not a
                // model object.
                policyTableUpdate(new SortableTreeNode("whatever"));
                updatePolicyPane(null);
            }
        }
    }

    // static final variables
    private final static int INITIAL_WINDOW_WIDTH =  200; // in screen pixels
    /**
     * Start size of the domain dialog; pack at the end of its constructor then resizes it, so only
     * the position computed from these values lasts.
     */
    private final static int INITIAL_WINDOW_HEIGHT = 200; // in screen pixels

    /**
     * A dialogue for editing the domain description.  We can change any part of
     * the domain description except the name of an existing domain.
     */
    private
    class EditDomainDialog extends JDialog {

	/** Simple constructor. */
	public EditDomainDialog(DomainDescription desc) {
	    // _frame comes from the enclosing panel's superclass and owns the dialog.
	    super(_frame);
	    _desc = desc;
	    // Modal, so show in showDialog blocks until OK or Cancel calls hide.
	    setModal(true);
	    setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);

	    // Position the dialog relative to the screen dimension
            Dimension screen =  Toolkit.getDefaultToolkit().getScreenSize();
	    // Centres horizontally and places the dialog a quarter of the way down; on a 1280 by 1024
	    // screen, x = (1280-200)/2 = 540 and y = (1024-200)/4 = 206.
	    int x = (screen.width-INITIAL_WINDOW_WIDTH)/2;
	    int y = (screen.height-INITIAL_WINDOW_HEIGHT)/4;
	    setBounds(x,y,INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT+24);

	    JLabel parentNameLbl = new JLabel("Parent domain:");
	    JLabel parentNameValueLbl = new JLabel();
	    String parentName = _desc.getParentName();
	    // A null parent means a top-level domain, shown as "<root>".
	    if (parentName == null) {
		parentNameValueLbl.setText("<root>");
	    } else {
		parentNameValueLbl.setText(
		    JenaListCellRenderer.getShortName(parentName));
	    }

	    JLabel domainNameLbl = new JLabel("Domain name:");
	    _domainNameFld = new JTextField();
	    // An existing domain's name is shown read-only, and OK only writes the name back while the
	    // field is editable, so names can be set but never renamed.
	    if (desc.getDomainName() != null) {
                _domainNameFld.setText(JTPListCellRenderer.getShortName(
                                           desc.getDomainName()));
		_domainNameFld.setEditable(false);
	    }
            JLabel modalityLbl = new JLabel("Modality:");
            Vector modalities = new Vector(2);
            modalities.addElement("Authorized");
            modalities.addElement("Not Authorized");
            _modalityBox = new JComboBox(modalities);
            // A modality that matches neither concept leaves the combo on its first item, so
            // pressing OK then stores the positive authorization.
            if (desc.getModality() != null) {
                if (desc.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())) {
                    _modalityBox.setSelectedIndex(0);
                } else if (desc.getModality().equals(PolicyConcepts.NegAuthorizationPolicy())) {
                    _modalityBox.setSelectedIndex(1);
                }
            }
            JLabel priorityLbl = new JLabel("Priority:");
            _priorityFld = new JTextField();
            // A new domain, or one with no priority, starts at "1".
            if (desc.getPriority() != null) {
                _priorityFld.setText(desc.getPriority());
            } else {
                _priorityFld.setText("1");
            }
	    JButton okBtn = new JButton("OK");
	    okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    boolean showError = false;
                    String errorString = "";
		    // The name is checked first and the priority only when a name exists, so one error is
		    // shown at a time.
		    String domainName = _domainNameFld.getText().trim();
                    int priority = 1;
		    if (domainName.length() == 0) {
                        showError = true;
                        errorString = "Please enter a name for the domain";
		        
		    } else {
                        try {
                            // The priority text is not trimmed, so " 3" is reported as not an
                            // integer; "-2" is rejected and "0" is accepted.
                            priority = Integer.valueOf(_priorityFld.getText());
                            if (priority < 0) {
                                showError = true;
                                errorString = "Please enter a positive priority >= 0";
                            }
                        } catch (NumberFormatException xcp) {
                            showError = true;
                            errorString = "Please enter an integer value for priority";
                            
                        }
                    }
                    if (showError) {
                        JOptionPane.showMessageDialog(
                                            _frame,
                                            errorString,
                                            "Invalid input",
                                            JOptionPane.ERROR_MESSAGE);
                        return;
		    }
		    // Only a new domain gets its name from the field.
		    if (_domainNameFld.isEditable()) {
			_desc.setDomainName(domainName);
		    }
                    // The two combo labels map back to the positive and negative authorization
                    // concepts.
                    String mod = (String) _modalityBox.getSelectedItem();
                    if (mod.equals("Authorized")) {
                        _desc.setModality(
                            PolicyConcepts.PosAuthorizationPolicy());
                    }
                    if (mod.equals("Not Authorized")) {
                        _desc.setModality(
                            PolicyConcepts.NegAuthorizationPolicy());
                    }
                    // Stores the parsed number, so "007" is saved as "7".
                    _desc.setPriority(String.valueOf(priority));
		    // The result must be set before hide, because hide lets the blocked show call in
		    // showDialog return.
		    _selection = OK_SELECTED;
		    hide();
		}
	    });

	    JButton cancelBtn = new JButton("Cancel");
	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    hide();
		}
	    });

	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.NORTHWEST;

	    JPanel okCancel = new JPanel(gbl);
	    gbc.insets = new Insets(0,0,0,0);
	    gbc.weighty = 0.0;
	    gbc.weightx = 0.0;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    okCancel.add(okBtn, gbc);

	    gbc.gridx = 1;
	    gbc.insets = new Insets(0,5,0,0);
	    okCancel.add(cancelBtn, gbc);

            getContentPane().setLayout(gbl);

            // Labels sit right-aligned in column 0; the matching fields fill column 1 and take all
            // the extra width.
            gbc.anchor = GridBagConstraints.EAST;
	    gbc.gridy = 0;
	    gbc.gridx = 0;
	    gbc.weightx = 0.0;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.insets = new Insets(13,13,0,0);
            getContentPane().add(parentNameLbl, gbc);
	    gbc.gridy = 1;
	    gbc.insets = new Insets(5,13,0,0);
            getContentPane().add(domainNameLbl, gbc);
            gbc.gridy = 2;
            getContentPane().add(modalityLbl, gbc);
            gbc.gridy = 3;
            getContentPane().add(priorityLbl, gbc);


	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(13,5,0,13);
            getContentPane().add(parentNameValueLbl, gbc);
	    gbc.gridy = 1;
	    gbc.insets = new Insets(5,5,0,13);
            getContentPane().add(_domainNameFld, gbc);
            gbc.gridy = 2;
            getContentPane().add(_modalityBox, gbc);
            gbc.gridy = 3;
            getContentPane().add(_priorityFld, gbc);

	    // gridx is still 1, so the OK and Cancel row sits under the fields at the bottom right.
	    gbc.anchor = GridBagConstraints.SOUTHEAST;
	    gbc.gridy = 4;
	    gbc.weightx = 0.0;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.insets = new Insets(5,13,13,13);
            getContentPane().add(okCancel, gbc);
	    
	    // Sizes the dialog to its preferred size, replacing the size from setBounds but keeping
	    // its position.
	    pack();
	}

	/** Show the dialogue and wait for the user to dismiss it. */
	public int showDialog() {
	    show();
	    // Read only after the modal show returns, so it holds the choice from this showing.
	    return _selection;
	}

	/** Gets the domain description which is fleshed out by the user. */
	public DomainDescription getDomainDescription() {
	    return _desc;
	}

	/** Static id for OK signal. */
	public final static int OK_SELECTED = 1;
	/** Static id for Cancel signal. */
	public final static int CANCEL_SELECTED = 0;

	/** Our default selection is cancel. */
	private int _selection = CANCEL_SELECTED;
	/** The domain description that we will be modifying. */
	private DomainDescription _desc;

	private JTextField _domainNameFld;

        private JComboBox _modalityBox;

        private JTextField _priorityFld;
    }

    /**
     * A dialog for creating virtual entities. Allows you to name entity and set it's 
     * ontological types.
     */
    private
    class VirtualAgentDlg extends JDialog {

	/** Create a virtual agent dialog for the given domain. */
	public VirtualAgentDlg(String parentDomain) {
	    super(_frame);
	    setTitle("Virtual Agent");
	    setModal(true);

	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();

	    JLabel domainLbl = new JLabel("Domain:");
	    JLabel nameLbl = new JLabel("Agent name:");
	    JLabel typeLbl = new JLabel("Ontological types:");

	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.insets = new Insets(13,13,0,0);
	    getContentPane().add(domainLbl, gbc);

	    // Rows 0, 10, 20 and 30 keep their order; GridBagLayout gives no space to the empty rows
	    // between them.
	    gbc.gridy = 10;
	    gbc.insets = new Insets(5,13,0,0);
	    getContentPane().add(nameLbl, gbc);

	    gbc.gridy = 20;
	    getContentPane().add(typeLbl, gbc);

	    // Null means no parent domain, shown as "<root>".
	    if (parentDomain == null) {
		parentDomain = "<root>";
	    }
	    JLabel domainValueLbl =
		new JLabel(JenaListCellRenderer.getShortName(parentDomain));
	    _nameFld = new JTextField();
	    _typePanel = new ClassBuilderUtils.ListPanel();

	    // initialise the type panel from the subtypes of actor.
	    try {
		// Offers the server's subclasses of Actor, sorted, with Agent ticked. If the lookup fails
		// the error is shown and the dialog still opens with an empty type list.
		Set subclasses =
		    _tunnelClient.getSubClassesOf(ActorConcepts.Actor);
		Vector subclassesV = new Vector(subclasses);
		Collections.sort(subclassesV, new ClassBuilderUtils.JTPStringCollator());
		_typePanel.setPossibleValues(subclassesV);
		Vector selectedValues = new Vector();
		selectedValues.addElement(ActorConcepts.Agent);
		_typePanel.setSelectedValues(selectedValues);
	    } catch (Exception xcp) {
		showException("Error getting subclasses of Agent", xcp);
	    }

	    gbc.gridx = 1;
	    gbc.gridy = 0;
            gbc.insets = new Insets(13,5,0,13);
            getContentPane().add(domainValueLbl, gbc);

	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;
	    gbc.insets = new Insets(5,5,0,13);
	    gbc.gridy = 10;
	    getContentPane().add(_nameFld, gbc);
	    gbc.gridy = 20;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weighty = 1.0;
	    getContentPane().add(_typePanel, gbc);

	    JButton okBtn = new JButton("OK");
	    okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    String name = _nameFld.getText().trim();
		    String errMsg = null;
		    // Checks in order: a name, at least one type, then a valid XML name; checkXMLName
		    // returning null counts as acceptance.
		    if (name.length() == 0) {
			errMsg = "Please enter a name for the agent";
		    } else if (!_typePanel.getSelectedValues().
			       hasMoreElements()) {
			errMsg = "Please select at least one ontological" +
			    " type";
		    } else {
			// check that the name is a valid XML name.
			errMsg = ClassBuilderUtils.checkXMLName(name);
		    }
		    if (errMsg != null) {
                        JOptionPane.showMessageDialog(
			    VirtualAgentDlg.this, errMsg,
			    "Problem with Agent Description",
			    JOptionPane.INFORMATION_MESSAGE);
			return;
		    }
		    // Set before hide so showDlg returns OK once the blocked show call returns.
		    _selection = OK_SELECTED;
		    hide();
		}
	    });

	    JButton cancelBtn = new JButton("Cancel");
	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    hide();
		}
	    });

	    JPanel okCancel = new JPanel(new GridBagLayout());
	    // A fresh constraints object, so settings from the content layout don't carry into the
	    // button row.
	    gbc = new GridBagConstraints();
	    okCancel.add(okBtn, gbc);
	    gbc.gridx = 1;
	    gbc.insets = new Insets (0, 5, 0, 0);
	    okCancel.add(cancelBtn, gbc);

            gbc.anchor = GridBagConstraints.SOUTHEAST;
	    gbc.insets = new Insets (10, 0, 13, 13);
	    gbc.gridx = 0;
	    gbc.gridy = 30;
	    // Spans both columns so the buttons can sit at the dialog's bottom right.
	    gbc.gridwidth = 2;
	    getContentPane().add(okCancel, gbc);

	    pack();
	}

	/** Show the dialog and answer if it was dismissed with OK or not. */
	public int showDlg() {
	    show();
	    return _selection;
	}

	/** Get the name that was entered. */
	public String getName() {
	    // Shadows Component.getName, so the dialog's component name is this trimmed text; the
	    // caller still turns it into a URI.
	    return _nameFld.getText().trim();
	}

	/** Get the ontological types that were chosen. */
	public Enumeration getOntologicalTypes() {
	    // The values are read as Strings by the caller.
	    return _typePanel.getSelectedValues();
	}

	/** Static final variable denoting OK selection. */
	public final static int OK_SELECTED = 1;
	/** Static final variable denoting CANCEL selection. */
	public final static int CANCEL_SELECTED = 2;

	/**
	 * Unchanged unless OK validates, so Cancel or closing the window reports cancel.
	 */
	private int _selection = CANCEL_SELECTED;

	private JTextField _nameFld;
	private ClassBuilderUtils.ListPanel _typePanel;
    }

    

    // Left and right halves of the split pane
    private JPanel _leftPanel, _rightPanel;
    private JButton _addDomainBtn, _removeDomainBtn, _editDomainBtn;
    /**
     * Stays null until initialize, and every button and selection handler uses it.
     */
    private JTree _domainTree;
    private JPopupMenu _addDomainMenu;
    private JMenuItem _addAgentItem;
    private JSplitPane _splitPane;
    private JScrollPane _domainTreeSP;


}
