/*
 * Builds a Swing tab that lists every policy and shows policy sets as a tree, with a details panel
 * and action buttons beside them. The constructor only builds the widgets. initialize then fills
 * the list model and the tree model from the applet and registers both for change callbacks, so
 * later edits made through the applet flow back into the views. Focus or selection in the list or
 * the tree sets _policyListSelected, which decides whether Edit, Remove, Save and Save OWL act on
 * the list selection or on the tree selection, and it redraws the details panel. Dropping a policy
 * onto a set node records each one's ID in the other and passes both to the applet.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import kaos.core.util.PolicySetMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.DragList;
import kaos.kpat.applet.DropTree;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyAnalysisPanel;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.applet.PolicySetListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.TreeIcon;
import kaos.kpat.models.ModelAttribute;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.tunnel.TunnelClient;

public class PoliciesTab implements TabPanel, PolicySetListener {

	/**
	 * Value widgets of the details panel, refilled by newUpdatePolicyTabPanel or
	 * newUpdatePolicySetTabPanel whenever the selection source changes.
	 */
	private JLabel _ptNameValueLbl;
	private JLabel _ptIdValueLbl;
	private JLabel _ptSubjectValueLbl;
	private JTextArea _ptDescriptionArea;
	private JLabel _ptInForceValueLbl;
	
	private JLabel _ptAttributesTableLbl;
	/**
	 * Read-only two-column table of a policy's attributes; row 0 also feeds the "View OWL
	 * representation" button.
	 */
	private JTable _ptAttributesTable;
	private JScrollPane _ptAttributesSP;
	private DefaultTableModel _ptAttributesTableModel;
	
	private JLabel _ptPriorityValueLbl;
	
	/**
	 * Buttons that start disabled and are enabled or disabled by the two update methods according
	 * to what is selected.
	 */
	private JButton _ptEditBtn;
	private JButton _ptRemoveBtn;
	private JButton _ptSaveBtn;
	private JButton _ptSavePolOwlBtn;
	private JButton _polAnalysisBtn;
	
	private JButton _viewOWLBtn;
	
	private PolicyAnalysisPanel _policyAnalysisPanel;
	
	
	private javax.swing.JPanel _leftPanel;
	private javax.swing.JPanel _rightPanel;
	/**
	 * Tree model of sets and their policies; it resolves policy IDs through _policyListModel, so
	 * both models must be kept in step.
	 */
	private PolicySetTreeModel _policySetTreeModel;

	

	private DragList _policyList;
	/**
	 * Created in the field initializer, so it already exists when the constructor's buildGUI
	 * passes it to the DragList.
	 */
	private PolicyListModel _policyListModel = new PolicyListModel();

	private PolicySetTree _policySetTree;
	/**
	 * Last policy set picked in the tree, recorded by focusTreeSelection.
	 */
	private ModelPolicySet _currentPolicySet;

	private JScrollPane _scrollPanePolicies;

	private JPanel _infoPanel;
	
	private KPATApplet _kpat;
	private TunnelClient _tunnelClient;
	/**
	 * Horizontal split pane holding both panels; this is what the host tab container displays.
	 */
	private JSplitPane _displayComponent;
	/**
	 * True when the list was the last focus or selection source, false when the tree was; the
	 * button handlers branch on it to pick their target object.
	 */
	private boolean _policyListSelected;
	
	private JLabel _idLbl;
	private JLabel _subjectLbl;
	private JLabel _descriptionLbl;
	private JLabel _priorityLbl;
	private JLabel _inForceLbl;
	private JLabel _attributesLbl;

	/**
	 * Updated only by the list selection listener, and null when the list selection is cleared;
	 * tree selections never change it.
	 */
	private ModelPolicy _selectedPolicyFromList;
	
	private JTextField _conflTextField;

	/**
	 * Owner frame for the popup dialogs, taken from the applet in initialize.
	 */
	private JFrame _frame;


	/**
	 * Returns the last policy selected in the list, even if the tree has been used since.
	 */
	public ModelPolicy getSelectedPolicy() {
		return _selectedPolicyFromList;
	}
	
	private SortableTreeNode _topPolicyNode;

	/**
	 * Builds all widgets with empty models; no data or applet link exists until initialize is
	 * called.
	 */
	public PoliciesTab() {
		
		buildGUI();
	}

	/**
	 * The button handlers call into _kpat, so this must run before the tab is used.
	 */
	public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
		
		_kpat = kpat;
		_tunnelClient = tunnelClient;
		
		_frame = kpat.getAppletFrame();
		
		// Policies are loaded before sets on purpose: the tree model looks up each set's policy
		// IDs in this list model, and with the order reversed every lookup would miss and every
		// set would appear empty.
		_policyListModel.setPolicies(kpat.getPolicies());
		// The list model listens to the applet itself, while set changes reach the tree through
		// this tab's PolicySetListener methods.
		kpat.addPolicyListener(_policyListModel);
		
		_policySetTreeModel.setPolicySets(kpat.getPolicySets());
		kpat.addPolicySetListener(this);
		
		_policyAnalysisPanel.init(_tunnelClient, _kpat, this);
	}
	
	public Component getDisplayComponent() {
		return _displayComponent;
	}
	
	public String getName() {
		return "Policies";
	}

	/**
	 * The left panel goes into the top component, which is the left side in a horizontal split,
	 * and the divider starts 300 pixels from the left edge.
	 */
	public void buildGUI() {
		
		buildLeftPanel();
		buildRightPanel();
		
		JSplitPane splitPane = new JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerLocation(300);
		splitPane.setTopComponent(_leftPanel);
		splitPane.setBottomComponent(_rightPanel);
		_displayComponent = splitPane;
	}


	/**
	 * Stacks four grid rows in the left panel: a caption, the policy list, the set tree and the
	 * set buttons. The list (weighty 0.5) gets more spare height than the tree (0.3).
	 */
	private void buildLeftPanel() {
		
		JScrollPane policyListScrollPane = new JScrollPane();
		_policyList = new DragList(_policyListModel);
		// Single selection makes getSelectedValue name exactly one policy for the button handlers.
		_policyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The focus listener refreshes the details when the user returns to the list without
		// changing its selection; the selection listener handles real selection changes.
		_policyList.addFocusListener(new FocusListenerForList());
		_policyList.addListSelectionListener(new PolicyListSelectionListener());
		policyListScrollPane.getViewport().add(_policyList);
		_policyList.setCellRenderer(new PolicyListCellRenderer());
		
		_policySetTreeModel = new PolicySetTreeModel();
		_policySetTree = new PolicySetTree(_policySetTreeModel);
		
		_scrollPanePolicies = new JScrollPane();
		_scrollPanePolicies.getViewport().add(_policySetTree);
		
		
		// Buttons Panel for Policy Sets
		javax.swing.JPanel buttonsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// ADD POLICY SET BUTTON BODY
		JButton addPolicySetBtn = new JButton("Add Policy Set");
		// The constraints are rebuilt for each component so that settings from the previous add do
		// not carry over.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 5);
		buttonsPanel.add(addPolicySetBtn, gbc);
		
		JButton savePoliciesOwlBtn = new JButton("Save Policies in OWL");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 5);
		buttonsPanel.add(savePoliciesOwlBtn, gbc);
		

		// ADD POLICY SET BUTTON LISTENER
		addPolicySetBtn.addActionListener(new ActionListener() {

			// The dialog is modal, so showDialog blocks until OK or close. Only on OK is a new set
			// built from the dialog's ID, name and description and handed to the applet; the tree
			// node appears when the applet calls policySetAdded.
			public void actionPerformed(ActionEvent ae) {
				
				EditPolicySetsDialog dlg = new EditPolicySetsDialog();
				dlg.setTitle("Add Policy Set");

				if (dlg.showDialog() == EditPolicySetsDialog.OK_SELECTED) {
					
					PolicySetMsg psm = new PolicySetMsg(dlg.getSetID(), dlg.getSetName(), dlg.getSetDescription());
					ModelPolicySet mps = new ModelPolicySet(psm);
					_kpat.addPolicySet(mps);
				}
			}
		});
		
		// Save Policies in OWL: no action yet
		savePoliciesOwlBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			}
		});
		
		// PUTTING ALL TOGETHER
		_leftPanel = new JPanel(new GridBagLayout());
		javax.swing.JPanel jp = new JPanel(new GridBagLayout());

		JLabel lbl = new JLabel("List of Policies");
		lbl.setFont(new Font("Panel", Font.BOLD, 10));
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		jp.add(lbl);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Small weights let the caption row take little spare space next to the list and tree
		// rows.
		gbc.weightx = 0.03;
		gbc.insets = new Insets(0, 5, 0, 5);
		_leftPanel.add(jp, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.ipady = 10;
		gbc.insets = new Insets(5, 5, 5, 5);
		_leftPanel.add(policyListScrollPane, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.3;
		gbc.weighty = 0.3;
		gbc.insets = new Insets(0, 5, 5, 5);
		
		_leftPanel.add(_scrollPanePolicies, gbc);



		// Policy Sets buttons panel
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.weightx = 0.05;
		gbc.weighty = 0.05;
		gbc.insets = new Insets(0, 5, 5, 5);
		_leftPanel.add(buttonsPanel, gbc);

	}

	private void buildRightPanel() {
		// Builds the right side: the info panel holds the field grid p1 (row 0, weight 0.2) over
		// the analysis panel (row 1, weight 0.8), with the button strip below.
		_rightPanel = new JPanel(new GridBagLayout());
		
		_infoPanel = new JPanel(new GridBagLayout());
		_infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Information ",
		TitledBorder.LEFT, TitledBorder.TOP));
		
		GridBagConstraints gbc = new GridBagConstraints();
		javax.swing.JPanel p1 = new JPanel(new GridBagLayout());
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.2;
		gbc.weighty = 0.2;
		gbc.insets = new Insets(0, 0, 0, 0);
		_infoPanel.add(p1, gbc);
		
		_policyAnalysisPanel = new PolicyAnalysisPanel();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weightx = 0.8;
		gbc.weighty = 0.8;
		gbc.insets = new Insets(0, 0, 0, 0);
		_infoPanel.add(_policyAnalysisPanel, gbc);
		
		_ptEditBtn = new JButton("Edit");
		_ptEditBtn.setEnabled(false);
		_ptEditBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The list branch edits the selected list entry. The tree branch edits only a
				// policy node; a set node or an empty selection leaves the click with no effect.
				if (_policyListSelected) {
					_kpat.editPolicy((ModelPolicy) _policyList.getSelectedValue());
				} else {
					SortableTreeNode node = _policySetTree.getSelectedNode();
					if (node != null && node.getUserObject() instanceof ModelPolicy) {
						_kpat.editPolicy((ModelPolicy) node.getUserObject());
					}
				}
			}
		});
		_ptRemoveBtn = new JButton("Remove");
		_ptRemoveBtn.setEnabled(false);
		_ptRemoveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				
				// remove policy if policy selected
				if (_policyListSelected) {
					_kpat.removePolicy((ModelPolicy) _policyList.getSelectedValue());
					// Cleared after the removal; the next list focus or selection sets it again.
					_policyListSelected = false;
				} else {
					// remove policy set
						
					SortableTreeNode node = (SortableTreeNode) _policySetTree.getLastSelectedPathComponent();
					if (node == null) {
						
						return;
					}
		
					Object obj = node.getUserObject();
		
					// Only set nodes are removed from the tree branch; the tree node is dropped
					// when the applet calls policySetRemoved.
					if (obj instanceof ModelPolicySet) {
						_kpat.removePolicySet((ModelPolicySet) obj);
					}
					else if (obj instanceof ModelPolicy) {
						// a policy selected in the tree is not removed here
					} else {
						System.out.println("<<Unknown Object>>");
					}
				}
			}
		});
		_ptSaveBtn = new JButton("Save");
		_ptSaveBtn.setEnabled(false);
		_ptSaveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				
				// From the list, the selected policy is saved; from the tree, only a set node is
				// saved.
				if (_policyListSelected) {
					_kpat.savePolicy((ModelPolicy) _policyList.getSelectedValue());
				} else {
					SortableTreeNode node = _policySetTree.getSelectedNode();
					if (node != null) {
						Object o = node.getUserObject();
						if (o instanceof ModelPolicySet) {
							_kpat.savePolicySet((ModelPolicySet) o);
						}
					}
				}
			}
		});
		// Load stays enabled at all times because it needs no selection.
		JButton loadPolicyBtn = new JButton("Load");
		loadPolicyBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_kpat.loadPolicy();
			}
		});
		
		_ptSavePolOwlBtn = new JButton("Save Policy in OWL");
		_ptSavePolOwlBtn.setEnabled(false);
		_ptSavePolOwlBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Acts only when the list is the source; with a tree selection nothing happens.
				if (_policyListSelected) {
					_kpat.savePolicyInOWL((ModelPolicy) _policyList.getSelectedValue());
				}
			}
		});
		
		_polAnalysisBtn = new JButton ("Perform Analysis");
		_polAnalysisBtn.setEnabled(false);
		_polAnalysisBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				System.out.println("<><>NOT READY YET<><>");
			
			}
		});
		
		JLabel nameLbl = new JLabel("Name:");
		_idLbl = new JLabel("ID:");
		_subjectLbl = new JLabel("Subject:");
		_descriptionLbl = new JLabel("Description:");
		_priorityLbl = new JLabel("Priority:");
		_inForceLbl = new JLabel("In Force:");

		_attributesLbl = new JLabel("Attributes:");
		
		_ptNameValueLbl = new JLabel("[No Policy Selected]");
		_ptIdValueLbl = new JLabel();
		_ptSubjectValueLbl = new JLabel();
		
		_ptDescriptionArea = new JTextArea();
		// Four wrapped, read-only rows; the scroll pane below uses their preferred viewport size
		// as its minimum so the area never shrinks below four lines.
		_ptDescriptionArea.setRows(4);
		_ptDescriptionArea.setLineWrap(true);
		_ptDescriptionArea.setEditable(false);
		_ptDescriptionArea.setWrapStyleWord(true);
		
		JScrollPane descriptionSP = new JScrollPane(_ptDescriptionArea);
		descriptionSP.setMinimumSize(_ptDescriptionArea.getPreferredScrollableViewportSize());
		
		_ptPriorityValueLbl = new JLabel();
		_ptInForceValueLbl = new JLabel();
		
        // Create column names
        Vector columnNames = new Vector(2);
        columnNames.addElement("Name");
        columnNames.addElement("Value");
        // An anonymous subclass makes every cell read-only; rows are replaced wholesale by
        // newUpdatePolicyTabPanel.
        _ptAttributesTableModel = new DefaultTableModel(columnNames, 0) {
            public boolean isCellEditable(int i, int j)
            {
                return false; // attributes are not editable
            }
        };
       // Create a new table instance
        _ptAttributesTable  = new JTable(_ptAttributesTableModel);
		_ptAttributesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				 // if they double-click on the table 
				if (me.getClickCount() >= 2) {
					
					// rowAtPoint returns -1 for clicks below the last row, which the check below
					// filters out.
					int row = _ptAttributesTable.rowAtPoint(me.getPoint());

					if (row >= 0) {
						// Actually view the value in a popup window
						Object value = _ptAttributesTable.getValueAt(row, 1);

						JTextArea valueArea = new JTextArea(value.toString());
						valueArea.setEditable(false);
                      	JScrollPane sp = new JScrollPane(valueArea);
						ResizableOKDialog dlg = new ResizableOKDialog(_frame, sp, "Value of " +
								_ptAttributesTable.getValueAt(row, 0));
						// The packed size is capped to the screen less 30 pixels: on a 1024x768
						// screen a 1200x500 dialog becomes 994x500.
						Dimension size = dlg.getSize();
						// Make sure it's not bigger than the screen
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						if (size.height  > (screenSize.height-30) ) {
							size.height  = screenSize.height-30;
						}
						if (size.width  > (screenSize.width -30) ) {
							size.width =  screenSize.width-30;
						}
						dlg.setSize(size);
						dlg.show();
					}
				}
            
			}
		});
       
		// Button for displaying policy OWL representation
		_viewOWLBtn = new JButton("View OWL representation");
		// Shows the value of the first attribute row in a popup; this relies on the policy's
		// attribute list putting that value first, and an empty table makes the click do nothing.
		_viewOWLBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)  {
				// As With viewing rows of the table, view 
				// the entire value in a popup window
				
				if (_ptAttributesTable.getRowCount() == 0) {
					return;
				}
				Object value = _ptAttributesTable.getValueAt(0, 1);
				JTextArea valueArea = new JTextArea(value.toString());
				valueArea.setEditable(false);
              	JScrollPane sp = new JScrollPane(valueArea);
				ResizableOKDialog dlg = new ResizableOKDialog(_frame, sp, "Policy OWL Representation");
				Dimension size = dlg.getSize();
				// Make sure it's not bigger than the screen size
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Same capping as for double-click, with a 50-pixel margin: 900 pixels tall on a
				// 768 screen becomes 718.
				if (size.height  > (screenSize.height-50) ) {
					size.height = screenSize.height-50;
				}
				if (size.width  > (screenSize.width -50) ) {
					size.width = screenSize.width-50;
				}
				dlg.setSize(size);
				dlg.show();
			}
		});	

		_ptAttributesTableLbl = new JLabel("(double-click to view)");
		Font existing = _ptAttributesTableLbl .getFont();
		// The hint font is two points smaller than the label default, for example 12 becomes 10.
		Font smallFont = new Font(existing.getName(), existing.getStyle(), existing.getSize()-2 );
		_ptAttributesTableLbl.setFont(smallFont);
	
		_ptAttributesSP = new JScrollPane(_ptAttributesTable);
		Dimension minSize = _ptAttributesTable.getPreferredSize();
		// The minimum height shows three rows plus 20 pixels of header room: with a 16-pixel row
		// height that is 68 pixels.
		minSize.height = _ptAttributesTable.getRowHeight()*3+20;
		_ptAttributesSP.setMinimumSize(minSize);
		
        
		// Captions go into column 0 of p1 and the value widgets into column 1, one row per field;
		// only the value column takes extra width (weightx 1).
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = new Insets(5,5,5,5);
		gbc.gridy = 0;
		p1.add(nameLbl, gbc);
		gbc.insets = new Insets(5,5,5,5);
		gbc.gridy = 1;
		p1.add(_idLbl, gbc);
		gbc.gridy = 2;
		p1.add(_subjectLbl, gbc);
		gbc.gridy = 3;
		p1.add(_descriptionLbl, gbc);
		gbc.gridy = 4;
		p1.add(_priorityLbl, gbc);
		gbc.gridy = 5;
		p1.add(_inForceLbl, gbc);
		gbc.gridy = 6;
		gbc.insets = new Insets(5,5,5,5);
		p1.add(_attributesLbl, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5,5,5,13);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		p1.add(_ptNameValueLbl, gbc);
		gbc.insets = new Insets(5,5,5,13);
		gbc.gridy = 1;
		p1.add(_ptIdValueLbl, gbc);
		gbc.gridy = 2;
		p1.add(_ptSubjectValueLbl, gbc);
		gbc.gridy = 3;
		p1.add(descriptionSP, gbc);
		gbc.gridy = 4;
		p1.add(_ptPriorityValueLbl, gbc);
		gbc.gridy = 5;
		p1.add(_ptInForceValueLbl, gbc);
		gbc.gridy = 6;

		// "View OWL Representation" button
		gbc.insets = new Insets(5,5,2,13);
		// fill NONE and weightx 0 keep the OWL button at its natural width instead of stretching
		// across column 1.
		gbc.fill = GridBagConstraints.NONE;          
		gbc.weightx = 0;

		p1.add(_viewOWLBtn, gbc);
		
		gbc.gridy = 7;
		gbc.insets = new Insets(0,5,5,13);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;


		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,5,5,5);
		// The gridx gaps of 10 leave empty columns, which GridBagLayout gives zero width, so the
		// buttons sit side by side in this order.
		gbc.gridx = 10;
		buttonPanel.add(_ptEditBtn, gbc);
		gbc.gridx = 20;
		buttonPanel.add(_ptRemoveBtn, gbc);
		gbc.gridx = 30;
		buttonPanel.add(_ptSaveBtn, gbc);
		gbc.gridx = 40;
		buttonPanel.add(loadPolicyBtn, gbc);
		gbc.gridx = 50;
		buttonPanel.add(_ptSavePolOwlBtn, gbc);
		gbc.gridx = 60;
		buttonPanel.add(_polAnalysisBtn, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor =  GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		_rightPanel.add(_infoPanel, gbc);
		// weighty 0 keeps the button strip at its natural height, so the info panel takes all
		// spare height.
		gbc.gridy = 2; gbc.weighty = 0;
		gbc.insets = new Insets(0,0,0,0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		_rightPanel.add(buttonPanel, gbc);

	}
	
	/**
	 * Switches the details panel into set mode: it hides the policy-only captions and values and
	 * shows name, ID and description. A null set shows a placeholder and disables the action
	 * buttons.
	 */
	private void newUpdatePolicySetTabPanel(ModelPolicySet selectedPolicy){
		
		// If there is no selected policy set
		if (selectedPolicy == null) {
			_infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Set Information ",
			TitledBorder.LEFT, TitledBorder.TOP));

			// Hides certain elements of the tab
			_subjectLbl.setVisible(false);
			_priorityLbl.setVisible(false);
			_inForceLbl.setVisible(false);
			_attributesLbl.setVisible(false);
			
			_ptNameValueLbl.setText("[No Policy Set Selected]");
			_ptIdValueLbl.setText("");
			_ptSubjectValueLbl.setVisible(false);
			_ptDescriptionArea.setText("");
			_ptInForceValueLbl.setVisible(false);
			
			_ptAttributesSP.setVisible(false);
			_ptAttributesTableLbl.setVisible(false);
			
			_ptPriorityValueLbl.setVisible(false);
			
			_viewOWLBtn.setVisible(false);
			
			_ptEditBtn.setEnabled(false);
			_ptRemoveBtn.setEnabled(false);
			_ptSaveBtn.setEnabled(false);
			_ptSavePolOwlBtn.setEnabled(false);
			_polAnalysisBtn.setEnabled(false);
			_conflTextField.setEnabled(false);
		} 
		else {
			
			// If there is a policy set
			_infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Set Information ",
			TitledBorder.LEFT, TitledBorder.TOP));
			
			// Hides certain elements of the tab
			_subjectLbl.setVisible(false);
			_priorityLbl.setVisible(false);
			_inForceLbl.setVisible(false);
			_attributesLbl.setVisible(false);
			
			_ptNameValueLbl.setText(selectedPolicy.getName());
			// A set's ID comes from getSetId, unlike a policy's getID.
			_ptIdValueLbl.setText(selectedPolicy.getSetId());
			_ptSubjectValueLbl.setVisible(false);
			_ptDescriptionArea.setText(selectedPolicy.getDescription());
			_ptInForceValueLbl.setVisible(false);
			
			_ptAttributesSP.setVisible(false);
			_ptAttributesTableLbl.setVisible(false);
			
			_ptPriorityValueLbl.setVisible(false);
			
			_viewOWLBtn.setVisible(false);
			
			// A real set enables every action button; each handler then decides what it can do
			// with a set.
			_ptEditBtn.setEnabled(true);
			_ptRemoveBtn.setEnabled(true);
			_ptSaveBtn.setEnabled(true);
			_ptSavePolOwlBtn.setEnabled(true);
			_polAnalysisBtn.setEnabled(true);
		}
	}
	
	/**
	 * Switches the details panel into policy mode. Both branches first make visible again
	 * everything the set mode hid, so going from a set back to a policy restores the full layout.
	 */
	private void newUpdatePolicyTabPanel(ModelPolicy selectedPolicy) {
		
		// If there is no selected policy
		if (selectedPolicy == null) {
			_infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Information ",
			TitledBorder.LEFT, TitledBorder.TOP));
			
			// Makes the elements visible
			_subjectLbl.setVisible(true);
			_priorityLbl.setVisible(true);
			_inForceLbl.setVisible(true);
			_attributesLbl.setVisible(true);
			
			_ptSubjectValueLbl.setVisible(true);
			_ptInForceValueLbl.setVisible(true);
			
			_ptAttributesSP.setVisible(true);
			_ptAttributesTableLbl.setVisible(true);		
			
			_ptPriorityValueLbl.setVisible(true);
			
			_viewOWLBtn.setVisible(true);
			
			//Reset values
			_ptNameValueLbl.setText("[No Policy Selected]");
			_ptIdValueLbl.setText("");
			_ptSubjectValueLbl.setText("");
			_ptDescriptionArea.setText("");
			_ptInForceValueLbl.setText("");
			
			// Removing row 0 until none are left empties the table for any row count, including
			// zero.
			while (_ptAttributesTableModel.getRowCount() > 0) {
				_ptAttributesTableModel.removeRow(0);
			}		
			_ptPriorityValueLbl.setText("");
			
			_ptEditBtn.setEnabled(false);
			_ptRemoveBtn.setEnabled(false);
			_ptSaveBtn.setEnabled(false);
			_ptSavePolOwlBtn.setEnabled(false);
			_polAnalysisBtn.setEnabled(false);
			// Disabled for a null policy so the OWL popup cannot show stale data; the other branch
			// enables it again.
			_viewOWLBtn.setEnabled(false);
		} 
		else {
			// If there is a policy selected
			_infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Policy Information ",
					TitledBorder.LEFT, TitledBorder.TOP));
			
			// Makes the elements visible
			_subjectLbl.setVisible(true);
			_priorityLbl.setVisible(true);
			_inForceLbl.setVisible(true);
			_attributesLbl.setVisible(true);
			
			_ptSubjectValueLbl.setVisible(true);
			_ptInForceValueLbl.setVisible(true);
			
			_ptAttributesSP.setVisible(true);
			_ptAttributesTableLbl.setVisible(true);
			
			_ptPriorityValueLbl.setVisible(true);
			
			_viewOWLBtn.setEnabled(true);
			_viewOWLBtn.setVisible(true);
			
			_ptNameValueLbl.setText(selectedPolicy.getName());
			_ptIdValueLbl.setText(selectedPolicy.getID());
			_ptSubjectValueLbl.setText(selectedPolicy.getSubjectID());
			_ptDescriptionArea.setText(selectedPolicy.getDescription());
			// isInForce is shown as the text "true" or "false".
			_ptInForceValueLbl.setText(String.valueOf(selectedPolicy.isInForce()));

			// Reset the values
			while (_ptAttributesTableModel.getRowCount() > 0) {
				_ptAttributesTableModel.removeRow(0);
			}

			// One table row per attribute, in list order; the first one added is the row View OWL
			// reads.
			Iterator attribs = selectedPolicy.getAttributeList().iterator();
			while (attribs.hasNext()) {
				ModelAttribute ma = (ModelAttribute) attribs.next();
				
				Vector data = new Vector(2);
				data.addElement(ma.getName());
				data.addElement(ma.getValue());
				_ptAttributesTableModel.addRow(data);
			}
	
			_ptPriorityValueLbl.setText(selectedPolicy.getPriority());
			
			
			_ptEditBtn.setEnabled(true);
			_ptRemoveBtn.setEnabled(true);
			_ptSaveBtn.setEnabled(true);
			_ptSavePolOwlBtn.setEnabled(true);
			_polAnalysisBtn.setEnabled(true);
		}
		
		
	}

	
	
	/**
	 * The tree model calls this when a set names a policy ID that the list does not hold; the
	 * empty body means that policy is just skipped.
	 */
	public void showException(String msg, Exception e) {

	}
	
	/**
	 * Tree model whose root is a placeholder set named "Policy Sets" with empty ID and
	 * description; its children are set nodes and their children are policy nodes. _policySetNodes
	 * maps each set ID to its node so that sets can be replaced or removed by ID.
	 */
	private class PolicySetTreeModel extends DefaultTreeModel {
		
	    private HashMap _policySetNodes = new HashMap(); 
	    private SortableTreeNode _rootNode;
	    
		public PolicySetTreeModel() {
			super(null);
			PolicySetMsg rootPolicySet = new PolicySetMsg ("", "Policy Sets", "");
			_rootNode = new SortableTreeNode(new ModelPolicySet(rootPolicySet));
			setRoot(_rootNode);
		}
		
		/**
		 * nodeStructureChanged tells the view that the old children are gone before they are
		 * re-added one by one with insertNodeInto, which fires an insert event per node.
		 */
		public void setPolicySets(List policySets) {
            _rootNode.removeAllChildren();
            _policySetNodes.clear();
            nodeStructureChanged(_rootNode);
            Iterator it = policySets.iterator();
            while (it.hasNext()) {
                ModelPolicySet mps = (ModelPolicySet)it.next();
                addPolicySet(mps);
            }
		}
		
		private void addPolicySet(ModelPolicySet mps) {
			SortableTreeNode node = new SortableTreeNode(mps);
			// A second set with the same ID replaces the map entry, while the earlier node stays
			// under the root.
			_policySetNodes.put(mps.getSetId(), node);
			// New sets are appended after existing ones, so the tree keeps their order of arrival.
			insertNodeInto (node, _rootNode, _rootNode.getChildCount());
			Vector pIDs = mps.getPolicyIDs();
			// A set with no ID vector gets a node with no children.
			if (pIDs == null) return;
			Enumeration e = pIDs.elements();
			while (e.hasMoreElements()) {
				String id = (String) e.nextElement();
				// Policies are resolved through the list model, so a set whose policies have not
				// been loaded yet shows only the ones found.
				ModelPolicy mpol = _policyListModel.getPolicy(id);
				if (mpol == null) {
					showException ("Policy Set Error", new Exception ("Could not find policy "+id+" for policy set "+mps.getName()));
					continue;
				}
				SortableTreeNode pNode = new SortableTreeNode(mpol);
				insertNodeInto(pNode, node, node.getChildCount());
			}
		}

		/**
		 * Remove and re-add rebuilds the children from the set's current ID vector; the node moves
		 * to the end of the root's children. The lookup is by set ID, so the ID must not change.
		 */
		public void changePolicySet(ModelPolicySet policySet) {
            removePolicySet(policySet);
            addPolicySet(policySet);
		}
		
		public void removePolicySet(ModelPolicySet policySet) {
			SortableTreeNode node = (SortableTreeNode)_policySetNodes.remove(policySet.getSetId());
			if (node != null) {
				removeNodeFromParent(node);
			} else {
				// An unknown set is only reported; changePolicySet still goes on to add it.
				System.err.println("removePolicySet: no node found for policy set "+policySet.getSetId());
			}
		}		
	}
	
	public void policySetAdded(ModelPolicySet policySet) {
            _policySetTreeModel.addPolicySet(policySet);
            // Row 0 is the root, so expanding it reveals the set nodes.
            _policySetTree.expandRow(0);
        }
        
        public void policySetChanged(ModelPolicySet policySet) {
            _policySetTreeModel.changePolicySet(policySet);
        }
        
        public void policySetRemoved(ModelPolicySet policySet) {
            _policySetTreeModel.removePolicySet(policySet);
        }
        
        /**
         * Rebuilds the whole tree from the applet's list and expands the root again, since the
         * rebuild collapses it.
         */
        public void policySetsRefreshed(List allPolicySets) {
            _policySetTreeModel.setPolicySets(allPolicySets);
            _policySetTree.expandRow(0);
        }
	
	/**
	 * Tree view over PolicySetTreeModel with single selection and the root shown; its focus and
	 * selection listeners steer the shared details panel.
	 */
	private class PolicySetTree extends DropTree {
		public PolicySetTree(PolicySetTreeModel model) {
			this.setModel(model);
			this.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			this.setCellRenderer(new DropTreeCellRenderer());
			addFocusListener(new FocusListenerForTree());
			addTreeSelectionListener(new TreeSelectionListenerForPolicies());
			this.expandRow(0);
			this.setRootVisible(true);
		}
		
	      /**
	       * Overrides DropTree.addNode. The parent must hold a ModelPolicySet and the child a
	       * ModelPolicy, or the casts throw ClassCastException. IDs are appended without a
	       * duplicate check, so dropping the same policy twice on a set records its ID twice.
	       */
	      public void addNode(SortableTreeNode parent, SortableTreeNode child) {
	            super.addNode(parent, child);
	            ModelPolicySet mps = (ModelPolicySet) parent.getUserObject();
	            ModelPolicy policy = (ModelPolicy) child.getUserObject();	            
	            
	            // Add ID to the policyset
	            Vector policiesIds = mps._policySetMsg.getPoliciesIDs();
	            if (policiesIds == null) {
	                policiesIds = new Vector();
	            }
	            policiesIds.addElement(policy.getID());
	            mps._policySetMsg.setPoliciesIDs(policiesIds);
	            
	            // add ID to the policy
	            Vector policySetIds = policy._originalPolicyMsg.getIncludedInPolicySets();
	            if (policySetIds == null) {
	                policySetIds = new Vector();
	            }
	            policySetIds.addElement(mps.getSetId());
	            policy._originalPolicyMsg.setIncludedInPolicySets(policySetIds);
	            
	            // Both changed objects go to the applet so that it can persist and announce the
	            // new membership.
	            _kpat.changePolicySet(mps);
	            _kpat.changePolicy(policy);
	        }

	}
	
	/**
	 * A null selection puts the panel into its "No Policy Selected" state.
	 */
	private void focusListSelection(){
		ModelPolicy modelPolicy = (ModelPolicy) _policyList.getSelectedValue();
		
		newUpdatePolicyTabPanel(modelPolicy);
	}
	
	/**
	 * With nothing selected in the tree, the panel keeps whatever it shows.
	 */
	private void focusTreeSelection(){
		SortableTreeNode node = (SortableTreeNode) _policySetTree.getLastSelectedPathComponent();
		
		// If no policy/policy set selected
		if (node == null) return;
		
		// Grabs the selected object
		Object obj = node.getUserObject();

		// If the selected object is a policy set
		if (obj instanceof ModelPolicySet) {
			ModelPolicySet modelPolicySet = (ModelPolicySet) obj;
			// Only set selections update _currentPolicySet; policy nodes leave it unchanged.
			_currentPolicySet = modelPolicySet;
			newUpdatePolicySetTabPanel(modelPolicySet);
		}
		else if (obj instanceof ModelPolicy) {
			ModelPolicy modelPolicy = (ModelPolicy) node.getUserObject();
			newUpdatePolicyTabPanel (modelPolicy);
		} else {
			System.out.println("<<Unknown Object>>");
		}
			
	}
	
	private class FocusListenerForList implements FocusListener {
		public void focusGained(FocusEvent e) {
			// Focus alone makes the list the action target and redraws its current selection, even
			// if the selection did not change.
			_policyListSelected = true;
			focusListSelection();
		}

		public void focusLost(FocusEvent e) {
		}
	}
		
	private class PolicyListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag selection are ignored; only the final selection is
			// handled.
			if (!e.getValueIsAdjusting()) { 
				
				_selectedPolicyFromList = (ModelPolicy) _policyList.getSelectedValue();
	
				_policyListSelected = true;
				focusListSelection();
				
				if (_selectedPolicyFromList == null)
					return;
				
				// Check to see if the policy has analysis model
				if (_selectedPolicyFromList.getAnalysisTreeModel() == null){
					// creating a new tree model for analysis of this policy
					DefaultTreeModel analysisTreeModel = _policyAnalysisPanel.getInitAnalysisTreeModel();
					// attach the analysis tree model to this policy
					_selectedPolicyFromList.setAnalysisTreeModel(analysisTreeModel);
				}
			}
			
		}
	}
	
	private class FocusListenerForTree implements FocusListener {
		public void focusGained(FocusEvent e) {
			// Focus flips the action target to the tree only when a node is selected, so tabbing
			// into a tree with no selection keeps the list as the target.
			if (_policySetTree.getLastSelectedPathComponent() != null) {
				_policyListSelected = false;
			}
			focusTreeSelection();
		}
		public void focusLost(FocusEvent e) {
		}
	}
		
	private class TreeSelectionListenerForPolicies implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			// Any selection change, including a cleared selection, makes the tree the target; on a
			// clear focusTreeSelection returns early and the panel keeps its last content.
			_policyListSelected = false;
			focusTreeSelection();
		}
	}
	
    /**
     * Marks set nodes, the root included, with a magenta "S" icon and policy nodes with a green
     * "P"; any other node keeps the default icon.
     */
    private class DropTreeCellRenderer extends DefaultTreeCellRenderer {		

        private TreeIcon policyset = new TreeIcon("S", Color.magenta);
        private TreeIcon policy = new TreeIcon("P", Color.green);
        
        public DropTreeCellRenderer () {
		}
        
		public Component getTreeCellRendererComponent(JTree tree, Object nodeObject, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {
			
			super.getTreeCellRendererComponent(tree, nodeObject, isSelected, isExpanded, isLeaf, row, hasFocus);
			
			Object userObject = getUserObject(nodeObject);
			
			if (userObject instanceof ModelPolicySet) {
				setIcon(policyset);
			} else if (userObject instanceof ModelPolicy) {
				setIcon(policy);
			}
			
			return this;
		}
		protected Object getUserObject(Object nodeObject) {
			// Assumes every node is a DefaultMutableTreeNode, which holds for the SortableTreeNode
			// instances this tab creates.
			return ((DefaultMutableTreeNode) nodeObject).getUserObject();
		}
    }

	/**
	 * Modal form for a new set. The ID is generated when the dialog is built, and the name,
	 * description and ID fields stay null unless OK succeeds.
	 */
	private class EditPolicySetsDialog extends JDialog {

		public final static int OK_SELECTED = 1;
		/**
		 * Also the initial choice, so closing the window without pressing OK reports cancel.
		 */
		public final static int CANCEL_SELECTED = 0;
		
		private final static int INITIAL_WINDOW_WIDTH = 400;
		private final static int INITIAL_WINDOW_HEIGHT = 150;

		protected JLabel _idLabel;
		protected JTextField _setNameTxtField;
		protected JTextField _setDescTxtField;
		protected String _setName;
		protected String _setDesc;
		protected String _setID;
		private int _selection;


		public EditPolicySetsDialog() {
			// Owned by the tab's frame so that it stays above it.
			super(_frame);

			_setName = null;
			_setDesc = null;
			_setID = null;
			_selection = CANCEL_SELECTED;

			setModal(true);

			setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);

			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Centred horizontally and placed a quarter of the way down: on a 1280x1024 screen x =
			// (1280-400)/2 = 440 and y = (1024-150)/4 = 218.
			int x = (screen.width - INITIAL_WINDOW_WIDTH) / 2;
			int y = (screen.height - INITIAL_WINDOW_HEIGHT) / 4;

			// setBounds replaces the earlier setSize and adds 24 pixels of height, making the
			// window 400x174.
			setBounds(x, y, INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT+24);
			getContentPane().setLayout(new GridBagLayout());
			GridBagConstraints gbc;

			JPanel topPanel = new JPanel(new GridBagLayout());
			JPanel buttonsPanel = new JPanel(new GridBagLayout());

		
			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.weightx = 0.5;
			gbc.weightx = 0.5;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0,0,0,0);
			getContentPane().add(topPanel, gbc);

			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.gridy = 1;
			gbc.gridx = 0;
			gbc.weightx = 0.5;
			gbc.weightx = 0.5;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0,0,0,0);
			getContentPane().add(buttonsPanel, gbc);

			gbc = new GridBagConstraints();
			JLabel setNameLabel = new JLabel("Policy Set Name:");
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.weightx = 0.05;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 13, 5, 5);
			topPanel.add(setNameLabel, gbc);

			_setNameTxtField = new JTextField();
			gbc.gridy = 0;
			gbc.gridx = 1;
			gbc.weightx = 0.5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 0, 5, 13);
			topPanel.add(_setNameTxtField, gbc);

			gbc = new GridBagConstraints();
			JLabel setDescLabel = new JLabel("Description:");
			gbc.gridy = 1;
			gbc.gridx = 0;
			gbc.weightx = 0.05;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 13, 5, 5);
			topPanel.add(setDescLabel, gbc);

			_setDescTxtField = new JTextField();
			gbc.gridy = 1;
			gbc.gridx = 1;
			gbc.weightx = 0.5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 0, 5, 13);
			topPanel.add(_setDescTxtField, gbc);

			gbc = new GridBagConstraints();
			JLabel setIDLabel = new JLabel("Policy Set ID:");
			gbc.gridy = 2;
			gbc.gridx = 0;
			gbc.weightx = 0.05;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 13, 5, 5);
			topPanel.add(setIDLabel, gbc);

			// Each dialog instance shows a freshly generated ID; the user cannot edit it.
			_idLabel = new JLabel(UniqueIdentifier.GenerateUID());
			gbc.gridy = 2;
			gbc.gridx = 1;
			gbc.weightx = 0.5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 0, 5, 13);
			topPanel.add(_idLabel, gbc);

			//************buttons binding

			gbc = new GridBagConstraints();
			JButton okButton = new JButton("OK");
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(5, 13, 5, 5);
			buttonsPanel.add(okButton, gbc);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					_setName = _setNameTxtField.getText();
					_setDesc = _setDescTxtField.getText();
					_setID = _idLabel.getText();
					// Only an empty name is rejected, so a name of spaces passes; an empty
					// description is allowed.
					if (_setName.length() == 0){
						JOptionPane.showMessageDialog(_frame,
							    "Please add a set name", 
							    "Invalid input",
							    JOptionPane.ERROR_MESSAGE);
						// keep the dialog open until a name is entered
						return;
					}
					_selection = OK_SELECTED;
					// Hiding ends the modal show() call, so showDialog returns with OK_SELECTED.
					hide();
				}
			});

			JButton clearButton = new JButton("Clear");
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(5, 5, 5, 13);
			buttonsPanel.add(clearButton, gbc);
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Clear empties only the name field; the description and ID stay as they are.
					_setNameTxtField.setText("");
				}
			});

		}  // end of EditPolicySetsDialog constructor


		public String getSetName() {
			return _setName;
		}

		public String getSetDescription() {
			return _setDesc;
		}

		public String getSetID() {
			return _setID;
		}

		public int showDialog() {
			// show() blocks for a modal dialog, so _selection is read only after OK or close.
			show();
			return _selection;
		}
	} // end of EditPolicySetsDialog class

    private class PolicyListCellRenderer extends DefaultListCellRenderer {

    	
    	@Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean isFocused) {
            
    		// Passing false for the focus flag means no focus border is drawn on a list cell.
    		Component component = super.getListCellRendererComponent(list, value, index, isSelected,
                    false /* isFocused */);

            return component ;
        }

    }

    /**
     * List model that keeps a Hashtable from policy ID to policy alongside its entries, so the
     * tree model can resolve IDs and each ID appears at most once.
     */
    private class PolicyListModel extends DefaultListModel implements PolicyListener {
        private Hashtable _policies = new Hashtable();
    	public void addElement(Object o) {
            if (o instanceof ModelPolicy) {
                ModelPolicy mp = (ModelPolicy)o;
                if (_policies.containsKey(mp.getID())) {
                    // An older entry with the same ID is removed first: adding two policies with
                    // ID "a" leaves only the second, at the end of the list.
                    removeElement(_policies.get(mp.getID()));
                }
                _policies.put(((ModelPolicy)o).getID(), o);
            }
            // Objects other than ModelPolicy are still listed but are not indexed by ID.
            super.addElement(o);
        }
        
        public boolean removeElement(Object o) {
            if (o instanceof ModelPolicy) {
                _policies.remove(((ModelPolicy)o).getID());
            }
            return super.removeElement(o);
        }
        
        public void clear() {
            super.clear();
            _policies.clear();
        }
        
        public ModelPolicy getPolicy (String policyId) {
            // Returns null for an unknown ID, which the tree model treats as a missing policy.
            return (ModelPolicy)_policies.get(policyId);
        }

        public void policyAdded(ModelPolicy policy) {
            addElement(policy);
        }

        public void policyChanged(ModelPolicy policy) {
            // Removes the current entry for the ID and appends the new object, so a changed policy
            // moves to the end; an unknown ID just gets added.
            ModelPolicy existing = getPolicy(policy.getID());
            removeElement(existing);
            addElement(policy);
        }
        
        public void policyRemoved(ModelPolicy policy) {
            removeElement(policy);
        }

        public void policiesRefreshed(ModelPolicyList allPolicies) {
            setPolicies(allPolicies);
        }
        
        public void setPolicies(ModelPolicyList policies) {
            // clear() empties both the list and the ID index before the policies are re-added in
            // iteration order.
            clear();
            Iterator it = policies.iterator();
            while (it.hasNext()) {
                addElement(it.next());
            }
        }  
    }
/*
 * The ResizableOKDialog
 */
	private class ResizableOKDialog extends JDialog
	{
		/**
		 * Puts the given component in a cell that takes all resize space, with the OK button below
		 * at its natural size. pack() sizes the dialog to its preferred size, which callers then
		 * cap to the screen.
		 */
		public ResizableOKDialog(Frame frame, Component component, String title)
		{
			super(frame, title);
			getContentPane().setLayout(new GridBagLayout());
			
			JButton okBtn;
			GridBagConstraints gbc = new GridBagConstraints();
			okBtn = new JButton("OK");
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// OK only hides the dialog; each double-click or View OWL builds a new one.
					hide();
				}
			});
			gbc.insets = new Insets(13,13,0,13);// top, left, bottom, right
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			getContentPane().add(component, gbc);
			
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(5,13,13,13);
			getContentPane().add(okBtn, gbc);
		
			pack();
		}
	}  // end of ResizableOKDialog
	
}
