/*
 * Builds a Swing split pane with a tree of domains, hosts and guards on the left and, on the
 * right, a three-tab panel for one guard's configuration, logged events and repository components.
 * The constructor lays out the GUI with a placeholder tree. initialize then stores the
 * TunnelClient, rebuilds the tree from the applet's domain tree and fills the logger combo boxes,
 * so every tunnel call depends on initialize having run. Selecting a tree node empties the panels
 * and calls updateGuardTab, which sets _guardId and _currentNode for the later button, checkbox
 * and table handlers. Domain-listener events rebuild the tree, and each build refills
 * _guardDescriptionTable, which updateGuardTab reads.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.kpat.applet.DomainListener;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.TreeCellRenderer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelGuard;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.iModelGuard;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.policy.guard.GuardState;
import kaos.policy.information.PolicyInformation;

/**
 * The Guard Manager Tab in KPAT where the user selects from a 
 * tree the Guard s/he wants to work with. It also shows the different
 * tabs with detailed information of each selected Guard.
 * 
 */

public class GuardManagerTab implements TabPanel, DomainListener
{
    
    /**
     *  Constructor
     */
    public GuardManagerTab()
    {
        // The collections are created before createGui runs. The table models built there are
        // constructed from _policyListVector and _eventListVector, and RepositoryTableModel keeps
        // a reference to _tableVector, so each must already be non-null when the GUI is laid out.
        _guardDescriptionTable=new Hashtable();
        _loggerURLTable=new Hashtable();
        _repTableInfo=new Hashtable();
        _eventListVector=new Vector();
        _policyListVector=new Vector();
        _repositoryVector=new Vector();
        _tableVector=new Vector(); 
        // At this point _tunnelClient is still null, so the tree built inside createGui shows only
        // the placeholder root with no hosts or guards; the real tree appears when initialize
        // calls updateTree again.
        createGui();
    }
    
    /* (non-Javadoc)
     * @see kaos.kpat.tabs.TabPanel#getDisplayComponent()
     */
    public Component getDisplayComponent()
    {
        // The split pane is the one component the hosting applet shows for this tab; _guardTab and
        // _guardRightPanel are its two halves.
        return _splitPane;
    }
    
    /* (non-Javadoc)
     * @see kaos.kpat.tabs.TabPanel#getName()
     */
    public String getName()
    {
        return "Guard Management";
    }
    
    /* (non-Javadoc)
     * @see kaos.kpat.tabs.TabPanel#initialize(kaos.kpat.applet.KPATApplet, kaos.kpat.tunnel.TunnelClient)
     */
    public void initialize(KPATApplet applet,TunnelClient tunnelClient)
    {
        // The client is stored first because updateTree, getPolicyActions and getActorsList all go
        // through _tunnelClient, and so does every button, checkbox and table listener created in
        // createGui.
        _tunnelClient = tunnelClient;
        // Only the model of a fresh applet domain tree is kept. Its root's user object is the
        // ModelDomain that this call and each later domain event use to rebuild the guard tree.
        _domainTreeModel = (DefaultTreeModel) applet.newDomainTree().getModel();
        // After registration, each of the four DomainListener callbacks rebuilds the guard tree
        // from _domainTreeModel's root.
        applet.addDomainListener(this);
        // The cast to SortableTreeNode, and the user-object cast to ModelDomain on the next line,
        // require the applet's tree to hold that node and object type at its root.
        SortableTreeNode domRootNode = (SortableTreeNode) _domainTreeModel.getRoot();
        ModelDomain modelDomain = (ModelDomain) domRootNode.getUserObject();
        //reading tree
        updateTree(modelDomain);
        // Both combo boxes are filled here and nowhere else. A second initialize call would insert
        // another "All" at index 0 and repeat each short name, because neither method clears its
        // model first.
        getPolicyActions();
        getActorsList();
    }
    
    /**
     *  Creates the GUI for this tab
     */
    protected void createGui()
    {
        //*****************CREATING MAIN TAB
        _guardTab=new JPanel(new GridBagLayout());
        // This constraints object is replaced on the next line; each section of createGui builds
        // its own GridBagConstraints before adding a component.
        GridBagConstraints gbc=new GridBagConstraints();
        
        //*****************CREATING LEFT PANEL
        JPanel guardPanel=new JPanel(new GridBagLayout());
        // With weight 1.0 in both directions and BOTH fill, guardPanel takes the whole of
        // _guardTab, which holds nothing else.
        gbc= new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;//fills  entire rectangle
        gbc.anchor = GridBagConstraints.CENTER; //position of left corner			
        gbc.insets=new Insets(0,0,0,0);//Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=0;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=1.0;                //proportion of horizontal space
        gbc.weighty=1.0;                //proportion of vertical space
        _guardTab.add(guardPanel,gbc);
        
        // The label sits in row 0 of guardPanel and the tree scroll pane in row 1; the tree's 0.9
        // vertical weight gives it almost all of the extra height.
        JLabel guardLabel=new JLabel();
        gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.HORIZONTAL;//fills  entire rectangle
        guardLabel.setText("Guards View:");		
        guardLabel.setFont(new Font("Frame",Font.BOLD,14));
        guardLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=0;                    //row index where guardPanel is placed
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.insets=new Insets(5,13,5,13);
        guardPanel.add(guardLabel,gbc);
        
        // updateTree must run before the scroll pane is filled, because its first call creates
        // _guardTree, which is added to the viewport below. The placeholder domain is used because
        // no tunnel client or applet domain tree is available yet.
        updateTree(new ModelDomain("Root", false, null, null, null, null));
        JScrollPane treeScrollPane =new JScrollPane();
        // The label's constraints object is reused, so fill, anchor, insets, row and weights are
        // overwritten here; gridwidth, gridheight and ipady keep their defaults.
        gbc.fill = GridBagConstraints.BOTH;//fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST; //position of left corner			
        gbc.insets=new Insets(5,13,13,13);
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=1;                    //row index where guardPanel is placed
        gbc.weightx=0.9;                //proportion of horizontal space
        gbc.weighty=0.9;                //proportion of vertical space
        // Adding to the viewport makes the tree the scrolled view; later rebuilds only swap the
        // tree model's root, so this JTree instance stays in place.
        treeScrollPane.getViewport().add(_guardTree);
        guardPanel.add(treeScrollPane,gbc);                
        
        //*****************CREATING RIGHT PANEL
        _guardRightPanel= new JPanel(new GridBagLayout());
        // A single full-weight cell holds the tabbed pane, so the tabs fill the whole right half.
        gbc= new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;//fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST; //position of left corner			
        gbc.insets=new Insets(0,0,0,0);//Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=0;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=1.0;                //proportion of horizontal space
        gbc.weighty=1.0;                //proportion of vertical space
        
        // Tabs are placed along the bottom edge of the right panel.
        _tabPane=new JTabbedPane(JTabbedPane.BOTTOM);
        _guardRightPanel.add(_tabPane,gbc);
        _tabPane.setFont(new Font("Dialog",Font.BOLD,12));
        // The call order fixes the tab indices at 0, 1 and 2. Each build method calls setEnabledAt
        // with TAB_PANE_GUARD, TAB_PANE_LOGGER or TAB_PANE_REPOSITORY right after its addTab, and
        // TabChangeListener compares against the same constants, so reordering these calls breaks
        // both.
        buildGuardConfPanel();        
        buildLoggerPanel();
        buildRepositoryPanel();        
        // The listener is added after all three panels exist, because its stateChanged touches
        // _guardConfPanel, _loggerPanel and _repositoryPanel.
        _tabPane.addChangeListener(new TabChangeListener());
        
        //*****************CREATING SPLIT PANE
        _splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The divider starts 300 pixels from the left edge, giving the tree that width at first.
        _splitPane.setDividerLocation(300);
        // In a horizontal split, the top component is the left side and the bottom component is
        // the right side.
        _splitPane.setTopComponent(_guardTab);
        _splitPane.setBottomComponent(_guardRightPanel);
    }    
    
    /**
     * Read the guard tree information
     * 
     * @param modelDomain
     * @return
     */
    protected SortableTreeNode createTreeForGuard(ModelDomain modelDomain)
    {        
        // Builds the subtree for one domain: a "Running Entities" node with a child per host,
        // guard nodes under matching hosts, then one recursive subtree per subdomain. The guard
        // list is fetched again on each call, including every recursive call.
        List listOfGuardDesc=null;
        // Maps a trimmed host name to a Vector of trimmed guard ids running on that host. For
        // guards g1 and g2 on host h1 and g3 on h2, it ends as {h1:[g1,g2], h2:[g3]}.
        Hashtable guardTable=new Hashtable();
        // This is replaced for each new host in the loop below, so every host key gets its own
        // Vector.
        Vector guardIdVector=new Vector();
        try
        {
            // Without a client (during createGui) the list stays null, the loop is skipped, and
            // the tree gets hosts and subdomains but no guard nodes.
            if(_tunnelClient != null)
                listOfGuardDesc=_tunnelClient.getAllGuardsInDirectory();            
            if(listOfGuardDesc!=null)
            {
                for(Iterator it=listOfGuardDesc.iterator(); it.hasNext(); )
                {
                    // Each element is cast to DefaultKAoSGuardDescription, so any other element
                    // type in the list raises ClassCastException, which the DirectoryFailure catch
                    // does not handle.
                    DefaultKAoSGuardDescription kgdesc=(DefaultKAoSGuardDescription)it.next();
                    // Host and id are trimmed here and the tree's host name is trimmed below, so
                    // surrounding spaces on either side do not block a match.
                    String guardHost=kgdesc.getHostName().trim();                        
                    // The trimmed entity name is the guard id used as the key here, as the guard
                    // node's text, and later as _guardId.
                    String guardId=kgdesc.getEntityNameAsString().trim();
                    // Every guard is stored in the shared table by id, and a repeated id
                    // overwrites the earlier description. updateGuardTab reads descriptions back
                    // from this table using the guard node's text.
                    _guardDescriptionTable.put(guardId, kgdesc);
                    // A host seen before gets the id appended to its existing Vector. The put that
                    // follows stores the same Vector reference again.
                    if(guardTable.containsKey(guardHost))
                    {                            
                        Vector idVector=(Vector)guardTable.get(guardHost);
                        idVector.addElement(guardId);
                        guardTable.put(guardHost,idVector);
                    }
                    else
                    {
                        // each host gets its own list of guard ids
                        guardIdVector=new Vector();
                        // This starts the Vector for a host seen for the first time.
                        guardIdVector.addElement(guardId);
                        guardTable.put(guardHost,guardIdVector);
                    }
                }//end for                
            }//end if
        }
        catch (DirectoryFailure de)
        {
            // A directory failure is only printed. The tree is still built from whatever
            // guardTable holds, which is empty if the list call itself failed.
            de.printStackTrace();
        }
        
        // Create the tree node root for this domain
        SortableTreeNode rootNode = new SortableTreeNode(modelDomain);
        
        //Program hosts
        if( modelDomain.getHosts() != null)
        {
            // The "Running Entities" node is created only when the domain has at least one host,
            // so a host-less domain node has only subdomain children.
            Iterator hosts = modelDomain.getHosts().iterator();
            // Each host becomes a child of "Running Entities" even when no guard matches it, so
            // hosts without guards still show up as leaves.
            if (hosts.hasNext())
            {
                // Create Running Entities node
                SortableTreeNode runningEntities = new SortableTreeNode("Running Entities");
                // Insert into root.
                rootNode.add(runningEntities);	
                // Iterate over sub-contents, adding each to the root
                while (hosts.hasNext())
                {
                    // Hosts are matched to guards by host.toString() trimmed, which must equal the
                    // trimmed host name in the guard description.
                    ModelHost host = (ModelHost) hosts.next();
                    // Create tree node for this host
                    SortableTreeNode hostNode = new SortableTreeNode(host);
                    // Add this to Running Entities
                    runningEntities.add(hostNode);
                    //find guard in each node
                    String hostName=host.toString().trim();
                    // The isEmpty check lets the lookup be skipped when no guards were found;
                    // containsKey alone would give the same result.
                    if (  !guardTable.isEmpty() && guardTable.containsKey(hostName))
                    {                            
                        Vector idGuardVector=(Vector)guardTable.get(hostName);
                        // Guards are visited in the order they were appended for this host, which
                        // follows the order of the directory list.
                        for(Enumeration myEnum=idGuardVector.elements(); myEnum.hasMoreElements(); )
                        {
                            String guardId=(String)myEnum.nextElement();
                            // The lookup uses the same id that filled the table in the loop above,
                            // so a description is found here for each id taken from guardTable.
                            DefaultKAoSGuardDescription desc=(DefaultKAoSGuardDescription)_guardDescriptionTable.get(guardId);                            
                            // A new ModelGuard and node are made for each guard and domain pass,
                            // so a guard shown under several domains has separate nodes in each
                            // subtree.
                            ModelGuard modelGuard =new ModelGuard(guardId,desc);
                            SortableTreeNode guardNode= new SortableTreeNode(modelGuard);
                            //DomainName
                            List domList=desc.getDomainNames();
                            // The guard node is attached under this host only when one of the
                            // guard's domain names equals this domain's toString(). A guard
                            // listing domains [A, B] can appear in both A's and B's subtree, and
                            // one listing neither is left out.
                            for(Iterator it=domList.iterator();it.hasNext()  ;)
                            {
                                String domain =(String)it.next();
                                // The comparison is exact and case-sensitive, with no trimming of
                                // either name.
                                if(domain.equals(modelDomain.toString()))
                                    hostNode.add(guardNode);
                            }
                        }
                    }
                }
            }
        }
        //Sub Domains
        if( modelDomain.getSubdomains() != null)
        {
            // Subdomains are handled depth first by recursion, and each subtree is appended after
            // the "Running Entities" node.
            Iterator subdomains = modelDomain.getSubdomains().iterator();
            while (subdomains.hasNext())
            {
                ModelDomain subDomain = (ModelDomain) subdomains.next();
                // The recursive call fetches the guard list again and writes into
                // _guardDescriptionTable again, so a deep domain tree makes one directory request
                // per domain.
                SortableTreeNode subDomainNode = createTreeForGuard(subDomain);
                rootNode.add(subDomainNode);
            }        
        }
        // The returned node holds modelDomain as its user object, which updateGuardTab later reads
        // via getUserObject.
        return rootNode;
    }
    
    /**
     * Updates tree information
     * 
     * @param modelDomain
     */
    public void updateTree(ModelDomain modelDomain)
    {
        // The whole subtree is rebuilt from scratch on each call; nothing from the previous tree
        // is reused except the model and JTree objects.
        SortableTreeNode rootNode = createTreeForGuard(modelDomain);
        // The first call creates the model. Later calls only replace its root, so the JTree keeps
        // its renderer, selection mode and listener.
        if (_treeModel == null)
        {			
            // First build:  create the model
            _treeModel = new DefaultTreeModel(rootNode);
        }
        else
        {			
            // Domain tree already exists:  just set the root in the model
            _treeModel.setRoot(rootNode);
        }
        
        // The JTree is created on the first call, which happens inside createGui; later calls skip
        // this block.
        if (_guardTree == null)
        {
            // Create the tree from the model
            _guardTree = new JTree();
			// TreeCellRenderer decides how domain, host and guard user objects are drawn.
			_guardTree.setCellRenderer(new TreeCellRenderer());
			// Single selection matches updateGuardTab, which reads only
			// getLastSelectedPathComponent.
			_guardTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // Each selection change clears the right-hand panels and reloads them through
            // updateGuardTab.
            _guardTree.addTreeSelectionListener(new TreeSelectionListenerForGuard());
            // Set the model in the tree
            _guardTree.setModel(_treeModel);
            // Turn on handles
            _guardTree.setShowsRootHandles(true);
        }
        
        // This is necessary to force expansion of the tree for some reason.
        _guardTree.expandRow(0);
        // The root row is shown so the top domain is visible above its hosts and subdomains.
        _guardTree.setRootVisible(true);				
    }
    
    /**
     *  Creates the different panels for the Guard Tab
     */
    protected void buildGuardConfPanel()
    {
        // Builds tab 0: general guard labels, the three "interest" lists, the policy table and the
        // action buttons, plus their listeners.
        _guardConfPanel=new JPanel(new GridBagLayout());
        _guardConfPanel.setFont(new Font("Dialog",Font.BOLD,12));
        // Being the first addTab, this panel gets index 0, which TAB_PANE_GUARD must equal.
        _tabPane.addTab("Guard Configuration",_guardConfPanel);
        // The guard tab is enabled via its index constant right after being added.
        _tabPane.setEnabledAt(TAB_PANE_GUARD,true);
        //***************************************************
        //1. Creating Guard General Information Panel
        JPanel guardInfoPanel=new JPanel(new GridBagLayout());
        // The four sections stack in rows 0 to 3 of _guardConfPanel: general info, interest lists,
        // policy table and buttons.
        guardInfoPanel.setBorder(new TitledBorder(" Guard General Information "));       
        GridBagConstraints gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=0;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.weighty=0.1;                //proportion of vertical space
        // Vertical weights of 0.1, 0.8, 0.7 and 0.1 give the interest and policy sections most of
        // the extra height: about 0.8/1.7 ≈ 47% and 0.7/1.7 ≈ 41%.
        _guardConfPanel.add(guardInfoPanel,gbc);        
        //***************************************************
        //2. Creating Guard Interes Panel
        JPanel interesPanel=new JPanel(new GridBagLayout());
        interesPanel.setBorder(new TitledBorder(" Guard Interes "));       
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=1;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=3;               //how many clumns it ocupates
        gbc.weightx=0.8;                //proportion of horizontal space
        gbc.weighty=0.8;                //proportion of vertical space
        // The interest panel spans three grid columns while the other sections span one.
        _guardConfPanel.add(interesPanel,gbc);        
       //***************************************************
        //3. Creating Policy Panel
        JPanel policyPanel=new JPanel(new GridBagLayout());
        policyPanel.setBorder(new TitledBorder(" List of Policies in Guard "));       
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=2;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.7;                //proportion of horizontal space
        gbc.weighty=0.7;                //proportion of vertical space
        // The policy table section sits in row 2, between the interest lists and the buttons.
        _guardConfPanel.add(policyPanel,gbc);        
        //***************************************************
        //4.Creating Buttons Panel
        JPanel buttonsPanel=new JPanel(new GridBagLayout());
        gbc= new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;//fills  entire rectangle
        gbc.anchor = GridBagConstraints.SOUTH; //position of left corner			
        gbc.insets=new Insets(0,0,0,0);//Inset of the region        
        gbc.gridx=0;                    //column index where guardPanel is placed
        gbc.gridy=3;                    //row index where guardPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.weighty=0.1;                //proportion of vertical space
        // The button row is anchored to the south of its cell.
        _guardConfPanel.add(buttonsPanel,gbc);        
        //****************************************************
        //Creating Components for Panel 1
        gbc= new GridBagConstraints();
        //Guard Name
        JLabel guardNameLabel=new JLabel("Guard Name:");
        // The caption labels go in column 0 and the value labels, filled by updateGuardTab, in
        // column 1 of rows 0 to 2.
        guardNameLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets=new Insets(0,5,5,0);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        // Each caption label shares a row index with its value label, so changing one gridy means
        // changing the other.
        guardInfoPanel.add(guardNameLabel,gbc);
        
        //Text area for Guard Name
        _guardNameTextLabel=new JLabel();
        // The value label reuses this constraints object, so only the fields set here differ from
        // the caption's.
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.weightx=0.1;
        // ipady adds 2 pixels to the value label's minimum height.
        gbc.ipady=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        gbc.insets=new Insets(5,0,5,33);
        guardInfoPanel.add(_guardNameTextLabel,gbc);
        //Guard Id
        gbc= new GridBagConstraints();
        JLabel guardIdLabel=new JLabel("Guard ID:");
        guardIdLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.insets=new Insets(5,5,5,0);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        guardInfoPanel.add(guardIdLabel,gbc);
        
        //Text area for Guard Id
        _guardIdTextLabel=new JLabel();
        gbc.gridx=1;
        gbc.gridy=1;
        gbc.weightx=0.1;
        gbc.ipady=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        gbc.insets=new Insets(5,0,5,33);
        guardInfoPanel.add(_guardIdTextLabel,gbc);
        //Guard Execution Env.
        gbc= new GridBagConstraints();
        JLabel guardExeEnvLabel=new JLabel("Guard Execution Environment:");
        guardExeEnvLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=2;
        gbc.insets=new Insets(5,5,5,0);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        guardInfoPanel.add(guardExeEnvLabel,gbc);
        
        //Text area for Guard Execution environment
        _guardExEnTextLabel=new JLabel();
        gbc.gridx=1;
        gbc.gridy=2;
        gbc.weightx=0.1;
        gbc.ipady=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        gbc.insets=new Insets(5,0,5,33);
        guardInfoPanel.add(_guardExEnTextLabel,gbc);
        //****************************************************
        //Creating Components for Panel 2
        //Action Classes
        JPanel actionClassPanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where actionClassPanel is placed
        gbc.gridy=0;                    //row index where actionClassPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.3;                //proportion of horizontal space
        gbc.weighty=0.3;                //proportion of vertical space
        interesPanel.add(actionClassPanel,gbc);  
        
        gbc=new GridBagConstraints();
        JLabel actionClassesLabel=new JLabel("Action Classes");
        actionClassesLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        actionClassPanel.add(actionClassesLabel,gbc);
        
        gbc=new GridBagConstraints();
        // The three list models are filled by setListModels and emptied by the tree selection
        // listener; setListModels adds entries only while a model is empty.
        _actionListModel=new DefaultListModel();
        // _actionList is the list GuardListSelectionListener reads to enable or disable Edit, Add
        // and Remove.
        _actionList=new JList(_actionListModel);
        // ColorCellRenderer is the starting renderer; setListModels switches to StringCellRenderer
        // once it adds a real class name.
        _actionList.setCellRenderer(new ColorCellRenderer());
        JScrollPane acPane=new JScrollPane(_actionList);
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTH;      //position of left corner			
        gbc.insets=new Insets(5,5,5,5);             //Inset of the region        
        gbc.gridx=0;                    //column index where actionClassPanel is placed
        gbc.gridy=1;                    //row index where actionClassPanel is placed
        gbc.weightx=0.9;                //proportion of horizontal space
        gbc.weighty=0.9;                //proportion of vertical space
        actionClassPanel.add(acPane,gbc);
        
        // Selecting or clearing an action class drives the Edit, Add and Remove buttons through
        // GuardListSelectionListener.
        ListSelectionModel lsm= _actionList.getSelectionModel();
		// The listener is on the list's selection model rather than on the JList, so it sees every
		// selection change event.
		lsm.addListSelectionListener(new GuardListSelectionListener());
        //****************************************************
        //Actor Classes
        JPanel actorClassPanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=1;                    //column index where actorClassPanel is placed
        gbc.gridy=0;                    //row index where actorClassPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.3;                //proportion of horizontal space
        gbc.weighty=0.3;                //proportion of vertical space
        interesPanel.add(actorClassPanel,gbc);  
        
        gbc=new GridBagConstraints();
        JLabel actorClassesLabel=new JLabel("Actor Classes");
        actorClassesLabel.setForeground(new Color(0,64,128));
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        actorClassPanel.add(actorClassesLabel,gbc);
        
        gbc=new GridBagConstraints();
        _actorClassListModel=new DefaultListModel();
        _actorClassList=new JList(_actorClassListModel);
        _actorClassList.setCellRenderer(new ColorCellRenderer());
        JScrollPane aClassPane=new JScrollPane(_actorClassList);
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTH;      //position of left corner			
        gbc.insets=new Insets(5,5,5,5);             //Inset of the region        
        gbc.gridx=1;                    //column index where actorClassPanel is placed
        gbc.gridy=1;                    //row index where actorClassPanel is placed
        gbc.weightx=0.9;                //proportion of horizontal space
        gbc.weighty=0.9;                //proportion of vertical space
        actorClassPanel.add(aClassPane,gbc);
        
        // The actor-class list has its own inline listener with the same enable and disable rule
        // as the action list.
        ListSelectionModel alsm= _actorClassList.getSelectionModel();
		// An empty selection disables all three buttons; any selection enables all three.
		alsm.addListSelectionListener(new ListSelectionListener()
        {
			public void valueChanged(ListSelectionEvent e)
            {
				// getSelectedIndex returns -1 when nothing is selected, which is the case right
				// after the model is emptied.
				if(_actorClassList.getSelectedIndex() == -1)
                {     	
                    _editButton.setEnabled(false);
                    _addButton.setEnabled(false);
                    _removeButton.setEnabled(false);
                }
                else
                {
                    //Something selected, enable the buttons.
                    _editButton.setEnabled(true);
                    _addButton.setEnabled(true);
                    _removeButton.setEnabled(true);
                }
            }
        });
		//***************************************************************************************
		//Actor Instances
        JPanel actorInstPanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=2;                    //column index where actorInstPanel is placed
        gbc.gridy=0;                    //row index where actorInstPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.3;                //proportion of horizontal space
        gbc.weighty=0.3;                //proportion of vertical space
        interesPanel.add(actorInstPanel,gbc);  
        
        gbc=new GridBagConstraints();
        JLabel actorInstLabel=new JLabel("Actor Instances");
        actorInstLabel.setForeground(new Color(0,64,128));
        gbc.gridx=2;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        actorInstPanel.add(actorInstLabel,gbc);
        
        gbc=new GridBagConstraints();
        _actorInstListModel=new DefaultListModel();
        _actorInstList=new JList(_actorInstListModel);
        _actorInstList.setCellRenderer(new ColorCellRenderer());
        JScrollPane aInstPane=new JScrollPane(_actorInstList);
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTH;      //position of left corner			
        gbc.insets=new Insets(5,5,5,5);             //Inset of the region        
        gbc.gridx=2;                    //column index where actorClassPanel is placed
        gbc.gridy=1;                    //row index where actorClassPanel is placed
        gbc.weightx=0.9;                //proportion of horizontal space
        gbc.weighty=0.9;                //proportion of vertical space
        actorInstPanel.add(aInstPane,gbc);
        
        // The actor-instance listener enables only Edit on a selection; Add and Remove keep
        // whatever state another listener last set.
        ListSelectionModel aIlsm= _actorInstList.getSelectionModel();
		// This listener is on the selection model of _actorInstList, which holds agent names
		// filled by setListModels.
		aIlsm.addListSelectionListener(new ListSelectionListener()
        {
			public void valueChanged(ListSelectionEvent e)
            {
				// With nothing selected, all three buttons are turned off, the same as for the
				// other two lists.
				if(_actorInstList.getSelectedIndex() == -1)
                {     	//No selection, disable the buttons.
                    _editButton.setEnabled(false);
                    _addButton.setEnabled(false);
                    _removeButton.setEnabled(false);
                }
                else
                {
                    //Something selected, enable edit Button.
                    _editButton.setEnabled(true);
                }
            }
        });
        //*****************************************************
        //Creating Components for Panel 3
		//Policy List Panel
        gbc= new GridBagConstraints();
        JLabel policyLabel=new JLabel("List of Policies");
        policyLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        policyPanel.add(policyLabel,gbc);
        
        gbc= new GridBagConstraints();
        // The three names fix the column order that updateGuardTab fills and
        // ConfigTableModel.getRowData reads back.
        Vector columnNames =new Vector(3);
        columnNames.addElement("Policy ID");
        columnNames.addElement("Policy Name");
        columnNames.addElement("Description");
        // The model starts from _policyListVector. Rows are added and removed through
        // _confTableModel, and clearTable empties it.
        _confTableModel =new ConfigTableModel(_policyListVector, columnNames);
		// This anonymous subclass makes every cell read-only, so the table is only a selection
		// source for the cache-refresh actions.
		_configTable= new JTable(_confTableModel)
        {
			public boolean isCellEditable(int row,int column)
            {
                return false;
            }
        };
        // The loop covers columns 0 and 1: the Policy ID column prefers 100 pixels, and the Policy
        // Name column may grow to at most 110 pixels.
        for(int i=0;i<2;i++)
        {
			// Columns are fetched from the column model by view index, which matches model order
			// until the user drags a column.
			TableColumn tableMod = _configTable.getColumnModel().getColumn(i);
			if (i ==0)
            {
			    tableMod.setPreferredWidth(100);
            }
			else if ( i == 1)
            {
				// A maximum width, unlike a preferred width, stops the name column from growing
				// past 110 pixels when the table is resized.
				tableMod.setMaxWidth(110);
            }
			else
            {
                tableMod.setPreferredWidth(100);
            }
        }
        
        JScrollPane ctbScrollPane=new JScrollPane(_configTable);
        ctbScrollPane.setViewportView(_configTable);
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTH;      //position of left corner			
        gbc.insets=new Insets(5,5,5,5);             //Inset of the region
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.weightx=0.9;
        gbc.weighty=0.9;
        policyPanel.add(ctbScrollPane,gbc);
        //*****************************************************
		//Policy Table Selection Configuration
        _configTable.setCellSelectionEnabled(false);
        _configTable.setShowGrid(true);
        _configTable.setShowHorizontalLines(true);
        _configTable.setShowVerticalLines(true);
        _configTable.setColumnSelectionAllowed(false);
        _configTable.setRowSelectionAllowed(true);
        // A throwaway JList supplies the ListSelectionModel; only its selection model is used.
        JList clist= new JList();
        ListSelectionModel clsm= clist.getSelectionModel();
        // Multiple-interval selection lets several policy rows be chosen, which
        // SubjectButton.setSelectedSubject reads through getSelectedRows for the "Specified
        // Policies" options.
        clsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Selecting a policy row disables Edit, Add and Remove through
        // ConfigTableSelectionHandler.
        clsm.addListSelectionListener(new ConfigTableSelectionHandler());
        // Installing the model replaces the table's own selection model, so the handler above
        // receives the table's row selections.
        _configTable.setSelectionModel(clsm);
        
	//*****************************************************
        //Creating components for Panel Buttons
        gbc=new GridBagConstraints();
        //Edit Button
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        // Edit, Add and Remove start disabled and are switched by the list listeners,
        // ConfigTableSelectionHandler and updateGuardTab.
        _editButton =new JButton("Edit");
        // The buttons stay off until a guard is picked in the tree or an item is picked in one of
        // the lists.
        _editButton.setEnabled(false);
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,13,5,8);
        buttonsPanel.add(_editButton,gbc);
        //Add Button
        gbc=new GridBagConstraints();
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        _addButton =new JButton("Add");
        _addButton.setEnabled(false);
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,13,5,8);
        buttonsPanel.add(_addButton,gbc);
        //Remove Butoon
        gbc=new GridBagConstraints();
        _removeButton =new JButton("Remove");
        _removeButton.setEnabled(false);
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        gbc.gridx=2;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,5,5,5);
        buttonsPanel.add(_removeButton,gbc);	
        //save Snapshot button
        gbc=new GridBagConstraints();
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        // Save and Refresh are SubjectButtons; the refresh popup calls setSelectedSubject on
        // whichever SubjectButton is held in _selectedBtn.
        _saveButton =new SubjectButton("Save Snapshot");
        gbc.gridx=3;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,5,5,5);
        buttonsPanel.add(_saveButton,gbc);
        //refresh button
        gbc=new GridBagConstraints();
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        // Refresh Cache is disabled by updateGuardTab when the tree has no selection and enabled
        // when it has one.
        _refreshButton =new SubjectButton("Refresh Cache");
        gbc.gridx=4;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,8,5,13);
        buttonsPanel.add(_refreshButton,gbc);
        
		//***************************************************************
		_editButton.addActionListener(new ActionListener()
		{
	        public void actionPerformed(ActionEvent ae)
    	    {
            }
        });
		//***************************************************************
		_addButton.addActionListener(new ActionListener()
		{
	        public void actionPerformed(ActionEvent ae)
    	    {
            }
        });
		//***************************************************************
		_removeButton.addActionListener(new ActionListener()
		{
	        public void actionPerformed(ActionEvent ae)
    	    {
            }
        });
		//***************************************************************
        //Save Snapshot
        _saveButton.addActionListener(new ActionListener()
        {
            // The snapshot uses _guardId, which holds the text of the node last selected in the
            // tree ("" before any selection).
            public void actionPerformed(ActionEvent ae)
            {
                String str = "data";
                try
                {
                    // The guard state is fetched before the file chooser opens, so a cancelled
                    // dialog still costs one tunnel call.
                    GuardState gs=_tunnelClient.getGuardStateFor(_guardId);
                    // A DirectoryFailure from the fetch skips the save dialog; only its stack
                    // trace is printed.
                    saveSnapshotToFile(gs);
                }
                catch(DirectoryFailure df)
                {
                    df.printStackTrace();
                }
            }
        });
        //***************************************************************
        //Refresh Button
        _refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // A new popup and a new listener are built on each click, so menu items from
                // earlier clicks are not reused.
                _subjectMenu = new JPopupMenu();
                // The listener must be assigned before the SubjectMenuItem constructors below run,
                // since each item registers whatever _subjectActionListener holds at that moment.
                _subjectActionListener = new SubjectActionListener();
                // SubjectActionListener sends the chosen menu item to _selectedBtn, so this
                // assignment routes the choice to the refresh button's setSelectedSubject.
                _selectedBtn=_refreshButton;
                // The six option strings must match the comparisons in setSelectedSubject
                // character for character.
                Vector cacheVector=getRefreshCacheOptions();                
                for(Enumeration e=cacheVector.elements(); e.hasMoreElements();)
                {
                    String str=(String)e.nextElement();                
                    // Each option becomes a SubjectMenuItem whose text is later read back as
                    // _refreshCacheStr.
                    _subjectMenu.add(new SubjectMenuItem(str));
                }
                // The popup opens with its top-left corner at the button's own top-left corner
                // (offset 0, 0).
                _subjectMenu.show(_refreshButton, 0, 0);   
            }
        });
    }
    
    /**
     *  Create Logger Panel
     */
    protected void buildLoggerPanel()
    {
        // Builds tab 1: the logging checkbox, the event table, the three filters and the Get
        // Events and Remove Event buttons.
        _loggerPanel=new JPanel(new GridBagLayout());
        _loggerPanel.setFont(new Font("Dialog",Font.BOLD,12));
        // Added second, so this panel has index 1, which TAB_PANE_LOGGER must equal.
        _tabPane.addTab("Logger",_loggerPanel);
        // The logger tab is enabled via its index constant.
        _tabPane.setEnabledAt(TAB_PANE_LOGGER,true);
        
        /*********************************************************************/
        //1. Creating Logger Configuration Panel
        JPanel logConfigPanel=new JPanel(new GridBagLayout());
        logConfigPanel.setBorder(new TitledBorder(" Policy Action Logger Configuration "));       
        GridBagConstraints gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where logPanel is placed
        gbc.gridy=0;                    //row index where logPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.weighty=0.1;                //proportion of vertical space
        _loggerPanel.add(logConfigPanel,gbc);
        
        //*********************************************************************
        //2. Creating Event List Panel Panel
        JPanel eventsPanel=new JPanel(new GridBagLayout());
        eventsPanel.setBorder(new TitledBorder(" Events List "));       
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where logPanel is placed
        gbc.gridy=1;                    //row index where logPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.8;                //proportion of horizontal space
        gbc.weighty=0.8;                //proportion of vertical space
        _loggerPanel.add(eventsPanel,gbc);
        //***********************************************************************
        //3. Creating Logger Filters Panel
        JPanel filtersPanel=new JPanel(new GridBagLayout());
        filtersPanel.setBorder(new TitledBorder(" Logger Event Filters "));       
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where logPanel is placed
        gbc.gridy=2;                    //row index where logPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.3;                //proportion of horizontal space
        gbc.weighty=0.3;                //proportion of vertical space
        _loggerPanel.add(filtersPanel,gbc);
        //**********************************************************************
        //4. Creating Logger Buttons Panel
        JPanel buttonsPanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        //Actions
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.SOUTH;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where logPanel is placed
        gbc.gridy=3;                    //row index where logPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.weighty=0.1;                //proportion of vertical space
        _loggerPanel.add(buttonsPanel,gbc);
        //****************************************************
        //Creating Components for Panel 1
        gbc=new GridBagConstraints();
        // The checkbox reflects and drives the logging state of the guard in _guardId.
        // updateGuardTab ticks it whenever a guard is selected.
        _logCheckBox=new JCheckBox();
        _logCheckBox.setText("Currently Active");
        _logCheckBox.setForeground(new Color(0,64,128));
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,13,5,5);
        logConfigPanel.add(_logCheckBox,gbc);
        
        gbc.fill=GridBagConstraints.HORIZONTAL;
        _policyButton=new JButton("Logger Policies");
        _policyButton.setForeground(new Color(0,64,128));
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,5,5,13);
        logConfigPanel.add(_policyButton,gbc);
        //********************************************************
        //Action for CheckBox
        _logCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // A SELECTED event sends TRUE and a DESELECTED event sends FALSE for the current
                // _guardId.
                if(e.getStateChange()==ItemEvent.SELECTED)
                {
                    try
                    {
                        // updateGuardTab's setSelected(true) fires this branch only if the box was
                        // unticked, so on guard selection the enable request may be sent here and
                        // then again directly by updateGuardTab.
                        _tunnelClient.setGuardLoggingState(new Boolean(true),_guardId);
                        System.out.println("<Selected>");
                    }
                    catch(DirectoryFailure df)
                    {
                        df.printStackTrace();
                    }
                }
                else if(e.getStateChange()==ItemEvent.DESELECTED)
                {
                    try
                    {
                        // Unticking sends FALSE for whatever guard is currently in _guardId;
                        // failures are only printed and the box stays unticked.
                        _tunnelClient.setGuardLoggingState(new Boolean(false),_guardId);
                        System.out.println("<Deselected>");
                    }
                    catch(DirectoryFailure dfl)
                    {
                        dfl.printStackTrace();
                    }
                }
            }
        });
        //***********************************************
        //Action for Logger Policy Button
        _policyButton.addActionListener(new ActionListener()
        {
             public void actionPerformed(ActionEvent e)
             {
                System.out.println("<No ready yet>");
             }
           });
        //****************************************************
        //Creating Components for Panel 2
        gbc=new GridBagConstraints();
        // The five column names fix the cell order built by getGuardAllLogs and read by
        // LoggerTableModel.getRowElements.
        Vector columnNames =new Vector(5);
        columnNames.addElement("Begin Time");
        columnNames.addElement("Policy Action");
        columnNames.addElement("Control Agent");
        columnNames.addElement("Control Action");
        columnNames.addElement("Deciding Policy ID");
        
        // _model is the model that getGuardAllLogs, updateGuardTab and the tree listener add rows
        // to or remove rows from.
        _model =new LoggerTableModel(_eventListVector, columnNames);
		_eventTable= new JTable(_model);
        // Preferred widths are relative while the table auto-resizes: the policy ID column asks
        // for 30 and the other four for 15 each, so it starts at about 30/90, or one third, of the
        // width.
        for(int i=0;i<5;i++)
        {
			TableColumn tableMod =_eventTable.getColumnModel().getColumn(i);
			// Column 4 holds the deciding policy ID, which can be a long identifier.
			if (i ==4)
                tableMod.setPreferredWidth(30);
			else
                tableMod.setPreferredWidth(15);
        }
        //Event Table
        JScrollPane tbScrollPane=new JScrollPane(_eventTable);
        tbScrollPane.setViewportView(_eventTable);
        //**************************************************
        _eventTable.setCellSelectionEnabled(false);
        _eventTable.setShowGrid(true);
        _eventTable.setShowHorizontalLines(true);
        _eventTable.setShowVerticalLines(false);
        _eventTable.setColumnSelectionAllowed(false);
        _eventTable.setRowSelectionAllowed(true);
		//Making Columns colored
		_eventTable.setDefaultRenderer(Object.class,new EventTableCellRenderer());
        //making cells not editable
        _eventTable=new JTable(_model)
        {
			public boolean isCellEditable(int row,int column)
			{	return false;	}
		};
        // As with the policy table, a throwaway JList supplies the selection model.
        JList list= new JList();
        ListSelectionModel lsm= list.getSelectionModel();
        // Single selection matches TableListSelectionHandler, which reads one row through
        // getSelectedRow.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The handler reads the five cells of the selected event row through
        // LoggerTableModel.getRowElements.
        lsm.addListSelectionListener(new TableListSelectionHandler());
        // The selection model is installed on the JTable object currently held in _eventTable.
        _eventTable.setSelectionModel(lsm);
        
        gbc=new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=1.0;
        gbc.weighty=1.0;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=new Insets(0,0,0,0);
        eventsPanel.add(tbScrollPane,gbc);
        //******************************************************
        //Creating Components for Panel 3
        gbc=new GridBagConstraints();
        JLabel actionLabel=new JLabel("Policy Action:");
        actionLabel.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        filtersPanel.add(actionLabel,gbc);
        
        // The action filter model starts empty; getPolicyActions, called from initialize, puts
        // "All" at index 0 and short action names after it.
        _actionModel =new DefaultComboBoxModel();
        _actionComboBox =new JComboBox(_actionModel);
        gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.weightx=0.0;
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.weightx=0.33;
        gbc.insets=new Insets(5,5,5,5);
        filtersPanel.add(_actionComboBox,gbc);
        
        //************************************************************
        gbc=new GridBagConstraints();
        JLabel actorLabel=new JLabel("Control Agent:");
        actorLabel.setForeground(new Color(0,64,128));
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        filtersPanel.add(actorLabel,gbc);
        
        // The actor filter model is filled by getActorsList in the same way, with agent short
        // names after "All".
        _actorModel =new DefaultComboBoxModel();
        _actorComboBox =new JComboBox(_actorModel);
        gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.gridx=1;
        gbc.gridy=1;
        gbc.weightx=0.3;
        gbc.insets=new Insets(5,5,5,5);
        filtersPanel.add(_actorComboBox,gbc);
        //******************************************************
        //radio for time
        gbc=new GridBagConstraints();
        JLabel timeLabel=new JLabel("Time Period:");
        timeLabel.setForeground(new Color(0,64,128));
        gbc.gridx=2;
        gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        gbc.weightx=0.2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor =GridBagConstraints.NORTHWEST;
        filtersPanel.add(timeLabel,gbc);
        
        // None of the three radio buttons starts selected, so _timeStr stays "" and Get Events
        // takes the custom-range branch until All or Latest is clicked.
        JRadioButton allButton   = new JRadioButton("All");
        JRadioButton latestButton   = new JRadioButton("Latest");
        JRadioButton editTimeButton   = new JRadioButton("Edit Time");
        ButtonGroup group =new ButtonGroup();
        group.add(allButton);
        group.add(latestButton);
        group.add(editTimeButton);
        // GridLayout(0, 1) means one column and as many rows as needed, so the radio buttons and
        // the Start and End labels and fields stack as seven rows.
        JPanel radioPanel=new JPanel(new GridLayout(0,1));
        radioPanel.add(allButton);
        radioPanel.add(latestButton);
        radioPanel.add(editTimeButton);
        gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.gridx=2;
        gbc.gridy=1;
        gbc.weightx=0.2;
        gbc.insets=new Insets(5,5,5,5);
        filtersPanel.add(radioPanel,gbc);
        //Start and end fields for the edited time period
        JLabel startLbl=new JLabel("Start:");
        _startField=new JTextField();
        // Both fields start with the current time formatted as MM/dd/yy HH:mm:ss, the same pattern
        // parseTime reads back.
        String str=formatDate(System.currentTimeMillis());
        // The start field gets the same string as the end field, so the default range covers a
        // single second.
        _startField.setText(str);
        radioPanel.add(startLbl);
        radioPanel.add(_startField);
        
        JLabel endLbl=new JLabel("End:");
        _endField=new JTextField();
        // The end field reuses the string computed for the start field rather than formatting the
        // clock again.
        _endField.setText(str);
        radioPanel.add(endLbl);
        radioPanel.add(_endField);
        
        //********************************************************
        //Action for Action ComboBox
        _actionComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JComboBox src = (JComboBox)e.getSource();
                int index = src.getSelectedIndex();
                // The selected item is kept in _actionStr; the Get Events handler reads
                // _actionModel's selection itself.
                _actionStr= (String)src.getSelectedItem();
            }
        });
        //**************************************************
        //Action for Actor ComboBox
        _actorComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JComboBox src = (JComboBox)e.getSource();
                int index = src.getSelectedIndex();
                // The actor selection is kept in _actorStr in the same way.
                _actorStr= (String)src.getSelectedItem();
            }
        });
        //**************************************************
        //For Time radio
        allButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Both date fields are disabled for "All", since that branch sends empty start and
                // end times.
                _startField.setEnabled(false);
                _endField.setEnabled(false);
                // The "All" value matches the case-insensitive check in the Get Events handler.
                _timeStr="All";
            }
        });
        
        latestButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _startField.setEnabled(false);
                _endField.setEnabled(false);
                // "Latest" is matched case-insensitively by the Get Events handler and sends the
                // latest flag as TRUE.
                _timeStr="Latest";
            }
        });
        
        editTimeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An empty _timeStr matches neither "Latest" nor "All", so Get Events parses the
                // two fields as the time range.
                _timeStr="";
                _startField.setEnabled(true);
                _endField.setEnabled(true);
            }
        });
        //*********************************************************
        //Creating Components for Panel 4
        gbc=new GridBagConstraints();
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        JButton eventButton=new JButton("Get Events");
        eventButton.setForeground(new Color(0,64,128));
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,26,5,13);
        buttonsPanel.add(eventButton,gbc);
        //*************************************************************
        JButton removeButton=new JButton("Remove Event");
        removeButton.setForeground(new Color(0,64,128));
        gbc.fill =GridBagConstraints.HORIZONTAL;          //fills  entire rectangle
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.insets=new Insets(5,13,5,26);
        buttonsPanel.add(removeButton,gbc);
        //*************************************************************
        //Action for GetEvents Button
        eventButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // If no node has been recorded by updateGuardTab, the current tree selection is
                // used instead.
                if(_currentNode == null)
                    _currentNode=(SortableTreeNode)_guardTree.getLastSelectedPathComponent();
                // A null node, from an empty tree selection, gives a null object and the error
                // dialog below.
                Object obj=(_currentNode == null) ? null : _currentNode.getUserObject();
                System.out.println(">>>>GuardId selected: "+obj);
                // A new, invisible JFrame is the parent of the dialog; the message is shown and no
                // log request is made.
                if( obj == null)
                {
                    JFrame f= new JFrame();
                    JOptionPane.showMessageDialog(f, "Please select a Guard", "Error Message",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String guardId=null;
                // guardId stays null when the node is a domain or host rather than an iModelGuard,
                // and that null is passed to getSpecifiedLogs.
                if( obj instanceof iModelGuard)
                {
                    // For a guard node, its toString() is the guard id, the same string used as
                    // the key in _guardDescriptionTable.
                    guardId=obj.toString();
                }
                //action
                String actionStr=(String)_actionModel.getSelectedItem();
                // "All" becomes an empty filter string. Any other entry is a short name mapped
                // back to its full name, so an entry shown as "Notify" is sent as the "ns#Notify"
                // it was made from.
                String action=null;
                // equalsIgnoreCase requires a selected item; the model is non-null only after
                // initialize has filled the combo box.
                if(actionStr.equalsIgnoreCase("All"))
                    action= "";
                else
                    action=(String)_loggerURLTable.get(actionStr);
                //actor
                String actorStr=(String)_actorModel.getSelectedItem();
                // The actor filter is translated the same way through the same _loggerURLTable.
                String actor=null;
                // Action and actor short names share one table, so a later put overwrites an
                // earlier one when both share a short name.
                if(actorStr.equalsIgnoreCase("All"))
                    actor= "";
                else
                    actor=(String)_loggerURLTable.get(actorStr);
                //time_latest/all
                Boolean latestIsActive=new Boolean(false);
                //time
                String startTime="";
                String endTime="";
                
                System.out.println("<><><><_timeStr: "+_timeStr);
                // Three paths: "Latest" sends TRUE with empty times, "All" sends FALSE with empty
                // times, and anything else (Edit Time or no radio chosen) sends FALSE with the
                // parsed start and end times.
                if(_timeStr.equalsIgnoreCase("Latest"))
                {
                    // Only this branch sets the latest flag to TRUE.
                    latestIsActive=new Boolean(true);
                    try
                    {
                        // The returned Vector is passed to getGuardAllLogs only when non-empty;
                        // its elements must be ActionInstanceDescriptionImpl.
                        Vector logVector=_tunnelClient.getSpecifiedLogs(action, actor, "", "", latestIsActive, guardId);                        
                        System.out.println("<><><><logVector From latest: "+logVector);
                        // New rows are appended to the event table; it is emptied only when the
                        // tree selection changes.
                        if(!logVector.isEmpty())
                            getGuardAllLogs(logVector);
                    }
                    catch(DirectoryFailure df)
                    {
                        df.printStackTrace();
                    }
                }
                else if(_timeStr.equalsIgnoreCase("All"))
                {
                    // With "All", the request carries no time bounds and the latest flag is FALSE.
                    latestIsActive=new Boolean(false);
                    try
                    {
                        System.out.println(">>>>ALL/action/actor/time: "+action+"/"+actor+"/"+latestIsActive);
                        // Same call as for "Latest", differing only in the Boolean flag.
                        Vector logVector=_tunnelClient.getSpecifiedLogs(action, actor, "", "", latestIsActive, guardId);
                        System.out.println(">>>>logVector with ALL: "+logVector);
                        if(!logVector.isEmpty())
                            getGuardAllLogs(logVector);
                    }
                    catch(DirectoryFailure df)
                    {
                        df.printStackTrace();
                    }
                }
                else
                {
                    System.out.println("<><><><startTime: "+_startField.getText());
                    System.out.println("<><><><endTime: "+_endField.getText());
                    //parse begTime & end time
                    startTime=parseTime(_startField.getText().trim());
                    // parseTime turns each field into milliseconds as a decimal string, or "-1"
                    // when the text does not parse; "12:00" alone gives "-1".
                    endTime=parseTime(_endField.getText().trim());
                    
                    latestIsActive=new Boolean(false);
                    try
                    {
                        // The two millisecond strings bound the requested log range.
                        Vector logVector=_tunnelClient.getSpecifiedLogs(action, actor, startTime, endTime, latestIsActive, guardId);
                        System.out.println(">>>>logVector when edit time: "+logVector);
                        if(!logVector.isEmpty())
                            getGuardAllLogs(logVector);
                    }
                    catch(DirectoryFailure dfl)
                    {
                        dfl.printStackTrace();
                    }
                }
            }
        });
        
        //******************************************************
        //Action for removeButton
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("<No ready yet>");
                String action=(String)_actionModel.getSelectedItem();
                String actor=(String)_actorModel.getSelectedItem();
            }
        });
    }
    
    /**
     * Get the policy actions and sets a combo box
     * 
     */
    protected void getPolicyActions()
    {
        // "All" goes at index 0 so it is the default selection; the Get Events handler maps it to
        // an empty filter.
        _actionModel.insertElementAt("All",0);
        Set actionList=null;
        try
        {
            // Any exception here, not only DirectoryFailure, is printed, and the box keeps just
            // "All".
            actionList=_tunnelClient.getSubClassesOf(PolicyActionConcepts.DisclosePolicyAction());
        }
        catch(Exception e)
        {
            System.out.println("<UnknownConceptException>");
            e.printStackTrace();
        }
        // A null or empty set leaves "All" as the only choice.
        if(actionList==null||actionList.isEmpty())
            System.out.println("<No Policy Action>");
        else
        {
            // i starts at 1 so the entries follow "All" in the set's iteration order.
            int i=1;
            for(Iterator acIt=actionList.iterator(); acIt.hasNext(); )
            {
                String str=(String)acIt.next();
                // The combo box shows the text after the last '#', so "ns#Notify" is listed as
                // "Notify".
                _actionModel.insertElementAt(getShortName(str),i);
                // The short-to-full mapping lets the Get Events handler send the full name for the
                // short one shown.
                _loggerURLTable.put(getShortName(str),str);
                i++;
            }                    
        }
    }
    
    /**
     * Gets the list of Agents to use in the Combo box
     *
     */
    protected void getActorsList()
    {
        // Same pattern as getPolicyActions, using agent instances instead of policy-action
        // subclasses.
        _actorModel.insertElementAt("All",0);
        Set actorList=null;
        try
        {
            // Exceptions are caught broadly; on failure the actor box holds only "All".
            actorList=_tunnelClient.getInstancesOf(ActorConcepts.Agent());
        }
        catch(Exception e)
        {
            System.out.println("<UnknownConceptException>");
                e.printStackTrace();
        }
        // A null or empty set leaves only "All"; the printed message is the same one
        // getPolicyActions uses.
        if(actorList==null||actorList.isEmpty())
        {
            System.out.println("<No Policy Action>");
        }
        else
        {
            int i=1;
            for(Iterator actIt=actorList.iterator(); actIt.hasNext(); )
            {
                String str=(String)actIt.next();
                // Agent short names follow "All" in the set's iteration order.
                _actorModel.insertElementAt(getShortName(str),i);
                // These entries share _loggerURLTable with the action names.
                _loggerURLTable.put(getShortName(str),str);
                i++;
            }                    
        }
    }
    
    /**
     * Saves the snapshot of the guard in a file.
     */
    protected void saveSnapshotToFile(GuardState gs)
    {
        // _configPath is static, so the chooser opens where the last save by any instance went,
        // starting at ".".
        JFileChooser chooser=new JFileChooser(_configPath);
        ExampleFileFilter configFilter=new ExampleFileFilter();
        // Only the filter's extension and description are set; the saved name gets ".grd" appended
        // below regardless of the filter.
        configFilter.addExtension("grd");
        configFilter.setDescription("Guard");
        chooser.addChoosableFileFilter(configFilter);
        chooser.setFileFilter(configFilter);
        
        // The save dialog is parented on the guard configuration panel.
        int returnVal = chooser.showSaveDialog(_guardConfPanel);
        // Cancel or an error returns without writing anything and without changing _configPath.
        if(returnVal !=JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        
        // ".grd" is appended to whatever path was chosen, so picking "a" writes "a.grd" and
        // picking "a.grd" writes "a.grd.grd".
        String filename = chooser.getSelectedFile().getPath()+".grd";
        // Storing the file path means the next chooser opens in that file's parent directory,
        // since JFileChooser uses the parent when given a non-directory.
        _configPath=filename;
        System.out.println("Saving Guard file to: "+filename);
        try
        {
            // FileOutputStream creates the file or truncates an existing one of the same name.
            FileOutputStream fos=new FileOutputStream(filename);
            // Java serialization is used, so GuardState must be Serializable or writeObject
            // throws; the exception is printed.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The whole guard state graph goes into one object write; reading it back needs
            // ObjectInputStream and the same class.
            oos.writeObject(gs);
            oos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the panel for the repository
     *
     */
    protected void buildRepositoryPanel()
    {
        // Builds tab 2: the list of repository types, the component table with its editable Enable
        // column, and a Remove button.
        _repositoryPanel=new JPanel(new GridBagLayout());
        _repositoryPanel.setFont(new Font("Dialog",Font.BOLD,12));
        // Added third, so this panel has index 2, which TAB_PANE_REPOSITORY must equal.
        _tabPane.addTab("Repository",_repositoryPanel);
        // The repository tab is enabled via its index constant.
        _tabPane.setEnabledAt(TAB_PANE_REPOSITORY,true);
        
        //*********************************************
        //Repository List Panel
        JPanel repListPanel=new JPanel(new GridBagLayout());
        repListPanel.setBorder(new TitledBorder(" Repository List "));
        GridBagConstraints gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.BOTH;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.insets=new Insets(0,0,0,0);
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridheight=1;
        gbc.gridwidth=1;
        gbc.weightx=0.3;
        gbc.weighty=0.3;
        _repositoryPanel.add(repListPanel,gbc);
        
        //*********************************************
        //Repository Table Panel
        JPanel repTablePanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        gbc.fill=GridBagConstraints.BOTH;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.insets=new Insets(0,0,0,0);
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.gridheight=1;
        gbc.gridwidth=1;
        gbc.weightx=0.6;
        gbc.weighty=0.6;
        _repositoryPanel.add(repTablePanel,gbc);
        //**********************************************
        //Buttons Panel
        JPanel buttonsPanel=new JPanel(new GridBagLayout());
        gbc=new GridBagConstraints();
        gbc.fill =GridBagConstraints.BOTH;          //fills  entire rectangle
        gbc.anchor = GridBagConstraints.SOUTH;      //position of left corner			
        gbc.insets=new Insets(0,0,0,0);             //Inset of the region        
        gbc.gridx=0;                    //column index where logPanel is placed
        gbc.gridy=2;                    //row index where logPanel is placed
        gbc.gridheight=1;              //how many rows it ocupates
        gbc.gridwidth=1;               //how many clumns it ocupates
        gbc.weightx=0.1;                //proportion of horizontal space
        gbc.weighty=0.1;                //proportion of vertical space
        _repositoryPanel.add(buttonsPanel,gbc);
        //********************************************
        //Creating Components for Panel 1
        gbc=new GridBagConstraints();
        _repListModel=new DefaultListModel();
        _repList=new JList(_repListModel);
        JScrollPane repPane=new JScrollPane(_repList);
        gbc.fill=GridBagConstraints.BOTH;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.insets=new Insets(5,95,5,95);
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.weightx=0.5;
        gbc.weighty=0.5;
        repListPanel.add(repPane,gbc);
        // These five fixed names are sent as the repository type to the tunnel client when one is
        // chosen, and again when a component's Enable box is changed.
        _repListModel.addElement("Classifiers");
        _repListModel.addElement("Enablers");
        _repListModel.addElement("Enforcers");
        _repListModel.addElement("HistoryMonitors");
        _repListModel.addElement("Instantiators");
        ListSelectionModel lsmr= _repList.getSelectionModel();
        // Single selection; the list listener loads exactly one repository type into the table.
        lsmr.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// RepositoryListSelectionListener refills _tableVector for the selected guard when the
		// selection settles.
		lsmr.addListSelectionListener(new RepositoryListSelectionListener());
        //*********
        _repModel=new RepositoryTableModel(_tableVector);
        // The three columns come from RepositoryTableModel.getColumnCount.
        _repTable= new JTable(_repModel);
        //setting name of columns
        _repTable.getColumn("A").setHeaderValue("Ontology Concept Name");
        // The model inherits AbstractTableModel's default column names "A", "B" and "C", which
        // serve as lookup identifiers here; only the header text shown to the user is changed.
        _repTable.getColumn("B").setHeaderValue("Component Name");
        _repTable.getColumn("C").setHeaderValue("Enable");
        // Concept and component columns prefer 100 pixels each and the Enable column 20, so the
        // checkbox column stays narrow.
        for(int i=0;i<3;i++)
        {
			TableColumn tableMod = _repTable.getColumnModel().getColumn(i);
			if (i ==0)
			    tableMod.setPreferredWidth(100);
			else if ( i == 1)
				tableMod.setPreferredWidth(100);
			else if ( i == 2)
				tableMod.setPreferredWidth(20);
        }
        //Repository Table
        JScrollPane tbScrollPane=new JScrollPane(_repTable);
        tbScrollPane.setViewportView(_repTable);
        //*********
        _repTable.setCellSelectionEnabled(true);
        _repTable.setShowGrid(true);
        _repTable.setShowHorizontalLines(true);
        _repTable.setShowVerticalLines(false);
        _repTable.setColumnSelectionAllowed(false);
        _repTable.setRowSelectionAllowed(true);
        // A throwaway JList's selection model gives the table single-row selection.
        JList list= new JList();
        ListSelectionModel tlsm= list.getSelectionModel();
        tlsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting a row enables the Remove button through TableRepSelectionHandler.
        tlsm.addListSelectionListener(new TableRepSelectionHandler());
        // The new selection model replaces the table's own.
        _repTable.setSelectionModel(tlsm);
        
        // Because only column 2 is editable, user edits reach this listener as Enable toggles, and
        // each one sends the new status to the guard.
        _repTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // Row and column come from the event; for an edit made through setValueAt they
                // name the changed cell.
                int row=e.getFirstRow();
                // getColumn returns the edited column index, here 2 for the Enable box.
                int column=e.getColumn();
                TableModel model=(TableModel)e.getSource();
                // The column name is read but the status call below does not use it.
                String columnName=model.getColumnName(column);
                // Column 0 holds the short concept name; _repTableInfo maps it back to the full
                // name that was shortened in getRepositoryInfo.
                String asscOntStr=(String)model.getValueAt(row, 0);//associated ontology concept
                // A short name missing from _repTableInfo yields null, which is passed on as is.
                String asscOntType =(String)_repTableInfo.get(asscOntStr);
                // Column 2 holds the Boolean checkbox value after the edit.
                Boolean bol=(Boolean)model.getValueAt(row, 2);//boolean if is selected
                // The repository type is whatever the list currently has selected.
                String repType=(String)_repList.getSelectedValue();
                try
                {
                    // The request names the repository, the full concept name, the new flag and
                    // the current _guardId; any exception is printed and the checkbox keeps its
                    // new value.
                    _tunnelClient.changeComponentEnabledStatus(repType,asscOntType,bol,_guardId);
                }
                catch(Exception exp)
                {
                    System.out.println("-->>Unable to change the status!");                    
                    exp.printStackTrace();
                }
            }
        });
        //*******************************************
        gbc=new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=1.0;
        gbc.weighty=1.0;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=new Insets(0,0,0,0);
        repTablePanel.add(tbScrollPane,gbc);
        //************************************************
        //Creating Components for Panel 2
        gbc=new GridBagConstraints();
        // The Remove button starts disabled and is enabled by TableRepSelectionHandler once a row
        // is selected.
        _removeRepButton=new JButton("Remove");
        _removeRepButton.setForeground(new Color(0,64,128));
        // It is not disabled again when the selection is cleared.
        _removeRepButton.setEnabled(false);
        gbc.fill =GridBagConstraints.HORIZONTAL;//fills  entire rectangle
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.gridx=2;
        gbc.gridy=0;
        gbc.weightx=0.2;
        gbc.ipady=6;
        gbc.insets=new Insets(5,200,5,200);
        buttonsPanel.add(_removeRepButton,gbc);
    }
    
    /**
     * Gets the information from the specified repository
     * @param repType the repository name
     * @return
     */
    protected Vector getRepositoryInfo(String repType)
    {
        // Returns one Vector per component: [short concept name, component name, Boolean enabled],
        // in Hashtable key order, which is unspecified.
        Vector row=new Vector();
        try
        {
            // The table maps full concept names to component names for this repository type and
            // _guardId.
            Hashtable ht=_tunnelClient.getRepositoryTableInformation(repType,_guardId);
            // A null table gives an empty result, which the list listener treats as no rows.
            if(ht!=null)
            {
                // Keys and values are cast to String; other types raise ClassCastException, which
                // the broad catch turns into a partial result.
                for(Enumeration e=ht.keys();e.hasMoreElements();)
                {
                    String key=(String)e.nextElement();
                    String value=(String)ht.get(key);
                    Vector row1=new Vector();
                    // The concept is shortened for display; "ns#Foo" shows as "Foo".
                    row1.add(getShortName(key));
                    row1.add(value);
                    // The short-to-full mapping lets the table-change listener send the full
                    // concept name back to the tunnel client.
                    _repTableInfo.put(getShortName(key),key);
                    // One extra tunnel call per row fetches the enabled flag, keyed by component
                    // name rather than concept.
                    Boolean enable=_tunnelClient.getComponentEnabledStatus(repType,value,_guardId);
                    row1.add(enable);
                    // A failure partway through returns the rows collected so far.
                    row.addElement(row1);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        
        return row;
    }
    
    /**
     * Returns the tab that contains the Guard's information
     * 
     * @return
     */
    public JPanel getGuardTab()
    {
        // The left half: the labelled guard tree.
        return _guardTab;
    }
    
    /**
     * Returns the panel right, which is where the different tabs are located
     * 
     * @return
     */
    public JPanel getGuardRightPanel()
    {
        // The right half: the tabbed detail panels.
        return _guardRightPanel;
    }
    
    /**
     * Creates a vector with the refresh options for the Cache
     * 
     * @return
     */
    protected Vector getRefreshCacheOptions()
    {
        // The order here is the order the refresh popup shows its items in.
        Vector refVector=new Vector();
        
        // Each string must equal one compared in SubjectButton.setSelectedSubject, or the choice
        // falls through to its final "Error" print.
        refVector.add("Refresh Policy Complete");
        refVector.add("Refresh Policy Partial");
        refVector.add("Refresh All Policies Complete");
        refVector.add("Refresh All Policies Partial");
        refVector.add("Refresh Specified Policies Complete");
        refVector.add("Refresh Specified Policies Partial");
        
        return refVector;
    }
    
    /**
     * It is used to put the information of default Guard tags in the corresponding 
     * models so that it can be used
     * 
     * @param dkd
     */
    protected void setListModels(DefaultKAoSGuardDescription dkd)
    {
        //Action Classes
        if(_actionListModel.isEmpty())
        {
            // Each of the three lists is filled only while empty; the tree selection listener
            // empties all three before updateGuardTab calls this, so each guard selection
            // repopulates them.
            List actionClasses=dkd.getControlledActionClasses();
            // A null action-class list returns at once, so the actor-class and actor-instance
            // lists are not filled for that guard either.
            if(actionClasses==null)
            {
                System.out.println(">>>List of actionClasses: null");
                // This early return leaves the actor lists empty, unlike an empty list, which
                // shows "All".
                return;
            }
            // A non-empty list shows each class; an empty one shows the single entry "All".
            if(actionClasses.size()>0)
            {
                for(Iterator it=actionClasses.iterator();it.hasNext();)
                {
                    String action=(String)it.next();
                    // The renderer switches to StringCellRenderer, which shows the short name with
                    // the full name as tooltip, and is not switched back by this class.
                    _actionList.setCellRenderer(new StringCellRenderer());
                    _actionListModel.addElement(action);
                }
            }
            else
            {
                // "All" is drawn in blue by ColorCellRenderer, unless an earlier guard already
                // switched this list to StringCellRenderer.
                _actionListModel.addElement("All");
            }
        }
        //Actor classes
        if(_actorClassListModel.isEmpty())
        {
            // Actor classes follow the same rules as action classes.
            List actorNames=dkd.getControlledActorClasses();
            if(actorNames==null)
            {    
                System.out.println(">>>List of actorNames: null");
                // A null actor-class list returns before the actor-instance list is filled.
                return;
            }
            // As for actions, an empty list of actor classes is shown as "All".
            if(actorNames.size()>0)
            {
                for(Iterator it=actorNames.iterator();it.hasNext();)
                {
                    String actor=(String)it.next();
                    _actorClassList.setCellRenderer(new StringCellRenderer());
                    _actorClassListModel.addElement(actor);
                }
            }
            else
            {
                // "All" here means the guard lists no actor classes.
                _actorClassListModel.addElement("All");
            }    
        }
        //Actor Instances
        if(_actorInstListModel.isEmpty())
        {
            // Actor instances come from the directory's agent list, not from the guard
            // description.
            List agentsInDir=null;
            try
            {
                // A DirectoryFailure is printed and agentsInDir remains null.
                agentsInDir=_tunnelClient.getAllAgentsInDirectory();
            }
            catch(DirectoryFailure de)
            {
                de.printStackTrace();
            }
            // Every agent in the directory is checked against this guard's id.
            for(Iterator agentIt=agentsInDir.iterator(); agentIt.hasNext(); )
            {
                KAoSAgentDescription agDesc=(KAoSAgentDescription)agentIt.next();
                // Each agent carries the list of guard ids it is bound to; the entries are cast to
                // String below.
                List guardIds=agDesc.getGuardIDs(); //<= String
                for(Iterator guardIt=guardIds.iterator(); guardIt.hasNext(); )
                {
                    String gid=(String)guardIt.next();
                    // The agent's guard id is compared with the trimmed guard name, the same
                    // trimmed form used as the tree and table key.
                    if(gid.equals(dkd.getEntityNameAsString().trim()))
                    { 
                        _actorInstList.setCellRenderer(new StringCellRenderer());
                        // An agent is added once per matching id entry, so an agent listing the
                        // same guard id twice appears twice.
                        _actorInstListModel.addElement(agDesc.getEntityNameAsString());
                    }
                }
            }
        }
    }
    
    /**
     * It is used to format the time
     * @param timeStamp
     * @return
     */
    public String formatDate(long timeStamp)
    {
        // Two-digit year and 24-hour clock; parseTime uses the same pattern, so formatted text
        // parses back to the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        // Calendar.getInstance uses the default time zone and locale, so the text shows local
        // time.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        // timeStamp is milliseconds since the epoch, as from System.currentTimeMillis.
        date.setTime(timeStamp);
        calendar.setTime(date);
        // The Calendar round trip yields the same Date set above; milliseconds are dropped by the
        // pattern.
        return sdf.format(calendar.getTime());
    }  
    
    /**
     * Parses a string into a Date
     * 
     * @param timeStr, the time to parse
     * @return newtime the string that represents the time
     */
    protected String parseTime(String timeStr)
    {
        // Returns milliseconds since the epoch as a decimal string, or "-1" when the input is null
        // or fails to parse.
        String time=null;
        // -1 is the value returned when parsing does not succeed.
        long newtime=-1;
        // The Get Events handler trims the field text before calling, so surrounding spaces do not
        // reach the parser.
        if(timeStr!=null)
        {    
            // The pattern matches formatDate. SimpleDateFormat is lenient by default, so a month
            // of 13 rolls into the next year instead of failing.
            SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yy HH:mm:ss");    
            
            try
            {
                // parse reads a leading match and ignores trailing text; "abc" throws
                // ParseException and leaves newtime at -1.
                Date date2=sdf.parse(timeStr);
                // The Date is read back as epoch milliseconds in the default time zone.
                newtime=date2.getTime();            
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            System.out.println(">>Error!: Time is null<<");
        }
        // The result is a string because getSpecifiedLogs takes start and end times as strings.
        return String.valueOf(newtime);
    }
    
    /**
     * Gets the short name of a resource
     * 
     * @param name
     * @return
     */
    protected String getShortName(String name)
    {
        // Returns the text after the last '#'. "a#b#c" gives "c", a name with no '#' comes back
        // unchanged, and null comes back null.
        if (name != null)
        {
            // StringTokenizer skips empty tokens, so "abc#" gives "abc" and "#" alone yields no
            // token and comes back as "#".
            StringTokenizer t = new StringTokenizer(name,"#");
            while (t.hasMoreTokens()) name = t.nextToken();
        }
        else
        {
            System.out.println(">>Error!. Name is null<<");
        }
        // The loop keeps overwriting name, so the last token wins.
        return name;
    }
    
    /**
     * It is to get the logs for a specific guard when the event list is 
     * initialized
     * 
     * @param logsVector
     */
    protected void getGuardAllLogs(Vector logsVector)
    {
        // Adds one event-table row per log entry, appending to the rows already there.
        if(!logsVector.isEmpty())
        {
            for(Enumeration en=logsVector.elements(); en.hasMoreElements();)
            {
                // Each element is cast to ActionInstanceDescriptionImpl; other types raise
                // ClassCastException, which reaches the caller.
                ActionInstanceDescriptionImpl aid=(ActionInstanceDescriptionImpl)en.nextElement();
                // Cells are added in column order: begin time, policy action, control agent,
                // control action, deciding policy ID.
                Vector rowData=new Vector();

                //for begin time
                Set beginTimeSet=aid.getProperty(ActionConcepts.hasBeginTime()).getValues();
                // The first value of the begin-time property is used; an empty set makes next()
                // throw NoSuchElementException.
                Iterator itt=beginTimeSet.iterator();
                // The value is expected to be epoch milliseconds as a decimal string.
                String beginTime=(String)itt.next();
                // Long.parseLong throws NumberFormatException for anything else; a valid value is
                // shown through formatDate.
                rowData.addElement(formatDate(Long.parseLong(beginTime)));

                //for policy action name
                String policyAction=aid.getActionClassName();
                // The action class name is shortened for display.
                rowData.addElement(getShortName(policyAction));

                //for control agent
                String controlAgent=aid.getActor().toString();
                // The actor is shortened from its toString() form.
                rowData.addElement(getShortName(controlAgent));

                //for control action
                OntInstanceDescription ki=(OntInstanceDescription)aid.getProperty(PolicyActionConcepts.onAction()).getValueDescForValue((String)aid.getProperty(PolicyActionConcepts.onAction()).getValues().toArray()[0]);
                // The first value of the onAction property is looked up as a value description and
                // cast to ActionInstanceDescription to read the controlled action's class.
                ActionInstanceDescription aid2=(ActionInstanceDescription)ki;
                // Its class name becomes the Control Action column after shortening.
                String controlAction=aid2.getActionClassName();
                System.out.println("<controlAction: "+controlAction);
                rowData.addElement(getShortName(controlAction));

                //for policy Id (only the first one)
                Set policyActionSet=aid.getProperty(PolicyActionConcepts.involvedPolicy()).getValues();
                // Only the first involved policy is shown.
                Iterator it=policyActionSet.iterator();
                // With no involved policy, the row gets four cells instead of five.
                if(it.hasNext())
                {
                    String policyId=(String)it.next();
                    System.out.println("<policyId: "+policyId);
                    // The policy id is shown in full, not shortened.
                    rowData.addElement(policyId);
                }
                // Rows are added through the model, which notifies the table to display them.
                _model.addRow(rowData);
            }//end for
        }//end if
        else
            System.out.println("<Logs Vector is Empty>");
    }
    
    /**
     * It is used to update the Guard's panel with the information 
     * selected from the tree
     *
     */
    public void updateGuardTab()
    {
        // The selected node is stored for the Get Events handler and the repository listener,
        // which read _currentNode later.
        _currentNode = (SortableTreeNode) _guardTree.getLastSelectedPathComponent();
        // A null node (nothing selected) turns off the four guard-tab buttons and changes nothing
        // else.
        if( _currentNode == null )
        {     
            // Refresh Cache is included here, unlike in the list listeners.
            _addButton.setEnabled(false);
            _editButton.setEnabled(false);
            _refreshButton.setEnabled(false);
            _removeButton.setEnabled(false);
        }
        else
        {
            // Any selected node, including a host or domain, enables the four buttons.
            _addButton.setEnabled(true);
            _editButton.setEnabled(true);
            _refreshButton.setEnabled(true);
            _removeButton.setEnabled(true);
            // obj stays null only if getUserObject throws, after which toString below would throw.
            Object obj=null;
            try
            {
                // getUserObject returns the domain, host or guard object the tree build stored.
                obj = _currentNode.getUserObject();
            }
            catch(Exception ex)
            {
                JFrame frame=new JFrame();
                JOptionPane.showMessageDialog(frame, "Please select a Guard", "Error Message",JOptionPane.ERROR_MESSAGE);
            }
            // _guardId takes the node's text for any node type, so selecting a host makes it the
            // host name.
            this._guardId=obj.toString();
            // isGovernable is set here and not read in this method.
            boolean isGovernable =false;
            
            // Only guard nodes load details; other nodes just clear the policy table.
            if(obj instanceof iModelGuard)
            {
                System.out.println("Selected Object in tree is Guard: "+obj.toString());
                _guardNameTextLabel.setText(obj.toString());
                _guardIdTextLabel.setText(this._guardId);
                // The description is looked up by the same id string that createTreeForGuard used
                // as the key.
                DefaultKAoSGuardDescription dkgd=(DefaultKAoSGuardDescription)_guardDescriptionTable.get(obj.toString());
                // The execution environment string goes straight into its label.
                _guardExEnTextLabel.setText(dkgd.getExecutionEnv());
                
                // The three interest lists are refilled; the tree listener emptied them just
                // before.
                setListModels(dkgd);
                
                // Any exception in the steps below is printed, and the steps after the failing one
                // are skipped.
                try
                {
                    // Selecting a guard ticks logging on; if the box was unticked, its
                    // ItemListener also sends TRUE.
                    _logCheckBox.setSelected(true);
                    // The enable request is also sent directly, so it goes out even when the box
                    // was already ticked.
                    _tunnelClient.setGuardLoggingState(new Boolean(true),_guardId);
                    // The guard's policies come back as PolicyInformation elements.
                    Vector v=_tunnelClient.getAllPolicies(obj.toString());
                    System.out.println("-->>Guard ID: "+obj.toString());
                    // The policy table is cleared again, after the tree listener's clear, before
                    // new rows go in.
                    clearTable();
                    // A non-empty result gets one row per policy; an empty one gets a single
                    // placeholder row.
                    if(!v.isEmpty())
                    {                                
                        String polDesc=null;
                        String polId=null;
                        String polName=null;
                        
                        for(Enumeration en=v.elements(); en.hasMoreElements(); )
                        {
                            // Each element is cast to PolicyInformation; other types raise
                            // ClassCastException into the catch below.
                            PolicyInformation polInfo=(PolicyInformation)en.nextElement();
                            Vector tabVector =new Vector();
                            
                            // Null ID, name or description are replaced by fixed placeholder text
                            // so each row has three non-null cells.
                            polId=polInfo.getPolicyID();
                            // A missing ID gets placeholder text; the "Specified Policies" refresh
                            // options would then send that text as the policy id.
                            if (polId==null)
                                polId="No ID for this policy";
                            tabVector.addElement(polId);
                            
                            polName=polInfo.getName();
                            if (polName==null )
                                polName="No Name for this policy";
                            tabVector.addElement(polName);
                            
                            polDesc=polInfo.getDescription();
                            if (polDesc==null )
                                polDesc="No Description for this policy";
                            tabVector.addElement(polDesc);
                            
                            // Rows go into the model in the order the Vector returned them.
                            _confTableModel.addRow(tabVector);
                        }
                        // The returned Vector is emptied once its contents are copied into table
                        // rows.
                        v.removeAllElements();
                    }
                    else
                    {
                        // The placeholder row has one cell, under Policy ID.
                        Vector noPolVector =new Vector();
                        noPolVector.addElement("No Policies for this Guard");
                        // A later "Refresh Policy Complete" with this row selected would take its
                        // text as the policy id.
                        _confTableModel.addRow(noPolVector);
                    }
                    
                    // Logs for the guard are loaded into the event table right after the policies.
                    Vector logsVector=_tunnelClient.getAllLogs(_guardId);
                    // An empty result becomes a single placeholder row.
                    if(logsVector.isEmpty())//no logs
                    {
                        // Five "None" strings are inserted into the returned Vector itself, one
                        // per column, so it can serve as the row.
                        for(int i=0;i<5;i++)
                            logsVector.insertElementAt("None",i);
                        // The placeholder row fills all five columns with "None".
                        _model.addRow(logsVector);
                    }
                    else
                        getGuardAllLogs(logsVector);
                }
                catch(Exception ex)
                {
                    // Stack traces from the tunnel calls and parsing end up here, and no dialog is
                    // shown.
                    ex.printStackTrace();
                }
            }//end if
            else
                clearTable();
        }
    }
    
    /**
     * Clears the policy configuration table.
     *
     */
    protected synchronized void clearTable()
    {        
        // Clears the policy table from the last row up, so removing a row never shifts the index
        // of a row still to be removed.
        int rows=_configTable.getRowCount();        
        // With 3 rows, i runs 2, 1, 0.
        for(int i=rows-1; i>=0; i--)
        {
            // Rows are removed through the model so the table is notified of each removal.
            _confTableModel.removeRow(i);
        }
    }    
    
    //*****************************************
    // Domain Listener Interface
    //****************************************
    public void modelObjectAdded(ModelObject modelObj) 
    {
        // All four domain callbacks ignore their argument and rebuild the guard tree from the
        // applet tree's root domain, fetching the guard list again.
        SortableTreeNode domRootNode = (SortableTreeNode) _domainTreeModel.getRoot();
        ModelDomain modelDomain = (ModelDomain) domRootNode.getUserObject();
        updateTree(modelDomain);        
    }
    
    /**
     * Same rebuild as for an added object.
     */
    public void modelObjectChanged(ModelObject modelObj) 
    {
        SortableTreeNode domRootNode = (SortableTreeNode) _domainTreeModel.getRoot();
        ModelDomain modelDomain = (ModelDomain) domRootNode.getUserObject();
        updateTree(modelDomain);
    
    }
    
    /**
     * Same rebuild as for an added object.
     */
    public void modelObjectRemoved(ModelObject modelObj) 
    {
        SortableTreeNode domRootNode = (SortableTreeNode) _domainTreeModel.getRoot();
        ModelDomain modelDomain = (ModelDomain) domRootNode.getUserObject();
        updateTree(modelDomain);
    }
    
    /**
     * The refreshed domain list is ignored; the root is read from _domainTreeModel as in the other
     * callbacks.
     */
    public void modelRefreshed(ModelDomainList rootDomains) 
    {
        SortableTreeNode domRootNode = (SortableTreeNode) _domainTreeModel.getRoot();
        ModelDomain modelDomain = (ModelDomain) domRootNode.getUserObject();
        updateTree(modelDomain);
    
    }
    
    /**
     * Listener to the changes in the tabbed panes
     * 
     */
    private class TabChangeListener implements ChangeListener
    {
        /**
         * Sets the visibility of the three panels by the selected tab index, matched against the
         * constants that follow the addTab order.
         */
        public void stateChanged(ChangeEvent e)
        {                
            // getSelectedIndex is -1 only when the pane has no tabs, which matches no branch.
            int index=_tabPane.getSelectedIndex();
            // Index 0 is the guard configuration tab, added first by createGui.
            if(index==TAB_PANE_GUARD)                
            {              
                _guardConfPanel.setVisible(true);
                _repositoryPanel.setVisible(false);
                _loggerPanel.setVisible(false);                
            }
            else if(index==TAB_PANE_LOGGER)
            {
                _loggerPanel.setVisible(true);
                _repositoryPanel.setVisible(false);
                _guardConfPanel.setVisible(false);
            }
            else if(index==TAB_PANE_REPOSITORY)
            {               
                _repositoryPanel.setVisible(true);
                _guardConfPanel.setVisible(false);
                _loggerPanel.setVisible(false);
            }
        }
    }
    
    /**
     * Listener for the tree selections
     * 
     */
    private class TreeSelectionListenerForGuard implements TreeSelectionListener
    {
        /**
         * Empties the guard-specific parts of the right panel, then reloads them for the new
         * selection.
         */
        public void valueChanged(TreeSelectionEvent e)
        {
            // The policy table is cleared first so old policy rows do not stay behind for a
            // non-guard node.
            clearTable();            
            
            // Event rows are removed from last to first through _model, so indices stay valid
            // while removing.
            if(_eventTable.getRowCount()>0)
            {                
                for(int i=_eventTable.getRowCount()-1;i>=0;i--)
                {
                    _model.removeRow(i);
                }
            }
            
            // Emptying the three list models is required: setListModels fills a list only while
            // its model is empty.
            if(!_actionListModel.isEmpty())
            {
                _actionListModel.removeAllElements();
            }
            if(!_actorClassListModel.isEmpty())
            {
                _actorClassListModel.removeAllElements();
            }
            if(!_actorInstListModel.isEmpty())
            {
                _actorInstListModel.removeAllElements();
            }
            
            // The three guard labels are blanked so a non-guard selection shows no stale details.
            _guardNameTextLabel.setText("");
            _guardIdTextLabel.setText("");
            _guardExEnTextLabel.setText("");
            
            // updateGuardTab reads the new tree selection and refills what was just cleared.
            updateGuardTab();
        }
    }
    
    /**
     * Listener to the guard tab on the lists
     * 
     *
     */
    private class GuardListSelectionListener implements ListSelectionListener
    {
        /**
         * Toggles Edit, Add and Remove from the action-class list's selection; the actor-class
         * listener uses the same rule.
         */
        public void valueChanged(ListSelectionEvent e)
        {
			// -1 means no item is selected, which is the state right after the list model is
			// emptied.
			if(_actionList.getSelectedIndex() == -1)
			{
				//No selection, disable the buttons.
				_editButton.setEnabled(false);
				_addButton.setEnabled(false);
                _removeButton.setEnabled(false);
			}
			else
			{
				//Something selected, enable the buttons.
				_editButton.setEnabled(true);
				_addButton.setEnabled(true);
                _removeButton.setEnabled(true);
			}
	    }
    }
    
    /**
     * Listener to know the selection in the list of repository
     * and also display its contents in the table
     * 
     *
     */
    private class RepositoryListSelectionListener implements ListSelectionListener
    {
        /**
         * Reloads the repository table for the selected repository type and the current guard.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            // Events still marked as adjusting are skipped, so the tunnel is queried once per
            // settled selection.
            if(!e.getValueIsAdjusting())
            {
                // A new hidden JFrame parents the error dialog shown below.
                JFrame frame=new JFrame();
                // The rows are cleared before the guard check, so a non-guard selection leaves the
                // table empty.
                _tableVector.removeAllElements();
                Object obj=null;
                try
                {
                    // With no node recorded yet, _currentNode is null, the call throws, the dialog
                    // is shown and obj stays null.
                    obj=_currentNode.getUserObject();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(frame, "Please select a Guard", "Error Message",JOptionPane.ERROR_MESSAGE);
                }
                // A null or non-guard object fails this test and no repository rows are fetched.
                if(obj instanceof iModelGuard)
                {        
                    // The selected repository name is the type sent to getRepositoryInfo.
                    String repName=(String)_repList.getSelectedValue();
                    // getRepositoryInfo returns one row Vector per component, possibly none.
                    Vector rowVector=getRepositoryInfo(repName);
                    if(!rowVector.isEmpty())
                    {
                        for(Enumeration en=rowVector.elements();en.hasMoreElements();)
                        {
                            Vector row=(Vector)en.nextElement();
                            // Each row is appended to the vector the table model reads directly;
                            // no model event is fired for it.
                            _tableVector.insertElementAt(row,_tableVector.size());
                        }
                    }
                    // The table is revalidated after the rows are put into the model's backing
                    // vector.
                    _repTable.revalidate();
                }//end if
            }//end if
        }//end valueChanged
    }
    
    /**
     * Class to extend a Button that allows to make a specific function
     */
    private class SubjectButton extends JButton
    {
        /**
         * Carries out the refresh-cache option picked from the popup menu.
         */
        public SubjectButton(String text)
        {
            super(text);
        }
        
        /**
         * Reads the selected policy rows, then runs the refresh chosen by the menu item's text.
         */
        public void setSelectedSubject(SubjectMenuItem subject)
        {
            // A null menu item does nothing.
            if (subject != null)
            {
                // A new selection vector is made each time, so ids from earlier choices are not
                // kept.
                _policySelectionVector=new Vector();
                // getSelectedRows gives view indices of the selected policy rows, possibly none.
                int[] indexArray=GuardManagerTab.this._configTable.getSelectedRows();
                // Exactly one selected row sets _policyId from its first cell. Zero or several
                // rows fill _policySelectionVector instead and leave _policyId as it was before.
                if(indexArray.length==1)
                {
                    int row=GuardManagerTab.this._configTable.getSelectedRow();
                    Vector rowVector=GuardManagerTab.this._confTableModel.getRowData(row);
                    // Column 0 holds the policy ID, or placeholder text when the policy had none.
                    _policyId=(String)rowVector.elementAt(0);
                    System.out.println("-->PolicyId: "+_policyId);
                }
                else
                {
                    // With nothing selected this loop does nothing and the vector stays empty.
                    for(int i=0; i<indexArray.length; i++)
                    {
                        Vector rowSelVector=GuardManagerTab.this._confTableModel.getRowData(indexArray[i]);
                        String id=(String)rowSelVector.elementAt(0);
                        _policySelectionVector.addElement(id);
                    }
                    for(Enumeration myEnum=_policySelectionVector.elements(); myEnum.hasMoreElements(); )
                    {
                        System.out.println("-->PolicyIds in Vector: "+myEnum.nextElement().toString());
                    }
                }                
                // The menu item text decides which branch runs below.
                _refreshCacheStr=subject.getText();
                System.out.println("-->_refreshCacheStr: "+_refreshCacheStr);
                Vector polVector=new Vector();
                // The single-policy options need _policyId and return early when it is still null.
                if(_refreshCacheStr.equals("Refresh Policy Complete"))
                {
                    // _policyId starts null and keeps its last value across calls, so a stale id
                    // can be used when several rows are now selected.
                    if(_policyId== null)
                    {
                        System.out.println("--->PolicyId is Null: ");
                        return;
                    }
                    try
                    {
                        // The complete refresh sends the single policy id and the current
                        // _guardId.
                        _tunnelClient.refreshPolicyComplete(_policyId,_guardId);
                    }
                    catch(Exception e)
                    {
                        
                    }
                }
                else if(_refreshCacheStr.equals("Refresh Policy Partial"))
                {
                    // The partial single-policy option checks only that a policy id is present.
                    if(_policyId== null)
                    {
                        System.out.println("--->PolicyId is Null: ");
                        return;
                    }                    
                }
                else if(_refreshCacheStr.equals("Refresh All Policies Complete"))
                {
                    try
                    {
                        // The all-policies complete refresh needs only _guardId.
                        _tunnelClient.refreshAllPoliciesComplete(_guardId);
                    }
                    catch(Exception e)
                    {
                        
                    }
                }
                else if(_refreshCacheStr.equals("Refresh All Policies Partial"))
                {
                    
                }
                else if(_refreshCacheStr.equals("Refresh Specified Policies Complete"))
                {
                    System.out.println(">>>>_policySelectionVector: "+_policySelectionVector);
                    // The specified-policies option prints a message when no ids were collected.
                    if(_policySelectionVector.isEmpty())
                    {
                        System.out.println("-->No list of Policies to refresh");
                    }
                }
                else if(_refreshCacheStr.equals("Refresh Specified Policies Partial"))
                {
                    
                }
                else
                    System.out.println("Error");
            }//end if
        }//end setSelectedSubject
    }//end SubjectButton
    
    /**
     * Class to make a selection of an item in the menu
     */
    private class SubjectMenuItem extends JMenuItem
    {
        /**
         * Menu item whose text is one of the refresh options; clicking it reaches
         * SubjectActionListener.
         */
        public SubjectMenuItem(String str)
        {
            setText(str);
            // The listener registered is the one in _subjectActionListener when the item is built,
            // which the refresh button sets just before creating its items.
            addActionListener(_subjectActionListener);
        }
    }
    
    /**
     * Listener for the menu items on the subject
     */
    private class SubjectActionListener implements ActionListener
    {
        /**
         * Routes a clicked SubjectMenuItem to the button recorded in _selectedBtn.
         */
        public void actionPerformed(ActionEvent ae)
        {
            // The cast holds because this listener is registered only on SubjectMenuItems.
            SubjectMenuItem menu = (SubjectMenuItem) ae.getSource();
            // _selectedBtn is set by the refresh button's click handler before the popup is shown.
            _selectedBtn.setSelectedSubject(menu);
        }
    }
    
    /**
     * To modify the cell renderer of the different lists used
     */
    private class StringCellRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * Opaque so the background colour set per cell is painted.
         */
        public StringCellRenderer()
        {
            setOpaque(true);
        }
        
        /**
         * Shows the short name of the value with the full string as tooltip, using the list's
         * selection colours.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,boolean cellHasFocus)
        {
            // getShortName turns "ns#Foo" into "Foo".
            setText(getShortName(value.toString()));
            String tip=value.toString();
            setToolTipText(tip);
            // Selected cells take the list's selection colours; others take its normal colours.
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            return this;
        }
    }
    
    /**
     * Renderer of the cell in the event's Table
     */
    public class EventTableCellRenderer extends JLabel implements TableCellRenderer
    {
        /**
         * Opaque so background colours are painted.
         */
        public EventTableCellRenderer()
        {
            setOpaque(true);
        }
        
        /**
         * Shows the cell's full text and repeats it as tooltip, so long values can be read when
         * the column is narrow.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
        {
            // value.toString() requires a non-null cell value.
            setText(value.toString());
            String tip=value.toString();
            setToolTipText(tip);
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }
            else
            {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            return this;
        }
    }
    
    /**
     * The cell Renderer to change the color of the item in the list
     */
    private class ColorCellRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * Opaque so the JLabel paints its own background.
         */
        public ColorCellRenderer()
        {
            setOpaque(true);
        }
        
        /**
         * Draws "All" in blue and every other entry in black; only the foreground colour is set.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,boolean cellHasFocus)
        {
            setText(value.toString());
            // The check ignores case, so "all" is also drawn in blue.
            if(value.toString().equalsIgnoreCase("All"))
            {
                setForeground(new Color(0,64,128));
            }
            else
            {
                setForeground(Color.black);
            }            
            return this;
        }
    }
    
    /**
     * Listener for the item selections in Config Table
     */
    private class ConfigTableSelectionHandler implements ListSelectionListener
    {
        /**
         * Turns off Edit, Add and Remove when a policy row is selected.
         */
        public void valueChanged(ListSelectionEvent evt)
        {
            // Adjusting events are skipped so the handler acts once per settled selection.
            if (evt.getValueIsAdjusting()) return;
            ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
            // An empty selection only prints a message and leaves the buttons as they are.
            if (lsm.isSelectionEmpty())
            {
                System.out.println("No element was selected.");
            }
            else
            {
				// Any policy selection disables all three buttons.
				_editButton.setEnabled(false);
			    _addButton.setEnabled(false);
				_removeButton.setEnabled(false);
            }
        }
    }
    
    /**
     * List selection handler for the table of the Logger
     */
    private class TableListSelectionHandler implements ListSelectionListener
    {
        /**
         * Reads the selected event row when the event table's selection changes.
         */
        public void valueChanged(ListSelectionEvent evt)
        {
            ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
            if (lsm.isSelectionEmpty())
            {
                System.out.println("No element was selected.");
            }
            else
            {
                // getSelectedRow returns the first selected row; with single selection that is the
                // only one.
                int index=_eventTable.getSelectedRow();
                // The row's five cells are read back as a Vector in column order.
                Vector rowElements=_model.getRowElements(index);
            }
        }
    }
    
    /**
     * The model to add elements to the configuration table on the Guard tab
     */
    private class ConfigTableModel extends DefaultTableModel
    {
        /**
         * Adds getRowData to DefaultTableModel for reading a policy row's three cells.
         */
        public ConfigTableModel(Vector data, Vector columnNames)
        {
            super(data,columnNames);
        }
        
        /**
         * Returns a new Vector of [policy ID, name, description] for the given model row.
         */
        public Vector getRowData(int row)
        {
            Vector rowVector=new Vector();
            // Cells are cast to String, which holds for the rows updateGuardTab adds.
            String policyId=(String)getValueAt(row,0);
            rowVector.addElement(policyId);
            String polName=(String)getValueAt(row,1);
            rowVector.addElement(polName);
            String polDesc=(String)getValueAt(row,2);
            rowVector.addElement(polDesc);
            return rowVector;
        }
    }
    
    /**
     * The model to add elements to the Logger's event Table
     */
    private class LoggerTableModel extends DefaultTableModel
    {
        /**
         * Adds getRowElements to DefaultTableModel for reading an event row.
         */
        public LoggerTableModel(Vector data, Vector columnNames)
        {
            super(data,columnNames);
        }
        
        /**
         * Returns a new Vector with the row's five cells cast to String, in column order.
         */
        public Vector getRowElements(int row)
        {
            Vector rowVector=new Vector();
            String begTime=(String)getValueAt(row,0);
            rowVector.addElement(begTime);
            
            String polAction=(String)getValueAt(row,1);
            rowVector.addElement(polAction);
            String ctrAgent=(String)getValueAt(row,2);
            rowVector.addElement(ctrAgent);
            String ctrAction=(String)getValueAt(row,3);
            rowVector.addElement(ctrAction);
            String polId=(String)getValueAt(row,4);
            rowVector.addElement(polId);
            return rowVector;
        }
    }
         
    /**
     * The dialog for the events on the Logger table
     */
    private class LoggerDialog extends JDialog
    {
        /**
         * Modal dialog showing one log detail string in a read-only field with a Close button.
         */
        public LoggerDialog(String text)
        {
            createGUI(text);
        }
        
        /**
         * Lays out a titled panel holding the text field above the Close button.
         */
        protected void createGUI(String text)
        {
            setTitle("Log Information");
            // Being modal, showing the dialog blocks input to other windows until Close is
            // pressed.
            setModal(true);
            setSize(320, 290);
            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gbc=new GridBagConstraints();
            getContentPane().setFont(new Font("Dialog",0,12));
            
            JPanel panel=new JPanel(new GridBagLayout());
            panel.setBorder(new TitledBorder(" Log Detail "));
            gbc.fill = GridBagConstraints.BOTH;         //fills  entire rectangle
            gbc.anchor = GridBagConstraints.NORTHWEST;      //position of left corner			
            gbc.insets=new Insets(5,5,5,5);             //Inset of the region        
            gbc.gridx=0;                    //column index where logPanel is placed
            gbc.gridy=0;                    //row index where logPanel is placed
            gbc.weightx=1.0;                //proportion of horizontal space
            gbc.weighty=1.0;                //proportion of vertical space
            getContentPane().add(panel,gbc);
            //******************************
            gbc=new GridBagConstraints();
            
            JTextField textField=new JTextField();
            textField.setEditable(false);
            textField.setText(text);
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbc.anchor=GridBagConstraints.CENTER;
            gbc.insets=new Insets(5,5,5,5);
            gbc.gridx=0;
            gbc.gridy=0;
            gbc.weightx=0.8;
            panel.add(textField,gbc);
            //******************************
            JButton closeButton=new JButton("Close");            
            closeButton.setFont(new Font("Frame",Font.BOLD,12));
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbc.anchor=GridBagConstraints.SOUTH;
            gbc.insets=new Insets(5,13,5,13);
            gbc.gridx=0;
            gbc.gridy=1;
            gbc.weightx=0.2;
            panel.add(closeButton,gbc);
            closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // dispose releases the dialog's native resources; a new LoggerDialog is needed
                    // to show another entry.
                    LoggerDialog.this.dispose();
                }
            });
        }
    }
    
    /**
     * List selection handler for the table of the repository
     */
    public class TableRepSelectionHandler implements ListSelectionListener
    {
        /**
         * Enables the repository Remove button once a row is selected.
         */
        public void valueChanged(ListSelectionEvent evt)
        {
            ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
            if (lsm.isSelectionEmpty())
            {
                System.out.println("No element was selected.");
            }
            else
            {
                //Remove button enable
                _removeRepButton.setEnabled(true);
                // With single selection, the minimum index is the selected row.
                int index=lsm.getMinSelectionIndex();
                
            }
        }
    }
    
    /**
     * The model to add elements to the repository table for the guard
     */
    private class RepositoryTableModel extends AbstractTableModel
    {
        /**
         * Backing rows, each a Vector of [short concept name, component name, Boolean]; the same
         * object as the outer class's _tableVector.
         */
        protected Vector _repVector;
        
        /**
         * The vector is kept by reference, so outside changes to it change what the table shows.
         */
        public RepositoryTableModel(Vector repVector)
        {
            this._repVector=repVector;
        }
        
        /**
         * A null vector counts as zero rows.
         */
        public int getRowCount()
        {
            // count is assigned on both paths before it is returned.
            int count=-1;
            if(_repVector!=null)
            {
                count=_repVector.size();
            }
            else
                count=0;
            return count;
        }
        
        /**
         * Declaring Boolean for column 2 makes JTable render and edit that column as a checkbox.
         */
        public Class getColumnClass(int c)
        {
            if(c==0)
            {
                return (new String()).getClass();
            }
            else if(c==1)
            {
                return (new String()).getClass();
            }
            else if(c==2)
            {
                // Columns 0 and 1 are strings, column 2 is Boolean, and other indexes give null.
                return (new Boolean(false)).getClass();
            }
            else
                return null;
        }
        
        /**
         * Fixed at three columns, matching the three cells of each row.
         */
        public int getColumnCount()
        {
            int count=3;
            return count;
        }
        
        /**
         * Only the Enable column can be edited, so user edits reach setValueAt only for column 2.
         */
        public boolean isCellEditable(int row,int col)
        {
            if(col==2)
                return true;
            return false;
        }
        
        /**
         * Returns cell [row][column] from the nested Vectors.
         */
        public Object getValueAt(int row,int column)
        {
            // A null vector gives null for any cell.
            if(_repVector==null)
                return null;
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException.
            Object obj=((Vector)_repVector.get(row)).get(column);
            return obj;
        }
        
        /**
         * Appends a row and notifies the table of one inserted row at the new last index.
         */
        public void addRow(Object value)
        {
            // Inserting at size() is an append.
            _repVector.insertElementAt(value, _repVector.size());
            // After appending to a vector of 4 rows, the size is 5 and row index 4 is reported as
            // inserted.
            fireTableRowsInserted(_repVector.size()-1, _repVector.size()-1);
        }
        
        /**
         * Replaces one cell and fires a cell update; that event reaches the outer listener, which
         * sends the new enabled state to the guard.
         */
        public void setValueAt(Object value, int row, int col)
        {
            // The row is the inner Vector for that model row.
            Vector rowVec=(Vector)_repVector.get(row);
            // Removing then inserting at the same index keeps the row at three cells: [Foo, comp,
            // FALSE] becomes [Foo, comp, TRUE].
            rowVec.removeElementAt(col);
            // The new value lands back at the same column index.
            rowVec.insertElementAt(value,col);
            // The update event carries row and column, which the outer TableModelListener reads.
            fireTableCellUpdated(row,col);
        }
    }
    
    //GuardManagerTab's Variables declarations
    // Buttons
    protected JButton _addButton;
    /**
     * Edit, Add and Remove are enabled and disabled by several listeners and updateGuardTab.
     */
    protected JButton _editButton;
    protected JButton _policyButton;
    protected JButton _removeButton;
    /**
     * Repository-table Remove button, enabled by TableRepSelectionHandler.
     */
    protected JButton _removeRepButton;
    protected JButton _saveButton;
    // Check Boxes
    protected JCheckBox _logCheckBox;
    // Combo Boxes
    protected JComboBox _actionComboBox;
    protected JComboBox _actorComboBox;
    // Panels
    protected JPanel _guardConfPanel;
    protected JPanel _guardRightPanel;
    protected JPanel _guardTab;
    protected JPanel _loggerPanel;
    protected JPanel _repositoryPanel;
    // Labels
    protected JLabel _guardNameTextLabel;
    protected JLabel _guardIdTextLabel;
    protected JLabel _guardExEnTextLabel;
    // Lists
    protected JList _actionList;
    protected JList _actorClassList;
    protected JList _actorInstList;
    protected JList _repList;
    // Menus
    protected JPopupMenu _subjectMenu;
    // Tab Pane
    protected JTabbedPane _tabPane;
    // Tables
    protected JTable _configTable;
    protected JTable _eventTable;
    protected JTable _repTable;
    // Fields
    protected JTextField _startField;
    protected JTextField _endField;
    // The tree
    protected JTree _guardTree;
    // The models
    protected DefaultComboBoxModel _actionModel;
    protected DefaultComboBoxModel _actorModel;
    protected DefaultListModel _actionListModel;
    protected DefaultListModel _actorClassListModel;
    protected DefaultListModel _actorInstListModel;
    protected DefaultListModel _repListModel;
    /**
     * Model of the policy table, filled by updateGuardTab and emptied by clearTable.
     */
    protected ConfigTableModel _confTableModel;
    /**
     * Created on the first updateTree call; later calls replace only its root.
     */
    protected DefaultTreeModel _treeModel;
    /**
     * Model of the logger event table.
     */
    protected LoggerTableModel _model;
    protected ModelPolicyList _modelPolicyList;
    /**
     * Model over _tableVector for the repository table.
     */
    protected RepositoryTableModel _repModel;
    // The domain tree model of the applet
    private DefaultTreeModel _domainTreeModel;
    // The node
    protected SortableTreeNode _currentNode;
    // The buttons for the subject
    private SubjectButton _selectedBtn = null;
    /**
     * Refresh Cache button; its popup routes the chosen option back to it through _selectedBtn.
     */
    protected SubjectButton _refreshButton;
    // The Tunnel client
    private TunnelClient _tunnelClient;
    
    //Variables
    // TAB_PANE
    private static final int TAB_PANE_GUARD=0;
    /**
     * These tab indices must match the order of the addTab calls in createGui: guard 0, logger 1,
     * repository 2.
     */
    private static final int TAB_PANE_LOGGER=1;
    private static final int TAB_PANE_REPOSITORY=2;
    
    // Strings
    protected String _actionStr="";
    protected String _actorStr="";
    /**
     * Text of the node last selected in the tree, used by logging, snapshot, repository and
     * refresh calls; it is "" until a node is selected.
     */
    protected String _guardId="";
    /**
     * Policy id from the last single-row policy selection; it keeps its value until another single
     * row is chosen.
     */
    protected String _policyId=null;
    protected String _refreshCacheStr="";
    /**
     * "All", "Latest", or "" for the edited time range; it starts as "", which selects the
     * edited-range branch.
     */
    protected String _timeStr="";
    
    /**
     * Guard id to DefaultKAoSGuardDescription, filled during tree builds and read by
     * updateGuardTab.
     */
    protected Hashtable _guardDescriptionTable;
    /**
     * Short name to full name for the action and actor combo-box entries.
     */
    protected Hashtable _loggerURLTable;
    /**
     * Short concept name to full concept name for the repository table.
     */
    protected Hashtable _repTableInfo;
    
    protected Vector _eventListVector;
    protected Vector _policyListVector;
    /**
     * Policy ids collected when several policy rows are selected.
     */
    protected Vector _policySelectionVector;
    protected Vector _repositoryVector;
    /**
     * Rows of the repository table; shared with RepositoryTableModel.
     */
    protected Vector _tableVector;
    
    // The split pane
    protected JSplitPane _splitPane;
    // The listener
    private ActionListener _subjectActionListener;
 
    // Default Configuration File Path
    protected static String _configPath=".";
};//end class
