/*
 * Shows details of the node selected in a model tree and lists the policies that apply to it in a
 * sortable, read-only table, with buttons that hand the selected policy to the KPATApplet.
 * initialize registers the panel as a PolicyListener, and buildActorInfoPanel creates every
 * widget, so both must run before any update method is called. updateGeneralInfoFields fills the
 * name, type and type-specific rows and retitles the policies border. policyTableUpdate rebuilds
 * the shared tableData_ rows from currentNode_ and its ancestors; the inner PolicyTableModel reads
 * those rows. The row-selection listener sets selectedRow_ and currentPolicy_, which the Edit,
 * Remove and Save buttons and a double click then use.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.TableSorter;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.iModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.PolicyConcepts;

/**
 * Has no Swing parent of its own: buildActorInfoPanel returns the component tree, and the four
 * PolicyListener callbacks keep the policy table in step with policy changes the applet reports.
 */
public class ActorInfoPanel 
implements PolicyListener
{
    /**
     * Header texts in model-column order. policyTableSetColumnWidths looks up the "Policy",
     * "Level" and "Attributes" columns by these texts, so renaming a header here needs the same
     * change there.
     */
    protected static final String[] POLICY_TABLE_COLUMN_NAMES = new String[] 
        {"Policy", "Level", "In force?", "Attributes", "Harm?"};
    
    /**
     * Preferred widths in pixels. The In force and Harm columns also use their widths as minimum
     * and maximum, so those two stay fixed at 80 pixels.
     */
    protected static final int POLICY_TABLE_COLUMN_WIDTH_POLICY = 120;
    protected static final int POLICY_TABLE_COLUMN_WIDTH_LEVEL = 70;
    protected static final int POLICY_TABLE_COLUMN_WIDTH_INFORCE = 80;
    protected static final int POLICY_TABLE_COLUMN_WIDTH_ATTRIBS = 140;
    protected static final int POLICY_TABLE_COLUMN_WIDTH_HARMONIZED = 80;

    /**
     * Indexes into each Object[5] row built by policyTableUpdate(SortableTreeNode), and into
     * _policyTable's columns. They must follow the order of POLICY_TABLE_COLUMN_NAMES; column
     * reordering is disabled, so view and model column indexes stay equal.
     */
    protected static final int POLICY_TABLE_COLUMN_POLICY = 0;
    protected static final int POLICY_TABLE_COLUMN_LEVEL = 1;
    protected static final int POLICY_TABLE_COLUMN_INFORCE = 2;
    protected static final int POLICY_TABLE_COLUMN_ATTRIBS = 3;
    protected static final int POLICY_TABLE_COLUMN_HARMONIZED = 4;
   
    /**
     * Created in buildPanelGeneralInfo and refilled only when an agent is selected.
     */
    protected AgentPropsTableModel _agentPropsTableModel;
    protected KPATApplet _kpat;
    protected TunnelClient _tunnelClient;
    /**
     * Its TitledBorder is retitled by setPolicyInfoPanelTitle, and it is the parent of the
     * "Nothing selected" dialog.
     */
    protected JPanel _policiesPanel;
    protected Frame _frame;
    protected JTable _policyTable;
    protected JLabel labelPolicyInfo_ = new JLabel();
    /**
     * labelData0_ shows the short name and labelData1_ the scope; rows 2 and 3 (title and data)
     * change meaning with the selected object's type.
     */
    protected JLabel labelData0_ = new JLabel();
    protected JLabel labelData1_ = new JLabel();
    protected JLabel labelTitle2_ = new JLabel();
    protected JLabel labelData2_ = new JLabel();
    protected JLabel labelTitle3_ = new JLabel();
    protected JLabel labelData3_ = new JLabel();
    /**
     * Agent-only sub-panel holding the ontology types, services and properties; it is hidden for
     * every other selection.
     */
    protected JPanel _generalInfoPanel;
    protected JTextArea _ontTypeArea;
    protected JTextArea _servArea;
    
    protected JTextArea _policyDescArea;
    protected JLabel _ontLabel;
    protected JLabel _servLabel;
    protected JButton _addPolicyBtn;
    protected JButton _removePolicyBtn;
    protected JButton _duplicatePolicyBtn;
    protected JButton _editPolicyBtn;
    protected JButton _savePolicyBtn;
    protected JButton _loadPolicyBtn;

    /**
     * Sorted-view row index from the selection model, or -1 when nothing is selected; it is passed
     * to _policyTable.getValueAt, which reads through the TableSorter.
     */
    protected int selectedRow_;
    /**
     * Set when a row is selected and passed to the applet by Edit, Remove, Save and double click.
     * Clearing the selection does not reset it, so it keeps the last selected policy.
     */
    protected ModelPolicy currentPolicy_;
    protected ModelPolicyList currentPolicyList_; 
    /**
     * Vector of Object[5] rows read by PolicyTableModel; it is replaced wholesale on each refresh.
     * While it is null the model reports zero rows.
     */
    protected Vector tableData_;
    
    /**
     * Tree node whose policies are listed. While it is null, policyTableUpdate() only empties the
     * rows and New Policy shows a message instead of creating a policy.
     */
    protected SortableTreeNode currentNode_;
    protected Logger _logger = Logger.getLogger(ActorInfoPanel.class);
    
    /**
     * Builds nothing; initialize and buildActorInfoPanel set up all state.
     */
    public ActorInfoPanel()
    {

    }

    /**
     * Stores the collaborators and subscribes to policy events. Those events call
     * policyTableUpdate, which touches _policyTable whenever currentNode_ is set, so the panel
     * must be built before such events can arrive.
     */
    public void initialize(KPATApplet kpat, TunnelClient tunnelClient)
    {
        _kpat = kpat;
        _tunnelClient = tunnelClient; 
        _kpat.addPolicyListener(this);
        _frame = _kpat.getAppletFrame();        
    }
    
    /**
     * All four callbacks ignore their argument and rebuild the whole table from currentNode_.
     */
    public void policyAdded(ModelPolicy mp)
    {
        policyTableUpdate();
    }

    public void policyChanged(ModelPolicy mp)
    {
        policyTableUpdate();
    }

    public void policyRemoved(ModelPolicy mp)
    {
        policyTableUpdate();
    }

    public void policiesRefreshed(ModelPolicyList mpl)
    {
        policyTableUpdate();
    }    
    
    /**
     * The general-info panel fills cell 0,0 of the outer panel. The policies panel is then placed
     * inside that general-info panel, at row 10 below its rows 0 and 1. This call also assigns
     * _policiesPanel, which setPolicyInfoPanelTitle needs, so it must come before
     * updateGeneralInfoFields.
     */
    public JPanel buildActorInfoPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout gbl = new GridBagLayout();
        // make containing JPanel
        JPanel actorInfoPanel = new JPanel();
        actorInfoPanel.setLayout(gbl);
        // ...the top info Panel
        JPanel pgi = buildPanelGeneralInfo();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;  
        gbc.weighty = 1.0;  
        gbc.fill = GridBagConstraints.BOTH; 
        actorInfoPanel.add(pgi, gbc);

        // ...the Policy info Panel
        // keep a reference to the bottom info Panel; we'll tweak its title later
        _policiesPanel = buildPanelPolicies();
        // gbc is reused, so weight 1.0, fill BOTH and the NORTHWEST anchor still apply; the inset
        // adds 10 pixels above the policies panel.
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10,0,0,0);
        pgi.add(_policiesPanel,gbc);
        
        return actorInfoPanel;
    }
    
    /**
     * updateSelectedPolicyDescription reports failure through its boolean result, not through this
     * call.
     */
    protected void showException(String msg, Exception xcp)
    {
        // errors are currently ignored
    }    
    
    /**
     * Wraps PolicyTableModel in a TableSorter, so header clicks sort the view while tableData_
     * keeps its build order. Row selection drives the description and buttons, and a double click
     * edits the selected policy.
     */
    private void createPolicyTable()
    {
        TableSorter sorterModel = new TableSorter(new PolicyTableModel());
        _policyTable = new JTable();
        _policyTable.setModel(sorterModel);
        ListSelectionModel rowSM = _policyTable.getSelectionModel();
        rowSM.addListSelectionListener(new PolicyTableRowSelectionListener());
        _policyTable.setCellSelectionEnabled(false);
        _policyTable.setRowSelectionAllowed(true);
        _policyTable.getTableHeader().setReorderingAllowed(false); // to get sorting headers, order MUST be FALSE
        sorterModel.addMouseListenerToHeaderInTable(_policyTable);
        _policyTable.setRowSelectionAllowed(true);
        // The first click of a double click has already changed the selection, so currentPolicy_
        // normally holds the clicked row's policy by the time this runs.
        _policyTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount()==2) {
                    doPolicyTableDoubleClick();
                }
            }});
        // Called again after every data refresh, because the refresh event rebuilds the table's
        // columns.
        policyTableSetColumnWidths();
    }
    
    private void doPolicyTableDoubleClick()
    {
        _kpat.editPolicy(currentPolicy_);
    }
    
    /**
     * A null node, or a user object that is not a ModelObject (the caught ClassCastException),
     * both lead to null, which clears the fields and hides the agent panel. This method does not
     * change currentNode_ or the policy table.
     */
    public void updatePolicyPane(SortableTreeNode node)
    {
        ModelObject mo=null;
        if (node != null)
        {
            try
            {
                mo=(ModelObject)node.getUserObject();
            }
            catch (ClassCastException cce)
            {
            
            }
        }
        updateGeneralInfoFields(mo);
    }
    
    /**
     * For any non-null object the short name and scope are always set. Only the first matching
     * instanceof branch then runs. An object of none of these types keeps the previous row 2 and 3
     * texts and panel visibility, but its border title is cleared.
     */
    public void updateGeneralInfoFields(iModelObject o)
    {
        // Stays empty for null or unmatched objects, which blanks the policies border title.
        String domainViewLabel = "";
        if (o == null)
        {
            labelData0_.setText("");
            labelData1_.setText("");
            labelTitle2_.setText("");
            labelData2_.setText("");
            labelTitle3_.setText("");
            labelData3_.setText("");
            _generalInfoPanel.setVisible(false);
        } else {
                String shortName 
                    = JenaListCellRenderer.getShortName(o.getName());
                labelData0_.setText(shortName);
                labelData1_.setText(o.getScope());
                if (o instanceof ModelDomain) 
                {
                    DomainDescription domainDesc 
                        = ((ModelDomain)o).getDescription();
                    labelTitle2_.setText("Default Modality:");
                    // Only the positive-authorization concept shows "Authorized"; any other
                    // modality, including null, shows "Not Authorized".
                    if (PolicyConcepts.PosAuthorizationPolicy().equals(
                            domainDesc.getModality())) 
                    {
                        labelData2_.setText("Authorized");
                    } 
                    else 
                    {
                        labelData2_.setText("Not Authorized");
                    }
                    labelTitle3_.setText("Priority:");
                    labelData3_.setText(domainDesc.getPriority());
                    
                    _generalInfoPanel.setVisible(false);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                } 
                else if (o instanceof ModelActorClass) 
                {
                    labelTitle2_.setText("ID:");
                    
                    // classes show their full name as ID
                    labelData2_.setText(o.getName());
                    labelTitle3_.setText("");
                    labelData3_.setText("");
                    _generalInfoPanel.setVisible(false);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                } 
                else if (o instanceof ModelHost) 
                {
                    ModelHost host = (ModelHost)o;
                    labelTitle2_.setText("IP:");
                    labelData2_.setText(host.getIP());
                    labelTitle3_.setText("");
                    labelData3_.setText("");
                    _generalInfoPanel.setVisible(false);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                }
                else if (o instanceof ModelExecEnv)
                {
                    ModelExecEnv execEnv = (ModelExecEnv)o;
                    // Execution environments and agent containers show only the name and type
                    // rows.
                    labelTitle2_.setText("");
                    labelData2_.setText("");
                    labelTitle3_.setText("");
                    labelData3_.setText("");
                    _generalInfoPanel.setVisible(false);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                }
                else if (o instanceof ModelAgentContainer)
                {
                    ModelAgentContainer ac = (ModelAgentContainer)o;
                    labelTitle2_.setText("");
                    labelData2_.setText("");
                    labelTitle3_.setText("");
                    labelData3_.setText("");
                    _generalInfoPanel.setVisible(false);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                }
                else if (o instanceof ModelAgent) 
                {
                    // Agent-level information
                    ModelAgent agent = (ModelAgent)o;
                    labelTitle2_.setText("ID:");
                    labelData2_.setText(agent.getGUID());
                    
                    // row 3 is not used for agents
                    labelTitle3_.setText("");
                    labelData3_.setText("");
                    
                    // Both areas are emptied before refilling, so the previous agent's text does
                    // not remain.
                    _ontTypeArea.setText("");
                    _servArea.setText("");
                    // fill the _ontTypeArea with the agent's ontology types
                    KAoSAgentDescription ked 
                        = agent.getAgentDescription();
                    
                    // Each ontology type name is shortened and put on its own line ending in "\n".
                    // For example, two types give two lines; a null or empty enumeration shows "No
                    // Data".
                    Enumeration e = ked.getEntityOntologicalTypeNames();
                    if (e != null)
                    {
                        String text = "";
                        while (e.hasMoreElements())
                        {
                                String type = (String)e.nextElement();
                                text += (JenaListCellRenderer.getShortName(type) + "\n");
                        }
                        if (text == "") {
                            _ontTypeArea.setText("No Data\r\n");
                        } else {
                            _ontTypeArea.setText(text);
                        }
                    }
                    else 
                    {
                        _ontTypeArea.setText("No Data\r\n");
                    }
                    // fill the _servArea with the OWL-S service types
                    DefaultKAoSAgentDescription dked 
                        = (ked instanceof DefaultKAoSAgentDescription)
                            ? (DefaultKAoSAgentDescription)ked
                            : new DefaultKAoSAgentDescription();
                    Enumeration myEnum = dked.getEntityDAMLSTypeNames();
                    
                    String serStr = "";
                    if (myEnum != null) 
                    {
                        while (myEnum.hasMoreElements()) 
                        {
                            // Service lines end with "\r\n", unlike the "\n" used in the ontology
                            // area.
                            serStr += JenaListCellRenderer.getShortName((String)myEnum.nextElement()) + "\r\n";
                        }
                        
                        if (serStr == "")
                        {
                            _servArea.setText("No Data\r\n");
                        } else {
                            _servArea.setText(serStr);
                        }
                    } 
                    else {
                        _servArea.setText("No Data\r\n");
                    }
                    // Replaces the properties table with the applet's display map for this
                    // description. Other object types never call this, so the hidden panel keeps
                    // the last agent's properties.
                    _agentPropsTableModel.setProperties(
                              KPATApplet.getAgentPropsForDisplay(ked));
                    // This is the only branch that shows the agent sub-panel.
                    _generalInfoPanel.setVisible(true);
                    domainViewLabel = " Policies applicable to "
                        + JenaListCellRenderer.getShortName(o.getName());
                }
        }
        // Runs for every call, including null, so the border always reflects the current
        // selection.
        setPolicyInfoPanelTitle(domainViewLabel);
    }

    /**
     * Grid: table in row 0 with weight 2, label in row 1, description in row 2 with weight 1,
     * buttons in row 3. GridBagLayout shares extra height by weight, so the table gets two thirds
     * and the description one third.
     */
    private JPanel buildPanelPolicies()
    {
        JPanel result = new JPanel();
        result.setBorder(new TitledBorder(" Policies "));
        GridBagLayout gbl = new GridBagLayout();
        result.setLayout(gbl);   
        GridBagConstraints gbc=null;
        // Must run before the next line, which configures _policyTable.
        createPolicyTable();
        
        _policyTable.setSelectionBackground(java.awt.Color.cyan);
        // Single selection makes getMinSelectionIndex in the listener equal to the one selected
        // row.
        _policyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane policyTableSP = new JScrollPane(_policyTable);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;  
        gbc.weighty = 2.0;  
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5,13,5,13);
        gbc.gridwidth = 4;
        gbc.gridheight = 1;
        result.add(policyTableSP, gbc);        
        
        JLabel policyDescLbl = new JLabel();
        policyDescLbl.setText("Policy Description");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(13,13,0,13);
        // gridwidth 0 is GridBagConstraints.REMAINDER, making the label the last cell of row 1.
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        result.add(policyDescLbl, gbc);
        
        _policyDescArea = new JTextArea();
        _policyDescArea.setEditable(false);
        _policyDescArea.setBackground(Color.white);
        
        JScrollPane policyDescSP = new JScrollPane(_policyDescArea);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0;  
        gbc.weighty = 1.0;  
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST; 
        gbc.insets = new Insets(5,13,13,13);
        result.add(policyDescSP, gbc);
        
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        _addPolicyBtn = new JButton("New Policy");
        _addPolicyBtn.setEnabled(true);
        _addPolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Builds the subject message from the node's model object and passes null as the
                // first argument to newPolicy.
                if (currentNode_ == null) {
                    JOptionPane.showMessageDialog(
                        _policiesPanel,
                        "Nothing selected.  Please select a class or instance.");
                    return;
                }
                _kpat.newPolicy(
                    null, 
                    _kpat.getSubjectMsgForModelObject(
                        (ModelObject)currentNode_.getUserObject()));
            }});
        buttonsPanel.add(_addPolicyBtn);
            
        _editPolicyBtn = new JButton("Edit");
        _editPolicyBtn.setEnabled(true);
        _editPolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Edit, Remove and Save act on whatever policy was last selected;
                // enablePolicyDescArea decides whether these buttons are enabled.
                _kpat.editPolicy(currentPolicy_);
            }});
        buttonsPanel.add(_editPolicyBtn);
        _removePolicyBtn = new JButton("Remove");
        _removePolicyBtn.setEnabled(true);
        
        _removePolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _kpat.removePolicy(currentPolicy_);
            }});
        buttonsPanel.add(_removePolicyBtn);
        // Still shown, hidden, enabled and given tooltips by showPolicyDescriptionArea and
        // enablePolicyDescArea.
        _duplicatePolicyBtn = new JButton("Duplicate");
        _duplicatePolicyBtn.setEnabled(true);
        _duplicatePolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // not yet implemented
            }});
        
        // the Duplicate button is not added to the buttons panel
            
        _loadPolicyBtn = new JButton("Load");
        _loadPolicyBtn.setEnabled(true);
        _loadPolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _kpat.loadPolicy();
            }});
        buttonsPanel.add(_loadPolicyBtn);
            
        _savePolicyBtn = new JButton("Save");
        _savePolicyBtn.setEnabled(true);
        _savePolicyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _kpat.savePolicy(currentPolicy_);
        }});
        buttonsPanel.add(_savePolicyBtn);
            
        // Placed at column 3, row 3 with no fill and zero weight, so it keeps its preferred size.
        gbc = new GridBagConstraints();
        gbc.weightx = 0.0;  
        gbc.weighty = 0.0;  
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.NONE;
        result.add(buttonsPanel,gbc);
        return result;
    }
    
    /**
     * Expects the TitledBorder set in buildPanelGeneralInfo's sibling buildPanelPolicies. Changing
     * a border title does not repaint the component by itself, hence the explicit repaint.
     */
    private void setPolicyInfoPanelTitle(String newTitle)
    {
        TitledBorder tb =
            (TitledBorder)_policiesPanel.getBorder();
        tb.setTitle(newTitle);
        _policiesPanel.repaint();  
    }

    /**
     * With no node, only the row vector is reset; no model event is fired here.
     */
    public void policyTableUpdate()
    {
        if (currentNode_ == null)
        {
            tableData_ = new Vector();
            return;
        }
        policyTableUpdate(currentNode_);
    }
    
    /**
     * Walks from node up to, but not including, the root. Each iModelObject on the way adds its
     * policies, labelled with its own scope. For example, an agent under a domain gives the
     * agent's policies first, then the domain's; the root's policies are never listed. node must
     * be non-null.
     */
    public void policyTableUpdate(SortableTreeNode node)
    {
        tableData_ = new Vector();
        SortableTreeNode thisNode = node;
        while (thisNode.isRoot() == false)
        {
            Object obj = thisNode.getUserObject();
            if (obj instanceof iModelObject)
            {
                String levelName = ((iModelObject)obj).getScope();
                ModelPolicyList pList
                    = ((iModelObject)thisNode.getUserObject()).getPolicies();
                Iterator itPList = pList.iterator();
                while (itPList.hasNext())
                {
                    // The Booleans make getColumnClass report Boolean for In force and Harm, which
                    // JTable draws as check boxes by default.
                    Object[] rowData = new Object[5];
                    ModelPolicy policy = (ModelPolicy)itPList.next();
                    rowData[POLICY_TABLE_COLUMN_POLICY] = policy;
                    rowData[POLICY_TABLE_COLUMN_LEVEL] = levelName;
                    rowData[POLICY_TABLE_COLUMN_INFORCE] = new Boolean(policy.isInForce());
                    rowData[POLICY_TABLE_COLUMN_ATTRIBS] = policy.selectedAttributesString();
                    rowData[POLICY_TABLE_COLUMN_HARMONIZED] = new Boolean(policy.isHarmonized());
                    tableData_.addElement(rowData);
                }
            }
            // The loop test stops at the root before getParent could return null.
            thisNode = (SortableTreeNode)thisNode.getParent();
        }
        // A TableModelEvent built from the source alone means "structure changed". JTable then
        // recreates its columns, dropping widths and renderers, which is why they are reapplied
        // next.
        TableSorter sorterModel = 
            (TableSorter)_policyTable.getModel();
        sorterModel.tableChanged(
            new TableModelEvent(sorterModel));
        policyTableSetColumnWidths();
    }
    
    /**
     * Fixes the In force and Harm columns at 80 pixels and gives the text columns preferred
     * widths. Policy, Level and Attributes get a plain DefaultTableCellRenderer, so a ModelPolicy
     * cell shows its toString text.
     */
    private void policyTableSetColumnWidths()
    {
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_POLICY).setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_POLICY);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_LEVEL).setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_LEVEL);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_INFORCE).setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_INFORCE);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_INFORCE).setMinWidth(POLICY_TABLE_COLUMN_WIDTH_INFORCE);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_INFORCE).setMaxWidth(POLICY_TABLE_COLUMN_WIDTH_INFORCE);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_ATTRIBS).setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_ATTRIBS);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_HARMONIZED).setPreferredWidth(POLICY_TABLE_COLUMN_WIDTH_HARMONIZED);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_HARMONIZED).setMinWidth(POLICY_TABLE_COLUMN_WIDTH_HARMONIZED);
        _policyTable.getColumnModel().
            getColumn(POLICY_TABLE_COLUMN_HARMONIZED).setMaxWidth(POLICY_TABLE_COLUMN_WIDTH_HARMONIZED);
        DefaultTableCellRenderer renderer =  new DefaultTableCellRenderer();
        _policyTable.getColumn("Policy").setCellRenderer(renderer);
        _policyTable.getColumn("Level").setCellRenderer(renderer);
        _policyTable.getColumn("Attributes").setCellRenderer(renderer);
    }   

    /**
     * Shows or hides all six buttons together, and clears the description when hiding.
     */
    private void showPolicyDescriptionArea(boolean showIt)
    {
        _editPolicyBtn.setVisible(showIt);
        _removePolicyBtn.setVisible(showIt);
        _addPolicyBtn.setVisible(showIt);
        _duplicatePolicyBtn.setVisible(showIt);
        _loadPolicyBtn.setVisible(showIt);
        _savePolicyBtn.setVisible(showIt);
        if (showIt == false)
        {
            _policyDescArea.setText("");
        }
    }
    
    /**
     * Hides the table and enables or disables New Policy and Load, setting matching tooltips.
     */
    protected void enableGovernableControls(boolean newState)
    {
        _policyTable.setVisible(newState);
        _addPolicyBtn.setEnabled(newState);
        _loadPolicyBtn.setEnabled(newState);
        if (newState) {
            _addPolicyBtn.setToolTipText(" Create a policy for the selected object ");
            _loadPolicyBtn.setToolTipText(" Load a policy for the selected object ");
        } else {
            _loadPolicyBtn.setToolTipText(" (You can't load policies for the selected object) ");
            _addPolicyBtn.setToolTipText(" (You can't load policies for the selected object) ");
        }
    }

    
    /**
     * The true case needs currentNode_ non-null and a valid selectedRow_. Remove, Edit and Save
     * are enabled only when the row's Level equals the selected node's scope, meaning the policy
     * is defined on that node's level.
     */
    protected void enablePolicyDescArea(boolean newState)
    {
        _policyDescArea.setVisible(newState);
        _duplicatePolicyBtn.setEnabled(newState);
        if (newState) {
            _duplicatePolicyBtn.setToolTipText(" Duplicate the selected policy ");
            // identify policy's level
            iModelObject imo = (iModelObject)currentNode_.getUserObject();
            String selectedLevel = imo.getScope();
            // Reads through the TableSorter, so the sorted row index gives the row the user sees.
            String policyLevel = (String)_policyTable.getValueAt(selectedRow_, POLICY_TABLE_COLUMN_LEVEL);
        
            // selected a policy from the correct level
            if (selectedLevel.equals(policyLevel)) {
                _removePolicyBtn.setEnabled(true);
                _editPolicyBtn.setEnabled(true);
                _savePolicyBtn.setEnabled(true);
                _removePolicyBtn.setToolTipText(" Remove the selected policy ");
                _editPolicyBtn.setToolTipText(" Edit the selected policy ");
                _savePolicyBtn.setToolTipText(" Save the selected policy ");
            // selected a policy from a different level
            } else {
                _removePolicyBtn.setEnabled(false);
                _editPolicyBtn.setEnabled(false);
                _savePolicyBtn.setEnabled(false);
                // Example for Level "Agent": " (This is an Agent-level policy; edit it from the
                // Agent it's defined in.) ". The "n" is added only for "Agent".
                String prompt1 = " (This is a";
                if ("Agent".equals(policyLevel)) {
                    prompt1 += "n";
                }
                prompt1 += (" " + policyLevel + "-level policy; ");
                String prompt2 = (" it from the " + policyLevel + " it's defined in.) ");
                _removePolicyBtn.setToolTipText(prompt1 + "delete" + prompt2);
                _editPolicyBtn.setToolTipText(prompt1 + "edit" + prompt2);
                _savePolicyBtn.setToolTipText(prompt1 + "save" + prompt2);
            }
        } else {
            // No selection: the description is cleared and the three policy buttons are disabled
            // with a shared tooltip.
            _policyDescArea.setText("");
            _removePolicyBtn.setEnabled(false);
            _editPolicyBtn.setEnabled(false);
            _savePolicyBtn.setEnabled(false);
            String msg = " (No policy is selected) ";
            _editPolicyBtn.setToolTipText(msg);
            _removePolicyBtn.setToolTipText(msg);
            _duplicatePolicyBtn.setToolTipText(msg);
            _savePolicyBtn.setToolTipText(msg);
        }
    }
                    
                
    /**
     * Returns false on any exception, so the listener leaves the buttons unchanged. currentPolicy_
     * is assigned before the description is read, so a failure inside getDescription still leaves
     * currentPolicy_ updated.
     */
    private boolean updateSelectedPolicyDescription()
    {
        boolean result = true;
        try
        {
            currentPolicy_ 
                = (ModelPolicy)_policyTable.getValueAt(selectedRow_, POLICY_TABLE_COLUMN_POLICY);
            _policyDescArea.setText(currentPolicy_.getDescription());
        }
        catch (Exception e)
        {
            showException("Error updating the Selected Policy Description",
                e);
            result = false;
        }
        return result;
    }

    /**
     * Two rows inside a bevelled, titled border: result1 with the label rows at row 0 with no
     * weight, and _generalInfoPanel at row 1 taking all extra space. buildActorInfoPanel later
     * adds the policies panel at row 10.
     */
    private JPanel buildPanelGeneralInfo()
    {
        JPanel result = new JPanel(new GridBagLayout());
        BevelBorder bb = new BevelBorder(BevelBorder.RAISED);
        TitledBorder tb = new TitledBorder(bb,
                                           " Selected Entity Information ", TitledBorder.LEFT, TitledBorder.TOP );
        result.setBorder(tb);
        // result panel: GridBagLayout
        GridBagConstraints gbc = new GridBagConstraints();
        // panel holding the name/type/detail label rows
        JPanel result1 = new JPanel(new GridBagLayout());
        // With no weight or fill, result1 stays at its preferred size in the top-left corner.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,5,0,5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        result.add(result1, gbc);

        // keep instance var on this panel, since if there's no
        // data being shown, it is hidden
        _generalInfoPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,0,5);
        result.add(_generalInfoPanel, gbc);
        // only visible if an object selected is a ModelAgent
        _generalInfoPanel.setVisible(false);
        
        // 0. build label for Name information
        gbc = new GridBagConstraints();
        // gbc is reused for all label rows; only gridx, gridy and insets change. The data column
        // gets a 13-pixel right inset.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        JLabel nameLabel = new JLabel();
        nameLabel.setText("Name: ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,5,0,5);
        result1.add(nameLabel, gbc);

        // and add to that result1 JPanel a data field for name information
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,5,0,13);
        result1.add(labelData0_, gbc);

        // Type label
        JLabel typeLabel = new JLabel();
        typeLabel.setText("Type: ");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(5,5,0,5);
        result1.add(typeLabel, gbc);

        // Type info: scope
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(5,5,0,13);
        result1.add(labelData1_, gbc);

        // selected data row 2:
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(5,5,0,5);
        result1.add(labelTitle2_, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.insets = new Insets(5,5,0,13);
        result1.add(labelData2_, gbc);

        // selected data row 3:
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(5,5,0,5);
        result1.add(labelTitle3_, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.insets = new Insets(5,5,0,13);
        result1.add(labelData3_, gbc);

        // set up the panel for showing Agent-specific Ontology Class and OWL-S Service
        // mappings, only shown if ModelAgent object was selected from tree

        // R1C1: label for the Ontology Classes of the selected Agent
        gbc = new GridBagConstraints();
        // _generalInfoPanel grid: row 0 has the two labels, row 1 the two text areas side by side
        // with equal weight, row 2 the properties label, and row 3 the properties table spanning
        // both columns.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        _ontLabel = new JLabel("Ontology Types: ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,5,0,5);
        _generalInfoPanel.add(_ontLabel, gbc);

        // R2C1: the list of Ontology Classes of the selected Agent
        _ontTypeArea = new JTextArea();
        _ontTypeArea.setEditable(false);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,5,5);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        JScrollPane sp = new JScrollPane(_ontTypeArea);
        _generalInfoPanel.add(sp, gbc);

        // R1C2: label for the OWL-S Service types of the selected Agent
        gbc = new GridBagConstraints();
        _servLabel = new JLabel("Supported OWL-S Services:");
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0,5,0,5);
        _generalInfoPanel.add(_servLabel, gbc);

        // R2C2: the list of OWL-S Service types provided by the Agent selected
        _servArea = new JTextArea();
        _servArea.setEditable(false);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        JScrollPane sps = new JScrollPane(_servArea);
        _generalInfoPanel.add(sps, gbc);
        
        // add JTable showing Agent properties from the KAoSAgentDescription
        JLabel agentPropsLbl = new JLabel("Agent Properties:");
        // Reuses gbc from the services area: weights drop to 0 and fill to NONE so the label does
        // not stretch, then they are restored below for the table.
        gbc.weightx = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5,5,0,5);
        gbc.fill = GridBagConstraints.NONE;
        _generalInfoPanel.add(agentPropsLbl,gbc);

        _agentPropsTableModel = new AgentPropsTableModel();
        JTable agentPropsTable = new JTable(_agentPropsTableModel);
        // "A" and "B" are AbstractTableModel's default names for columns 0 and 1, since
        // AgentPropsTableModel does not override getColumnName. setProperties fires only a data
        // change, so the renamed headers survive later updates.
        TableColumn col = agentPropsTable.getColumn("A");
        col.setHeaderValue("Property");
        col.setPreferredWidth(50);
        col = agentPropsTable.getColumn("B");
        col.setHeaderValue("Value");
        JScrollPane apTableSP = new JScrollPane(agentPropsTable);
        gbc.insets = new Insets(5,5,5,5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        _generalInfoPanel.add(apTableSP, gbc);

        return result;
    }

    
    /**
     * Skips intermediate adjusting events. An index of -1 (nothing selected) disables the policy
     * controls. Otherwise the description is loaded first, and only on success are the controls
     * enabled, which reads the row through currentNode_'s scope.
     */
    private class PolicyTableRowSelectionListener
    implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (e.getValueIsAdjusting())
            {
                return;
            }
            ListSelectionModel lsm = 
                (ListSelectionModel)e.getSource();
            selectedRow_ = lsm.getMinSelectionIndex();
            if (selectedRow_ == -1)
            {
                enablePolicyDescArea(false);
            }
            else
            {
                if (updateSelectedPolicyDescription())
                {
                    enablePolicyDescArea(true);
                }
            }
        }
    }
    
    /**
     * Holds no rows of its own; it reads the outer tableData_, so rows change by replacing that
     * vector and firing an event.
     */
    private class PolicyTableModel
    extends AbstractTableModel
    {
        public String getColumnName(int col)
        {
            return POLICY_TABLE_COLUMN_NAMES[col];
        }
        
        public int getRowCount()
        {
            int result = 0;
            if (tableData_ != null)
            {
                result = tableData_.size();
            }
            return result;
        }

        /**
         * The class comes from the first row's cell in that column, for example Boolean for In
         * force.
         */
        public Class getColumnClass(int c)
        {
            return (getValueAt(0, c).getClass());
        }

        public int getColumnCount()
        {
            return POLICY_TABLE_COLUMN_NAMES.length;
        }

        /**
         * row is a model index; the TableSorter maps view rows to it.
         */
        public Object getValueAt(int row, int col)
        {
            if (tableData_ == null)
            {
                return null;
            }
            Object result = null;
            Object[] thisRow = (Object[])tableData_.elementAt(row);
            return thisRow[col];
        }

        public boolean isCellEditable(int row, int col)
        {
            // the policy table is read-only
            return false;
        }

        /**
         * Stores nothing; it only fires a cell-update event.
         */
        public void setValueAt(Object value, int row, int col)
        {
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Two-column key/value view of a Hashtable. Row order follows a snapshot of the key set, whose
     * order Hashtable does not define.
     */
    private class AgentPropsTableModel
    extends AbstractTableModel
    {
        private Hashtable _props;
        private Vector _keys;
        
        public AgentPropsTableModel()
        {
            this(new Hashtable());
        }
        
        public AgentPropsTableModel(Hashtable props)
        {
            setProperties(props);
        }
        
        /**
         * The map is kept by reference, while the keys are copied into _keys at this moment.
         * Changes to the map made later are not seen until setProperties is called again.
         */
        public void setProperties(Hashtable props)
        {
            _props = props;
            _keys = new Vector(_props.keySet());
            fireTableDataChanged();
        }
        
        public int getColumnCount()
        {
            return 2;
        }
        
        public int getRowCount()
        {
            return _props.size();
        }
        
        /**
         * Column 0 gives the key; any other column index gives its value.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object key = _keys.elementAt(rowIndex);
            if (columnIndex == 0)
            {
                return key;
            }
            else
            {
                return _props.get(key);
            }
        }
    }

}
