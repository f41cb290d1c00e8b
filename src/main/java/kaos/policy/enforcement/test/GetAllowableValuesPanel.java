/*
 * Provides a Swing query panel that asks the policy guard which values each chosen property of an
 * action may take. The user fills in an ActionInstanceDescriptionPanel and moves property names
 * from a combo box of unused properties into a list. That description panel is also given the list
 * model and the combo box. The button handler reads the description and the listed names, then
 * calls getAllowableValuesForActionProperties with the Tight check box state. It shows the answer
 * as a two-column Role / Value(s) table in a dialog.
 */
package kaos.policy.enforcement.test;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.query.PolicyDisclosure;
import kaos.xmlschema.repository.XMLRepository;

public class GetAllowableValuesPanel extends JPanel
{
    public static final String DESCRIPTION =
        "This query allows you to determine the allowed values for certain " +
        "properties of the given action.";

    private PolicyDisclosure _guard;
    private JList _allowList;
    private JComboBox _allowListBox;
    private DefaultListModel _allowListModel;
    private JCheckBox _tightBox; 
    private ActionInstanceDescriptionPanel _aidPanel;
    
    public GetAllowableValuesPanel(TunnelClient tunnelClient,                                   
                                   Hashtable treeModels,
                                   PolicyDisclosure guard,
                                   JFrame parent)
    {
	// The tunnel client fills all four service parameters, so it must be assignable to each of
	// those types; no entity id is given.
	this(tunnelClient, tunnelClient, tunnelClient, tunnelClient, 
             null, treeModels, guard, parent);
    }

    public GetAllowableValuesPanel(KAoSAgentDirectoryServiceProxy proxy,
                                   String entityId,
				   PolicyDisclosure guard,
                                   JFrame parent)
    {
	// The directory proxy serves as both the ontology query service and the ontology interfaces;
	// the repository services and tree models are null.
	this(proxy, null, null, proxy, entityId, null, guard, parent);
    }
    
    public GetAllowableValuesPanel(KAoSOntologyQueryService ontologyQueryService,
                                   OntologyRepositoryService ontologyRepositoryService,
                                   XMLRepository xmlRepository,
                                   OntologyInterfaces ontologyInterfaces,
                                   String entityId,
                                   Hashtable treeModels,
				   PolicyDisclosure guard,
				   JFrame parent)
    {
        // A description area, the description panel, the property list panel, the button and the
        // check box are stacked in one GridBag column below.
        super(new GridBagLayout());

	_guard = guard;

        // buttons
        JButton getValuesBtn = new JButton("Get Allowed Values");
        getValuesBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    doGetValuesBtnClicked();
                }
            });
        
        // allowable action property values list
        JLabel allowListLbl = 
            new JLabel("Get allowable values for properties:");
        // This model holds the properties to ask about and is read by doGetValuesBtnClicked when
        // the query runs.
        _allowListModel = new DefaultListModel();
        _allowList = new JList(_allowListModel);
        _allowList.setCellRenderer(new JTPListCellRenderer());
        // This combo box holds properties not yet in the list. It is never added to the panel; it
        // appears only inside the Add confirm dialog.
        _allowListBox = new JComboBox();
        _allowListBox.setRenderer(new JTPListCellRenderer());
	JScrollPane allowListSP = new JScrollPane(_allowList);
	allowListSP.setPreferredSize(new Dimension(100, 100));

        // action instance description panel
        _aidPanel = new ActionInstanceDescriptionPanel(ontologyQueryService,
                                                       ontologyRepositoryService,
                                                       xmlRepository,
                                                       ontologyInterfaces,
                                                       entityId,
                                                       treeModels,
						       guard,
						       parent,
						       _allowListModel,
						       _allowListBox);

        // allow values list buttons
        JButton allowListAddBtn = new JButton("Add");
        allowListAddBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    int choice;
                    String property;
                
                    // An empty combo box means every property is already listed, so the user is
                    // told and no dialog is opened.
                    if (_allowListBox.getItemCount() == 0)
                    {
                        JOptionPane.showMessageDialog
			    (GetAllowableValuesPanel.this,
                             "There are no more unused properties",
                             "No more properties",
                             JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    
                    // The combo box itself is the dialog message, so the user picks a property
                    // directly in the confirm dialog.
                    choice = JOptionPane.showConfirmDialog
			(GetAllowableValuesPanel.this,
			 _allowListBox,
			 "Add property",
			 JOptionPane.OK_CANCEL_OPTION);

                    if (choice == JOptionPane.OK_OPTION)
                    {
			// The chosen name is moved, not copied: it is added to the list and removed from the
			// combo box, so each name sits in exactly one of the two.
			property = (String) _allowListBox.getSelectedItem();
			_allowListModel.addElement(property);
			_allowListBox.removeItem(property);
                    }
                }
            });
	
        JButton allowListRemoveBtn = new JButton("Remove");
        allowListRemoveBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    // getSelectedIndex returns -1 when nothing is selected, and then Remove does
                    // nothing.
                    int index = _allowList.getSelectedIndex();
                    String property;

                    if (index >= 0)
                    {
                        // The removed name goes back into the combo box so it can be added again
                        // later.
                        property = (String) _allowListModel.remove(index);
                        _allowListBox.addItem(property);
                    }
                }
            });
        
        JPanel allowListBtnPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 5, 0);
        allowListBtnPanel.add(allowListAddBtn, gbc);
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.gridy = 1;
        allowListBtnPanel.add(allowListRemoveBtn, gbc);

        // tight check box
	_tightBox = new JCheckBox("Tight", false);
	
        // composite panel
        JPanel allowListPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // GridBag only compares grid numbers, so rows 10 and 20 just put the label above the
        // scroll pane.
        gbc.gridy = 10;
        gbc.insets = new Insets(0, 0, 5, 0);
        allowListPanel.add(allowListLbl, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
	gbc.weighty = 1.0;
        gbc.gridy = 20;
        allowListPanel.add(allowListSP, gbc);
        // gridy stays 20, so the Add/Remove column sits to the right of the scroll pane and does
        // not stretch.
        gbc.gridx = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 5, 0, 0);
        allowListPanel.add(allowListBtnPanel, gbc);

	// description text area
	gbc = new GridBagConstraints();
        gbc.insets = new Insets(13, 13, 5, 5);
        gbc.gridx = 0;
	gbc.gridy = 10;
	gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(13, 13, 0, 13);
	JTextArea descArea = new JTextArea(GetAllowableValuesPanel.DESCRIPTION);
	descArea.setEditable(false);
	descArea.setLineWrap(true);
	descArea.setWrapStyleWord(true);
	// Matching the panel background and disabling editing makes the text area look like a wrapping
	// label.
	descArea.setBackground(getBackground());
	JLabel l = new JLabel();
	Font f = l.getFont();
	// The font copies a default JLabel font one point larger.
	descArea.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+1));
	add(descArea, gbc);
	
	// now here add the action instance panel
	gbc.gridy = 15;
 	gbc.fill = GridBagConstraints.BOTH;
 	gbc.weighty = 1.0;	
 	add(_aidPanel, gbc);

	// add the allowlist panel
	gbc.gridy = 20;
	gbc.insets = new Insets(5, 13, 0, 13);
 	add(allowListPanel, gbc);

        // get values button and tight check box
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridy = 30;
	add(getValuesBtn, gbc);

	gbc.insets = new Insets(5, 13, 13, 13);
	gbc.gridy = 31;
	add(_tightBox, gbc);	
        
    }

    private void doGetValuesBtnClicked()
    {
        ActionInstanceDescription instance;
        Vector propertiesV;
        Enumeration properties;
        
        try
        {
            // getAID throws when the description is incomplete; its message is shown and the query
            // is not sent.
            instance = _aidPanel.getAID();
        }
        catch(Exception xcp)
        {
            JOptionPane.showMessageDialog
		(this, xcp.getMessage(), 
		 "Incomplete Action Instance Description",
		 JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The listed names are copied into a Vector that is sent to the guard. It is later reduced
        // to the names the result did not cover.
        properties = _allowListModel.elements();
        propertiesV = new Vector();
        while(properties.hasMoreElements())
            propertiesV.addElement((String) properties.nextElement());

        // With no properties to ask about the guard is not called.
        if (propertiesV.size() == 0)
        {
            JOptionPane.showMessageDialog
		(this, "You must have at least one property to get values for",
		 "No properties", JOptionPane.ERROR_MESSAGE);
            return;
        }
	
	Vector result = new Vector();
	Set allValues = new HashSet(); 
	allValues.add("All possible values");
	try{
	    result = _guard.getAllowableValuesForActionProperties
		(propertiesV, instance, _tightBox.isSelected());
	    System.out.println("Result = " + result);
	}catch(ServiceFailure sf){
	    sf.printStackTrace();
	    JOptionPane.showMessageDialog
		(this, 
		 sf.getMessage(), 
		 "Service Failure", JOptionPane.ERROR_MESSAGE);	    
	    return;
	}

	// convert to result format
	ClassBuilderUtils.TargetTableModel targetTableModel =
	    new ClassBuilderUtils.TargetTableModel(false,false);
	JTable targetTable = new JTable(targetTableModel);
	
	// configure targetTable
	int col = 0;
	// Auto-resize is off so the 130 and 240 pixel preferred widths are kept and the table scrolls
	// sideways when needed.
	targetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        targetTable.setRowHeight(18);
	TableColumn column = targetTable.getColumnModel().getColumn(col);
	column.setHeaderValue("Role");
	column.setPreferredWidth(130);
	column.setCellRenderer(new ClassBuilderUtils.StringRenderer());		
	col++;
	column = targetTable.getColumnModel().getColumn(col);
	column.setHeaderValue("Value(s)");
	column.setPreferredWidth(240);
	// the model gives each range as a RangeValue, whose Vector the renderer shows
	column.setCellRenderer(new ClassBuilderUtils.VectorRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    return super.getTableCellRendererComponent(table, ((ClassBuilderUtils.TargetTableModel.RangeValue) value)._range, isSelected, hasFocus, row, column);
		}
	    });
	
	// add rows for each role with limited values defined
	Iterator it = result.iterator(), roles;
	ActionInstanceDescriptionImpl desc;
	String role;
	Set values;
	while(it.hasNext()){
	    // Each result element is cast to ActionInstanceDescriptionImpl; its properties give one
	    // table row per role name.
	    desc = (ActionInstanceDescriptionImpl) it.next();
	    roles = desc.getProperties().iterator();
	    while(roles.hasNext()){
		role = ((OntPropertyDescription) roles.next()).getName();
		// The role's values are copied into a HashSet, so duplicate values show only once in the
		// row.
		values = new HashSet
		    (desc.getProperty(role).getValues());
		targetTableModel.addTarget(role,values,"",
					   new Boolean(false),new Boolean(false));
		// Removing each answered role leaves only unanswered ones. For example, if a and b were
		// requested and the result gives values only for a, then b remains and gets the fallback
		// row below.
		propertiesV.removeElement(role);
	    }
	}
	
	// add rows for the remaining roles, which have no allowed values
	it = propertiesV.iterator();
	while(it.hasNext()){
	    // Every requested role with no entry in the result is shown with this fixed text instead
	    // of a value set.
	    targetTableModel.addTarget((String) it.next(),"no values are allowed",""
				       ,new Boolean(false),new Boolean(false));
	}
	
	// The table is wrapped in a scroll pane and used as the message of an information dialog.
	Object message = new JScrollPane(targetTable);
        JOptionPane.showMessageDialog
	    (this, message, "Get Allowed Values Result",
	     JOptionPane.INFORMATION_MESSAGE);
    }
}
