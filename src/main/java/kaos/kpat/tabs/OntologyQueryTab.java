/*
 * Provides a Swing tab for building ontology queries from one or two property, subject and value
 * triples joined by none, and or or, saving and loading them as named templates, and running them
 * through a TunnelClient with the answers listed. Select buttons fill triple fields from popup
 * menus built from the tunnel's namespaces. Three shared tables map the short names shown in
 * fields back to full names: one for properties, one for classes and instances, and one for
 * '*'-prefixed range entries. buildQueryFromElements turns the fields into a KIF string plus a
 * range table. Switching to the Execute Query tab calls setRanges to offer instances and
 * subclasses for each range slot, and queryOntology substitutes the user's choices before asking
 * the tunnel. initialize must supply the tunnel client before any menu or query action.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.query.QueryObject;
import kaos.ontology.query.QueryTemplateObject;

/**
 * 
 *         Users can query the KAOS Ontology and display results.
 * 
 *         LIST is the list of saved queries for future use
 * 
 */

public class OntologyQueryTab implements TabPanel {

	////////////////////////// Constructor ////////////////////////////////

	public OntologyQueryTab() {
		// The lookup tables and the range-menu key list are created before createGui, so every
		// listener wired there finds them in place; createGui itself fills _variablesVector and
		// _conVector.
		_objectTable = new Hashtable();
		_infoMenuHashtable = new Hashtable();
		_infoMenu2Hashtable = new Hashtable();
		_infoMenuRangeHT = new Hashtable();
		_rangeClassesVector = new Vector();
		createGui();
	}

	///////////////////////// TabPanel interface and initialize ///////////////////
	public Component getDisplayComponent() {
		// The split pane holds the template list on one side and the two tabs on the other. It is
		// created at the end of buildQueryTemplateTab, so it exists once the constructor returns.
		return _splitPane;
	}

	public String getName() {
		return "Ontology Query";
	}

	public void initialize(KPATApplet applet, TunnelClient tunnelClient) {
		// Every ontology call in this class goes through this client, and it is set only here.
		// initialize therefore has to run before any Select, Ranges or Query Ontology action
		// reaches the tunnel.
		_tunnelClient = tunnelClient;
	}

	///////////////////////// GUI creation ///////////////////
	private void createGui() {

		// Initializing Variables and connectors vectors
		_variablesVector = getVarVector();
		// Both vectors must exist before the tabs are built: the connector combo is created over
		// _conVector and the variable combo is seeded from _variablesVector.
		_conVector = getConVector();

		// Query Tab
		_queryTab = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		_queryTab.setLayout(new GridBagLayout());

		// queryLeftPanel = List of Query Templates
		JPanel queryLeftPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		_queryTab.add(queryLeftPanel, gbc);

		// Label "List of Queries Templates"
		gbc = new GridBagConstraints();
		JLabel queryTextLabel = new JLabel("List of Query Templates");
		queryTextLabel.setForeground(new Color(0, 64, 128));
		queryTextLabel.setFont(new java.awt.Font("Frame", 1, 14));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(13, 13, 13, 13);
		queryLeftPanel.add(queryTextLabel, gbc);

		// Add a JList to show query templates
		_templateListModel = new DefaultListModel();
		// Names listed here are the keys of _objectTable. Selecting one loads that template into
		// the editor through QueryListSelectionListener.
		_templateList = new JList(_templateListModel);
		JScrollPane resultsSP = new JScrollPane(_templateList);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(13, 13, 13, 13);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.8;
		gbc.weighty = 0.8;
		queryLeftPanel.add(resultsSP, gbc);

		// Define the list action listener when an item is selected
		ListSelectionModel lsm = _templateList.getSelectionModel();
		lsm.addListSelectionListener(new QueryListSelectionListener());

		// Panel with buttons "Load" and "Remove"
		JPanel btnPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets(0, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		queryLeftPanel.add(btnPanel, gbc);

		gbc = new GridBagConstraints();
		_loadButton = new JButton("Load from File");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 5);
		btnPanel.add(_loadButton, gbc);

		_removeButton = new JButton("Remove");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 13);
		btnPanel.add(_removeButton, gbc);

		_loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Loading query from a file (Queryname.query)
				JFileChooser chooser = new JFileChooser(_configPath);
				ExampleFileFilter filter = new ExampleFileFilter();
				filter.addExtension("query");
				filter.setDescription("Query Objects");
				chooser.setFileFilter(filter);

				int returnVal = chooser.showOpenDialog(_resultsPanel);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				}
				String filename = chooser.getSelectedFile().getPath();
				_configPath = filename;
				System.out.println("Opening " + filename + "....");

				try {
					ObjectInputStream ois = null;
					try {
						ois = new ObjectInputStream(new FileInputStream(
								filename)) {
							// Each class named in the stream is checked before it is resolved.
							// Anything rejected by isQueryFileClass throws InvalidClassException
							// during readObject, which the outer catch prints, so neither the list
							// nor _objectTable changes.
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								if (!isQueryFileClass(desc.getName())) {
									throw new InvalidClassException(desc.getName(),
											"Unexpected class in query file");
								}
								return super.resolveClass(desc);
							}
						};
						// A query file holds a Hashtable from template name to
						// QueryTemplateObject, the same shape the save button writes.
						Hashtable objTable = (Hashtable) ois.readObject();
						if (objTable == null) {
							System.out
									.println(">Error: Query Object from the file is null!!");
							return;
						}

						// Names are appended to the list model without checking for entries
						// already shown, while a repeated key replaces the stored template in
						// _objectTable.
						Enumeration myEnum = objTable.keys();
						while (myEnum.hasMoreElements()) {
							String str = (String) myEnum.nextElement();
							_templateListModel.addElement(str);
							QueryTemplateObject qto = (QueryTemplateObject) objTable
									.get(str);
							_objectTable.put(str, qto);
						}
					} finally {
						// Closing in finally releases the file even when reading or casting fails
						// partway.
						if (ois != null) {
							ois.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		_removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// When there is no item selected
				// this button is disabled.
			}
		});

		// resultsPanel panel contains query templates and execute query panels
		_resultsPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		// Tabs sit at the bottom. Their indexes follow the order the two build methods add them, 0
		// for the editor and 1 for execution, which TAB_PANE_QUERY and TAB_PANE_EXECUTE_QUERY must
		// match.
		_tabPane = new JTabbedPane(JTabbedPane.BOTTOM);
		_resultsPanel.add(_tabPane, gbc);
		_tabPane.setFont(new java.awt.Font("Dialog", 1, 12));
		buildQueryTemplateTab();
		buildExecuteQueryTab();

		_tabPane.setEnabledAt(TAB_PANE_QUERY, true);
		// The change listener touches both tab panels, so it is registered only after both tabs
		// exist and cannot run while the execute panel is still unbuilt.
		_tabPane.addChangeListener(new TabChangeListener());

	}// end of createGui()

	// ////////////////////////QUERYTEMPLATE GUI/////////////////////////
	@SuppressWarnings("serial")
	protected void buildQueryTemplateTab() {

		// Builds the editor: a name and description row, then two triples of E1 property, E2
		// subject and E3 value fields, each with its own Select button, then the connector choice
		// and the Build, Save and Clear buttons. It also creates the outer split pane.
		_queryEditorPanel = new JPanel(new GridBagLayout());
		_queryEditorPanel.setFont(new java.awt.Font("Dialog", 1, 12));

		_tabPane.addTab("Query Template Editor", _queryEditorPanel);

		// Enabling the first Panel of the GUI (QueryTemplate)
		_tabPane.setEnabledAt(TAB_PANE_QUERY, true);

		// GridBagLayout for this Panel
		JPanel panel1 = new JPanel(new GridBagLayout());
		// panel1 holds the template name and description; these become the template's name and
		// description when saved or built.
		panel1.setBorder(new TitledBorder(" Query Template "));

		// Adding the panels(JPanels) to the Grid panel
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		_queryEditorPanel.add(panel1, gbc);

		JPanel panel2 = new JPanel(new GridBagLayout());
		panel2.setBorder(new TitledBorder(" KIF Query and Tests "));
		panel2.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.4;
		gbc.weighty = 0.4;
		gbc.insets = new Insets(0, 0, 0, 0);
		_queryEditorPanel.add(panel2, gbc);

		JPanel panel4 = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		gbc.insets = new Insets(0, 0, 0, 0);
		_queryEditorPanel.add(panel4, gbc);

		// Adding components
		JLabel qTempLabel = new JLabel("Query Template Name:");
		qTempLabel.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 5);
		panel1.add(qTempLabel, gbc);

		_qTempTextField = new JTextField();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.5;
		gbc.ipady = 8;
		gbc.insets = new Insets(5, 5, 5, 13);
		panel1.add(_qTempTextField, gbc);

		JLabel descLabel = new JLabel("Query Description:");
		descLabel.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 5);
		panel1.add(descLabel, gbc);

		_descTextField = new JTextField();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.5;
		gbc.ipady = 8;
		gbc.insets = new Insets(5, 5, 5, 13);
		panel1.add(_descTextField, gbc);

		gbc = new GridBagConstraints();
		JLabel tripleLabel = new JLabel();
		tripleLabel.setForeground(new Color(0, 64, 128));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		tripleLabel.setText("Triple 1:");
		gbc.weightx = 0.1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 13, 5, 13);
		panel2.add(tripleLabel, gbc);

		// Adding subpanel 3
		JPanel sub3Panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.2;
		gbc.weighty = 0.2;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel2.add(sub3Panel, gbc);

		gbc = new GridBagConstraints();
		JLabel elem1Label = new JLabel("E1: Property");
		elem1Label.setHorizontalTextPosition(SwingConstants.TRAILING);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 13, 5, 0);
		sub3Panel.add(elem1Label, gbc);

		// The element fields start with a single space. The lookups in buildQueryFromElements use
		// the text untrimmed, so a field maps to an ontology name only when its text equals a
		// table key exactly.
		_e1TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e1TextField.setBorder(new EtchedBorder());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub3Panel.add(_e1TextField, gbc);

		gbc = new GridBagConstraints();
		JLabel elem2Label = new JLabel("E2: Subject");
		elem2Label.setHorizontalTextPosition(SwingConstants.TRAILING);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 5, 0);
		sub3Panel.add(elem2Label, gbc);

		_e2TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e2TextField.setBorder(new EtchedBorder());
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub3Panel.add(_e2TextField, gbc);

		gbc = new GridBagConstraints();
		JLabel elem3Label = new JLabel("E3: Value");
		elem3Label.setHorizontalTextPosition(SwingConstants.TRAILING);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 5, 0);
		sub3Panel.add(elem3Label, gbc);

		_e3TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e3TextField.setBorder(new EtchedBorder());
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 13);
		sub3Panel.add(_e3TextField, gbc);

		gbc = new GridBagConstraints();
		// Each Select button opens a popup of variables and namespaces. Pressing the button sets
		// its own flag, so the item the user picks is written back into the matching field.
		_e1Button = new SubjectButton("Select...");
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub3Panel.add(_e1Button, gbc);

		_e2Button = new SubjectButton("Select...");
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub3Panel.add(_e2Button, gbc);

		_e3Button = new SubjectButton("Select...");
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub3Panel.add(_e3Button, gbc);

		// *****************************************************************
		// Adding subpanel 4
		JPanel sub4Panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel2.add(sub4Panel, gbc);

		gbc = new GridBagConstraints();
		JLabel connectorLabel = new JLabel();
		connectorLabel.setForeground(new Color(0, 64, 128));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.fill = GridBagConstraints.WEST;
		connectorLabel.setText("Select a Connector:");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(5, 220, 5, 5);
		sub4Panel.add(connectorLabel, gbc);

		// The three connector choices are none, and, or. buildQueryFromElements picks its branch
		// by comparing the selection with these words, ignoring case.
		_connectorComboBox = new JComboBox(_conVector);
		_connectorComboBox.setFont(new java.awt.Font("Frame", 1, 10));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.01;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 5, 220);
		sub4Panel.add(_connectorComboBox, gbc);

		// ******************************************************
		_connectorComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				JComboBox src = (JComboBox) e.getSource();
				src.getSelectedIndex();
			}

		});

		// The order matters here. setMenus creates the popup, its menus and the listener the menu
		// items capture; the popup is then shown; setInfoMenus fills the variable and namespace
		// menus once the namespaces have been fetched.
		_e1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e1Pressed = true;
				setMenus();
				_selectedBtn = _e1Button;
				_subjectMenu.show(_e1Button, 0, 0);
				try {
					setInfoMenus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Typed text that is not a known short property name is offered as a variable, on both
		// gaining and losing focus. updateVariablesVector ignores empty text and names already
		// listed.
		_e1TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {
				text = _e1TextField.getText().trim();
				if (!_infoMenuHashtable.containsKey(text)) {
					updateVariablesVector(text);
				}

			}

			public void focusLost(FocusEvent e) {
				text = _e1TextField.getText().trim();
				if (!_infoMenuHashtable.containsKey(text)) {
					updateVariablesVector(text);
				}

			}
		});

		_e2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e2Pressed = true;
				setMenus();
				// E2 and E3 pick classes or instances, so their popup also gets the Range menu,
				// which setInfoMenus2 fills with each namespace's classes shown with a '*' prefix.
				_subjectMenu.add(_rangeMenu);
				_selectedBtn = _e2Button;
				_subjectMenu.show(_e2Button, 0, 0);
				try {
					setInfoMenus2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_e2TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {
				text = _e2TextField.getText().trim();
				if (!_infoMenu2Hashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }
			}

			public void focusLost(FocusEvent e) {
				text = _e2TextField.getText().trim();
				if (!_infoMenu2Hashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }
			}
		});

		_e3Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e3Pressed = true;
				setMenus();
				_subjectMenu.add(_rangeMenu);
				_selectedBtn = _e3Button;
				_subjectMenu.show(_e3Button, 0, 0);
				try {
					setInfoMenus2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Only losing focus is handled for E3. Its text is offered as a variable unless it is a
		// known short class or instance name.
		_e3TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {
				text = _e3TextField.getText().trim();
				if (!_infoMenu2Hashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }

			}
		});

		// Adding triple 2
		gbc = new GridBagConstraints();
		JLabel triple2Label = new JLabel();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		triple2Label.setForeground(new Color(0, 64, 128));
		triple2Label.setText("Triple 2:");
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(13, 13, 5, 13);
		panel2.add(triple2Label, gbc);

		// Adding subpanel 3.1
		JPanel sub31Panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel2.add(sub31Panel, gbc);

		gbc = new GridBagConstraints();
		JLabel elem1T2Label = new JLabel("E1: Property");
		elem1T2Label.setHorizontalAlignment(SwingConstants.TRAILING);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 13, 5, 0);
		sub31Panel.add(elem1T2Label, gbc);

		_e1T2TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e1T2TextField.setBorder(new EtchedBorder());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub31Panel.add(_e1T2TextField, gbc);

		gbc = new GridBagConstraints();
		JLabel elem2T2Label = new JLabel("E2: Subject");
		elem2T2Label.setHorizontalAlignment(SwingConstants.TRAILING);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 5, 0);
		sub31Panel.add(elem2T2Label, gbc);

		_e2T2TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e2T2TextField.setBorder(new EtchedBorder());
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub31Panel.add(_e2T2TextField, gbc);

		gbc = new GridBagConstraints();
		JLabel elem3T2Label = new JLabel("E3: Value");
		elem3T2Label.setHorizontalAlignment(SwingConstants.TRAILING);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 5, 0);
		sub31Panel.add(elem3T2Label, gbc);

		_e3T2TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_e3T2TextField.setBorder(new EtchedBorder());
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.insets = new Insets(5, 5, 5, 13);
		sub31Panel.add(_e3T2TextField, gbc);

		gbc = new GridBagConstraints();
		_e1T2Button = new SubjectButton("Select...");
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub31Panel.add(_e1T2Button, gbc);

		_e2T2Button = new SubjectButton("Select...");
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub31Panel.add(_e2T2Button, gbc);

		_e3T2Button = new SubjectButton("Select...");
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		sub31Panel.add(_e3T2Button, gbc);

		// Same flow as E1 of the first triple; the flag sends the choice to the second triple's
		// property field.
		_e1T2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e1T2Pressed = true;
				setMenus();
				_selectedBtn = _e1T2Button;
				_subjectMenu.show(_e1T2Button, 0, 0);
				try {
					setInfoMenus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_e1T2TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				text = _e1T2TextField.getText().trim();
				if (!_infoMenuHashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }

			}
		});

		_e2T2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e2T2Pressed = true;
				setMenus();
				_subjectMenu.add(_rangeMenu);
				_selectedBtn = _e2T2Button;
				_subjectMenu.show(_e2T2Button, 0, 0);
				try {
					setInfoMenus2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_e2T2TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				text = _e2T2TextField.getText().trim();
				if (!_infoMenu2Hashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }
			}
		});

		// The second triple's value button works like the first triple's, including the Range menu
		// and the class and instance menus from setInfoMenus2.
		_e3T2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_e3T2Pressed = true;
				setMenus();
				_subjectMenu.add(_rangeMenu);
				_selectedBtn = _e3T2Button;
				_subjectMenu.show(_e3T2Button, 0, 0);
				try {
					setInfoMenus2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_e3T2TextField.addFocusListener(new FocusListener() {
			String text = null;

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				text = _e3T2TextField.getText().trim();
				if (!_infoMenu2Hashtable.containsKey(text)) {
                    updateVariablesVector(text);
                }
			}
		});
		// ****************************************************
		// Panel4*****************************************************************
		// Adding Buttons

		gbc = new GridBagConstraints();
		JButton newButton = new JButton("Build Special Query");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.01;
		gbc.insets = new Insets(13, 13, 13, 13);
		panel4.add(newButton, gbc);

		JButton saveFileButton = new JButton("Save Query to File");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.01;
		gbc.insets = new Insets(13, 13, 13, 13);
		panel4.add(saveFileButton, gbc);

		// Button to clear entry fields
		gbc = new GridBagConstraints();
		JButton clearEntryButton = new JButton("Clear Entry");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.01;
		gbc.insets = new Insets(13, 13, 13, 13);
		panel4.add(clearEntryButton, gbc);

		// Saving Query to a file
		saveFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Handle save button action.
				// Save to file (Query node)
				JFileChooser chooser = new JFileChooser(_configPath);
				ExampleFileFilter configFilter = new ExampleFileFilter();
				configFilter.addExtension("query");
				configFilter.setDescription("Query");
				chooser.addChoosableFileFilter(configFilter);
				chooser.setFileFilter(configFilter);

				int returnVal = chooser.showSaveDialog(_resultsPanel);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				}
				String filename = chooser.getSelectedFile().getPath();
				// Appending extension if not there.
				if (filename.indexOf(".query") < 0) {
					filename += ".query";
				}
				_configPath = filename;
				System.out.println("Saving Query file to: " + filename);

				try {
					FileOutputStream fos = new FileOutputStream(filename);
					ObjectOutputStream oos = new ObjectOutputStream(fos);

					// The query is built from the current fields, so
					// edits made in the editor are saved
					_queryTemplateObj = buildQueryFromElements();

					// Saving also the name and description stored inside of
					// the
					// text fields
					String name = _qTempTextField.getText();
					// The typed name becomes the file's only key and also the key in _objectTable.
					// Saving therefore replaces any in-memory template of the same name, but the
					// template list shown on the left is not updated here.
					String desc = _descTextField.getText();

					_queryTemplateObj._description = desc;

					_objectTable.put(name, _queryTemplateObj);

					Hashtable ht = new Hashtable();
					ht.put(name, _queryTemplateObj);
					// The file holds a one-entry Hashtable, which is what the load button reads
					// back and merges.
					oos.writeObject(ht);

					oos.close();

				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		});

		clearEntryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Handle clearEntry button action.
				_e1TextField.setText("");
				_e2TextField.setText("");
				_e3TextField.setText("");
				_e1T2TextField.setText("");
				_e2T2TextField.setText("");
				_e3T2TextField.setText("");
				_sub1TextField.setText("");
				_val1TextField.setText("");
				_sub2TextField.setText("");
				_val2TextField.setText("");
				_varQueryStr = "";
				_qTempTextField.setText("");
				_descTextField.setText("");

				// The template's query object is read before clearing only when a template exists.
				if (_queryTemplateObj != null) {
					QueryObject qo = _queryTemplateObj._kifObject;
					qo = null;
				}
				_queryTemplateObj = null;

				// Clearing selected item from the List
				int listIndex = _templateList.getSelectedIndex();
				// Only the list row is removed; the template stays in _objectTable under its name.
				if (listIndex >= 0) {
					_templateListModel.removeElementAt(listIndex);
				}
			}
		});

		// The split pane is built here rather than in createGui. Both sides already exist, because
		// createGui made _queryTab and _resultsPanel before calling this method. A divider at 300
		// pixels sets the template list's initial width.
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setDividerLocation(300);
		_splitPane.setTopComponent(_queryTab);
		_splitPane.setBottomComponent(_resultsPanel);
	}

	// /////////////// END OF QUERYTEMPLATE GUI ////////////////////////////

	// /////////////////////// EXECUTE QUERY GUI ///////////////////////////////
	@SuppressWarnings("serial")
	protected void buildExecuteQueryTab() {

		// Builds the execute tab: a read-only description, four range slots (subject and value of
		// each triple) that stay disabled until setRanges enables them, a variable combo, the
		// query button, and the results list with save and clear buttons.
		_queryTemplatePanel = new JPanel(new GridBagLayout());
		_queryTemplatePanel.setFont(new java.awt.Font("Dialog", 1, 12));
		_tabPane.addTab("Execute Query", _queryTemplatePanel);
		_tabPane.setEnabledAt(TAB_PANE_EXECUTE_QUERY, true);

		Vector menuNumVector = new Vector();

		// upPanel = Query description (1-line Only)
		// midPanel = Queries panel (Variables)
		// lowPanel = Results of the query
		JPanel upPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.2;
		gbc.weighty = 0.2;
		_queryTemplatePanel.add(upPanel, gbc);

		// Adding the panels(JPanels) to the Grid panel
		JPanel midPanel = new JPanel(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.2;
		gbc.weighty = 0.2;
		gbc.insets = new Insets(0, 0, 0, 0);
		_queryTemplatePanel.add(midPanel, gbc);

		JPanel lowPanel = new JPanel(new GridBagLayout());
		lowPanel.setBorder(new TitledBorder(" Query Results "));

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.6;
		gbc.weighty = 0.6;
		gbc.insets = new Insets(0, 0, 0, 0);
		_queryTemplatePanel.add(lowPanel, gbc);

		// upPanel components
		JLabel tempLabel = new JLabel("Query Description:");
		tempLabel.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 0);
		upPanel.add(tempLabel, gbc);

		// The description here is read-only; setRanges copies the editor's description into it.
		_tempTextField = new JTextField();
		_tempTextField.setEditable(false);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.2;
		gbc.ipady = 5;
		gbc.insets = new Insets(5, 0, 5, 13);
		upPanel.add(_tempTextField, gbc);

		JPanel dynamicPanel = new JPanel(new GridBagLayout());
		dynamicPanel.setBorder(new TitledBorder(" List of Range Instances "));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 0.3;
		gbc.weighty = 0.3;
		gbc.insets = new Insets(0, 0, 0, 0);
		upPanel.add(dynamicPanel, gbc);

		// Range slots start disabled. setRanges enables only those whose key subject1, value1,
		// subject2 or value2 is present in the template's range table.
		_rangeLabel = new JLabel("Subject T1:");
		_rangeLabel.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 0);
		_rangeLabel.setEnabled(false);
		dynamicPanel.add(_rangeLabel, gbc);

		_sub1TextField = new JTextField(" ");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_sub1TextField.setBorder(new EtchedBorder());
		_sub1TextField.setEditable(false);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 0);
		dynamicPanel.add(_sub1TextField, gbc);

		// Each Ranges button owns its own popup. getRangeMenus adds one submenu per range class to
		// it, keyed so the same class is not added twice to the same popup.
		_tempMenu = new JPopupMenu();

		_rangesBtn = new RangeButton("Ranges...");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.1;
		gbc.ipady = 2;
		gbc.insets = new Insets(5, 13, 5, 5);
		dynamicPanel.add(_rangesBtn, gbc);
		_rangesBtn.setEnabled(false);

		// Range # 2
		_rangeLabel2 = new JLabel("Value T1:");
		_rangeLabel2.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 0);
		_rangeLabel2.setEnabled(false);
		dynamicPanel.add(_rangeLabel2, gbc);

		_val1TextField = new JTextField("");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_val1TextField.setBorder(new EtchedBorder());
		_val1TextField.setEditable(false);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 0);
		dynamicPanel.add(_val1TextField, gbc);

		_tempMenu2 = new JPopupMenu();

		_rangesBtn2 = new RangeButton("Ranges...");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.1;
		gbc.ipady = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		_rangesBtn2.setEnabled(false);
		dynamicPanel.add(_rangesBtn2, gbc);
		menuNumVector.addElement("rangeB2");

		// Range # 3
		_rangeLabel3 = new JLabel("Subject T2:");
		_rangeLabel3.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 0);
		_rangeLabel3.setEnabled(false);
		dynamicPanel.add(_rangeLabel3, gbc);

		_sub2TextField = new JTextField("");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_sub2TextField.setBorder(new EtchedBorder());
		_sub2TextField.setEditable(false);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 0);
		dynamicPanel.add(_sub2TextField, gbc);

		_tempMenu3 = new JPopupMenu();

		_rangesBtn3 = new RangeButton("Ranges...");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.weightx = 0.1;
		gbc.ipady = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		_rangesBtn3.setEnabled(false);
		dynamicPanel.add(_rangesBtn3, gbc);
		menuNumVector.addElement("rangeB3");

		// Range # 4
		_rangeLabel4 = new JLabel("Value T2:");
		_rangeLabel4.setForeground(new Color(0, 64, 128));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 13);
		_rangeLabel4.setEnabled(false);
		dynamicPanel.add(_rangeLabel4, gbc);

		_val2TextField = new JTextField("");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_val2TextField.setBorder(new EtchedBorder());
		_val2TextField.setEditable(false);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 5, 5, 0);
		dynamicPanel.add(_val2TextField, gbc);

		_tempMenu4 = new JPopupMenu();

		_rangesBtn4 = new RangeButton("Ranges...");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.weightx = 0.1;
		gbc.ipady = 2;
		gbc.insets = new Insets(5, 5, 5, 13);
		_rangesBtn4.setEnabled(false);
		dynamicPanel.add(_rangesBtn4, gbc);
		menuNumVector.addElement("rangeB4");

		// //////////////////////////////////////////////////////
		// midPanel components
		gbc = new GridBagConstraints();
		JLabel varQuery = new JLabel("Select a variable:");
		varQuery.setForeground(new Color(0, 64, 128));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 13, 5, 0);
		midPanel.add(varQuery, gbc);

		_queryComboModel = new DefaultComboBoxModel();
		_varQueryComboBox = new JComboBox(_queryComboModel);
		// The combo is editable so that a new variable name can be typed. 'Edit' is the seed
		// entry, and queryOntology treats it as no variable chosen.
		_varQueryComboBox.setEditable(true);

		if (!_variablesVector.isEmpty()) {
			Enumeration e = _variablesVector.elements();
			while (e.hasMoreElements()) {
				_queryComboModel.addElement((String) e.nextElement());
			}
		}

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 0, 5, 55);
		midPanel.add(_varQueryComboBox, gbc);

		// Panel for button "Query the Ontology Knowledge Base"
		JPanel qoPanel = new JPanel(new GridBagLayout());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 0.2;
		gbc.weighty = 0.2;
		gbc.insets = new Insets(0, 0, 0, 0);
		midPanel.add(qoPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;

		JButton qoButton = new JButton("Query Ontology");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.01;
		gbc.ipady = 3;
		gbc.insets = new Insets(5, 105, 5, 105);
		qoPanel.add(qoButton, gbc);

		_rangesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The flag tells RangeButton.setSelectedRange which field receives the chosen
				// instance or subclass, and _rangeBtn tells RangeActionListener which button to
				// call.
				_range1Pressed = true;
				_rangeBtn = _rangesBtn;
				_tempMenu.show(_rangesBtn, 0, 0);
			}
		});

		_rangesBtn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_range2Pressed = true;
				_rangeBtn = _rangesBtn2;
				_tempMenu2.show(_rangesBtn2, 0, 0);
			}
		});

		_rangesBtn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_range3Pressed = true;
				_rangeBtn = _rangesBtn3;
				_tempMenu3.show(_rangesBtn3, 0, 0);
			}
		});

		_rangesBtn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_range4Pressed = true;
				_rangeBtn = _rangesBtn4;
				_tempMenu4.show(_rangesBtn4, 0, 0);
			}
		});

		_varQueryComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_varQueryComboBox.revalidate();
			}
		});

		_varQueryComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				// _varQueryStr follows every selection change. queryOntology reads it first and
				// falls back to the combo's current item when it is null or empty.
				_varQueryStr = null;
				JComboBox src = (JComboBox) e.getSource();
				src.getSelectedIndex();
				_varQueryStr = (String) src.getSelectedItem();

			}

		});

		qoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button runs the whole build, range substitution and tunnel query in
				// queryOntology.
				queryOntology();
			}

		});

		// ///////////////////////////////////////////////////////////////////
		// lowPanel components
		gbc = new GridBagConstraints();

		// Results accumulate across runs; only Clear Results, or a run with no variable chosen,
		// empties this list.
		_resultsListModel = new DefaultListModel();
		JList resultsList = new JList(_resultsListModel);
		JScrollPane resultsSP = new JScrollPane(resultsList);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.ipady = 15;
		gbc.insets = new Insets(5, 13, 5, 13);
		lowPanel.add(resultsSP, gbc);

		JPanel btnPanel = new JPanel(new GridBagLayout());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty = 0.1;
		gbc.insets = new Insets(0, 0, 0, 0);
		lowPanel.add(btnPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;

		JButton saveResButton = new JButton("Save Results to File");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(5, 60, 5, 25);
		btnPanel.add(saveResButton, gbc);

		JButton clear3Button = new JButton("Clear Results");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(25, 5, 5, 60);
		btnPanel.add(clear3Button, gbc);

		saveResButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Handle save results button action.
				// Save Results of the query to a ".qr" file
				JFileChooser chooser = new JFileChooser(_configPath);
				ExampleFileFilter configFilter = new ExampleFileFilter();
				configFilter.addExtension("qr");
				configFilter.setDescription("QueryResults");
				chooser.addChoosableFileFilter(configFilter);
				chooser.setFileFilter(configFilter);

				int returnVal = chooser.showSaveDialog(_resultsPanel);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				}
				// '.qr' is appended to the chosen path without checking, so choosing 'run.qr'
				// writes 'run.qr.qr', and the new path also becomes the start for every other
				// chooser.
				String filename = chooser.getSelectedFile().getPath() + ".qr";
				_configPath = filename;
				System.out.println("Saving Query file to: " + filename);

				try {
					PrintWriter resultsWriter = new PrintWriter(
							new BufferedWriter(new FileWriter(filename)));
					// Writes one line per result in list order; an empty list gives an empty file.
					for (int i = 0; i < _resultsListModel.getSize(); i++) {
						resultsWriter
								.println((String) _resultsListModel.getElementAt(i));
					}
					resultsWriter.close();

				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		});

		clear3Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Handle clearResultsQuery button action.
				_resultsListModel.removeAllElements();
			}
		});

		_queryTemplatePanel.revalidate();

	}// end of buildExecuteQueryTab

	/**
	 * Loads the selected template into the editor: name, description, both triples and connector.
	 * While doing so it records short-to-full name pairs in the lookup tables, so
	 * buildQueryFromElements can turn the shown short names back into full ones. At the end the
	 * loaded template becomes _queryTemplateObj.
	 */
	protected void displaySelectedQuery() {
		int index = _templateList.getSelectedIndex();
		String name = (String) _templateList.getSelectedValue();

		// Nothing happens when no row is selected or no templates are stored.
		if ((index >= 0) && (!(_objectTable.isEmpty()))) {
			QueryTemplateObject qto = (QueryTemplateObject) _objectTable
					.get(name);

			// Set Query Template text field name
			_qTempTextField.setText(name);
			// Description
			_descTextField.setText(qto._description);
			// Range
			Hashtable rangeHt = qto._rangeLocationTable;
			// KifObject
			QueryObject qo = qto._kifObject;

			String t1 = qo._t1Str;
			String str1;
			String str2;
			String str3;
			String text1;
			String text2;
			String text3;

			if (t1 != null) {

				// parseTriple blanks '?' and splits on spaces, so each loop pass reads one token
				// for each of E1, E2 and E3. A token containing 'http' is taken as a full name:
				// the field shows its short name and the pair is recorded. Any other token is
				// shown as-is and offered as a variable, so '?g' appears as 'g'.
				Vector v1 = parseTriple(t1);

				for (Enumeration e1 = v1.elements(); e1.hasMoreElements();) {
					str1 = (String) e1.nextElement();
					if (str1.indexOf("http") < 0) {
						_e1TextField.setText(str1);
						updateVariablesVector(str1);
					} else {
						text1 = getShortName(str1);
						_e1TextField.setText(text1);
						if (!_infoMenuHashtable.containsKey(text1)) {
                            _infoMenuHashtable.put(text1, str1);
                        }
					}

					str2 = ((String) e1.nextElement()).trim();
					if (str2.indexOf("http") < 0) {
						_e2TextField.setText(str2);
						updateVariablesVector(str2);

					} else {
						// With a range table, every key is visited in the Hashtable's iteration
						// order. A subject1 key shows its range class as '*' plus its short name
						// and records that pair in _infoMenuRangeHT. Any other key writes the
						// element's own short name, so the field holds whatever the last visited
						// key wrote.
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								if (str1.equalsIgnoreCase("subject1")) {
									text1 = ((String) rangeHt.get(str1)).trim();
									_e2TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text2 = getShortName(str2);
									_e2TextField.setText(text2);
									if (!_infoMenu2Hashtable.containsKey(text2)) {
                                        _infoMenu2Hashtable
												.put(text2, str2);
                                    }
								}
							}
						} else {
							text2 = getShortName(str2);
							_e2TextField.setText(text2);
							if (!_infoMenu2Hashtable.containsKey(text2)) {
                                _infoMenu2Hashtable.put(text2, str2);
                            }
						}
					}

					// The value element follows the same rules as the subject, with value1 as the
					// range key.
					str3 = ((String) e1.nextElement()).trim();
					if (str3.indexOf("http") < 0) {
						_e3TextField.setText(str3);
						updateVariablesVector(str3);
					} else {
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								if (str1.equalsIgnoreCase("value1")) {
									text1 = ((String) rangeHt.get(str1)).trim();
									_e3TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text3 = getShortName(str3);
									_e3TextField.setText(text3);
									if (!_infoMenu2Hashtable.containsKey(text3)) {
                                        _infoMenu2Hashtable
												.put(text3, str3);
                                    }
								}
							}

						} else {
							text3 = getShortName(str3);
							_e3TextField.setText(text3);
							if (!_infoMenu2Hashtable.containsKey(text3)) {
                                _infoMenu2Hashtable.put(text3, str3);
                            }
						}
					}
				}
			}

			// The second triple comes from _t2and or _t2or, and both fill the same T2 fields.
			// Templates built by buildQueryFromElements set only the one matching their connector.
			text1 = qo._t2and;
			if (text1 != null) {
				Vector v2 = parseTriple(text1);

				for (Enumeration e2 = v2.elements(); e2.hasMoreElements();) {
					str1 = (String) e2.nextElement();
					if (str1.indexOf("http") < 0) {
						_e1T2TextField.setText(str1);
						updateVariablesVector(str1);
					} else {
						text1 = getShortName(str1);
						_e1T2TextField.setText(text1);
						if (!_infoMenuHashtable.containsKey(text1)) {
                            _infoMenuHashtable.put(text1, str1);
                        }
					}

					str2 = ((String) e2.nextElement()).trim();
					if (str2.indexOf("http") < 0) {
						_e2T2TextField.setText(str2);
						updateVariablesVector(str2);
					} else {
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								// For the second triple the range keys are subject2 and value2,
								// with the same last-key-wins handling as above.
								if (str1.equalsIgnoreCase("subject2")) {
									text1 = ((String) rangeHt.get(str1)).trim();
									_e2T2TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text2 = getShortName(str2);
									_e2T2TextField.setText(text2);
									if (!_infoMenu2Hashtable.containsKey(text2)) {
                                        _infoMenu2Hashtable
												.put(text2, str2);
                                    }
								}
							}
						} else {
							text2 = getShortName(str2);
							_e2T2TextField.setText(text2);
							if (!_infoMenu2Hashtable.containsKey(text2)) {
                                _infoMenu2Hashtable.put(text2, str2);
                            }
						}
					}

					str3 = ((String) e2.nextElement()).trim();
					if (str3.indexOf("http") < 0) {
						_e3T2TextField.setText(str3);
						updateVariablesVector(str3);
					} else {
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								if (str1.equalsIgnoreCase("value2")) {
									text1 = ((String) rangeHt.get(str1)).trim();
									_e3T2TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text3 = getShortName(str3);
									_e3T2TextField.setText(text3);
									if (!_infoMenu2Hashtable.containsKey(text3)) {
                                        _infoMenu2Hashtable
												.put(text3, str3);
                                    }
								}
							}
						} else {
							text3 = getShortName(str3);
							_e3T2TextField.setText(text3);
							if (!_infoMenu2Hashtable.containsKey(text3)) {
                                _infoMenu2Hashtable.put(text3, str3);
                            }
						}
					}
				}
			}

			// The 'or' triple is parsed the same way as the 'and' triple, except that its subject
			// and value tokens are not trimmed.
			text2 = qo._t2or;
			if (text2 != null) {
				Vector v3 = parseTriple(text2);

				for (Enumeration e3 = v3.elements(); e3.hasMoreElements();) {
					str1 = (String) e3.nextElement();
					if (str1.indexOf("http") < 0) {
						_e1T2TextField.setText(str1);
						updateVariablesVector(str1);
					} else {
						text1 = getShortName(str1);
						_e1T2TextField.setText(text1);
						if (!_infoMenuHashtable.containsKey(text1)) {
                            _infoMenuHashtable.put(text1, str1);
                        }
					}

					str2 = (String) e3.nextElement();
					if (str2.indexOf("http") < 0) {
						_e2T2TextField.setText(str2);
						updateVariablesVector(str2);
					} else {
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								if (str1.equalsIgnoreCase("subject2")) {
									text1 = (String) rangeHt.get(str1);
									_e2T2TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text2 = getShortName(str2);
									_e2T2TextField.setText(text2);
									if (!_infoMenu2Hashtable.containsKey(text2)) {
                                        _infoMenu2Hashtable
												.put(text2, str2);
                                    }
								}
							}

						} else {
							text2 = getShortName(str2);
							_e2T2TextField.setText(text2);
							if (!_infoMenu2Hashtable.containsKey(text2)) {
                                _infoMenu2Hashtable.put(text2, str2);
                            }
						}
					}

					str3 = (String) e3.nextElement();
					if (str3.indexOf("http") < 0) {
						_e3T2TextField.setText(str3);
						updateVariablesVector(str3);
					} else {
						if (!rangeHt.isEmpty()) {
							for (Enumeration en = rangeHt.keys(); en
									.hasMoreElements();) {
								str1 = (String) en.nextElement();
								if (str1.equalsIgnoreCase("value2")) {
									text1 = (String) rangeHt.get(str1);
									_e3T2TextField.setText("*" + getShortName(text1));
									_infoMenuRangeHT.put("*"
											+ getShortName(text1), text1);
								} else {
									text3 = getShortName(str3);
									_e3T2TextField.setText(text3);
									if (!_infoMenu2Hashtable.containsKey(text3)) {
                                        _infoMenu2Hashtable
												.put(text3, str3);
                                    }
								}
							}
						} else {
							text3 = getShortName(str3);
							_e3T2TextField.setText(text3);
							if (!_infoMenu2Hashtable.containsKey(text3)) {
                                _infoMenu2Hashtable.put(text3, str3);
                            }
						}
					}
				}
			}

			// Query has a variable
			if (qo._variable == null) {
				System.out.println("<<This query does not have variables>>");
			} else {
				// The stored variable is offered in the variable combo; a name already listed,
				// compared ignoring case, is not added again.
				updateVariablesVector(qo._variable);
			}

			// Connector
			String conn = qo._connector;
			// Selecting the saved connector makes buildQueryFromElements rebuild the same query
			// shape; the combo is not editable, so a value outside its three items leaves the
			// selection unchanged.
			_connectorComboBox.setSelectedItem(conn);
			_varQueryComboBox.revalidate();
			_queryTemplateObj = qto;
		}

	}

	// Menu for the buttons
	protected void setMenus() {

		// Each call replaces the popup, its three menus and the subject listener. Menu items made
		// afterwards capture this listener when they are created, so setMenus must run before
		// setInfoMenus or setInfoMenus2. The Range menu is created here, but only the E2 and E3
		// buttons add it to the popup.
		_subjectActionListener = new SubjectActionListener();

		_subjectMenu = new JPopupMenu();

		_varMenu = new JMenu("Variables");
		_namespMenu = new JMenu("Namespaces");
		_rangeMenu = new JMenu("Range");
		_subjectMenu.add(_varMenu);
		_subjectMenu.add(_namespMenu);

	}

	protected void setInfoMenus() throws Exception {

		_varMenu.removeAll();
		_namespMenu.removeAll();

		// The progress monitor and timer give feedback while namespaces load. TimerListener
		// advances the bar every 100 ms until finished stops the timer and closes the monitor.
		_progressMonitor = new ProgressMonitor(_queryTemplateEditorPanel,
				"Loading Namespaces", "standby...", 0, 50);
		_progressMonitor.setProgress(0);
		_timer = new Timer(100, new TimerListener());

		final SwingWorker worker = new SwingWorker() {

			boolean noErrors = true;

			// construct only fetches the namespace names into _nsp; all menu building happens in
			// finished, after construct has returned.
			public Object construct() {

				_nsp = getNamespaces();
				return new Object();
			}

			public void finished() {

				try {

					String shortName;
					// The variables menu lists every entry of _variablesVector, including the
					// 'Edit' seed.
					Enumeration e = _variablesVector.elements();
					while (e.hasMoreElements()) {
						String str = (String) e.nextElement();
						_varMenu.add(new SubjectMenuItem(str));
					}

					shortName = null;

					// Each namespace gets a submenu listing its properties by short name, with a
					// null entry shown as 'Empty'. Each namespace costs one extra tunnel call,
					// made here in finished.
					for (int i = 0; i < _nsp.length; i++) {
						JMenu nspMenu = new JMenu(_nsp[i]);
						_namespMenu.add(nspMenu);

						Set propSet = _tunnelClient
								.getPropertiesDefInNamespace(_nsp[i]);
						String[] strArray = getStringArray(propSet);

						for (int j = 0; j < strArray.length; j++) {
							if (strArray[j] == null) {
								shortName = "Empty";
								nspMenu.add(new SubjectMenuItem(shortName));
							} else {
								shortName = getShortName(strArray[j]);
								nspMenu.add(new SubjectMenuItem(shortName));
							}
							// Both branches add a pair only when its short name is new, so the
							// first full name stored for a short name is kept. If two namespaces
							// define the same short name, both list it, but a selection resolves
							// to the one stored first.
							if (_infoMenuHashtable.isEmpty()) {
								_infoMenuHashtable.put(shortName, strArray[j]);
							} else {
								if (!_infoMenuHashtable
										.containsKey(shortName)) {
									_infoMenuHashtable.put(shortName,
											strArray[j]);
								}
							}
						}
					}

				} catch (Exception x) {
					x.printStackTrace();
				}

				_timer.stop();
				_progressMonitor.close();

			}

		};
		worker.start();
		_timer.start();

	}

	protected void setInfoMenus2() throws Exception {

		_varMenu.removeAll();
		_namespMenu.removeAll();

		_progressMonitor = new ProgressMonitor(_queryTemplateEditorPanel,
				"Loading Namespaces", "standby...", 0, 50);
		_progressMonitor.setProgress(0);
		_timer = new Timer(100, new TimerListener());

		final SwingWorker worker = new SwingWorker() {
			boolean noErrors = true;

			public Object construct() {
				// _nsp2 is kept apart from _nsp, so this loader and setInfoMenus hold separate
				// namespace arrays.
				_nsp2 = getNamespaces();
				return new Object();
			}

			public void finished() {

				Enumeration e = _variablesVector.elements();
				while (e.hasMoreElements()) {
					String str = (String) e.nextElement();
					_varMenu.add(new SubjectMenuItem(str));
				}

				try {
					String shortName;

					shortName = null;

					// Need to get Classes and Instances from each namespace
					for (int i = 0; i < _nsp2.length; i++) {
						JMenu nspMenu = new JMenu(_nsp2[i]);
						_namespMenu.add(nspMenu);

						Set classSet = _tunnelClient
								.getClassesDefInNamespace(_nsp2[i]);
						Set instancesSet = _tunnelClient
								.getInstancesDefInNamespace(_nsp2[i]);

						// Classes fill the array from index 0 and instances from index
						// classSet.size(). With 3 classes and 2 instances the array has 5 slots,
						// classes at 0 to 2 and instances at 3 and 4.
						String[] strArray = new String[classSet.size()
								+ instancesSet.size()];
						int k = 0;
						Iterator it = classSet.iterator();
						while (it.hasNext()) {
							strArray[k] = (String) it.next();
							k++;
						}

						int m = (classSet.size());
						Iterator iter = instancesSet.iterator();

						while (iter.hasNext()) {
							strArray[m] = (String) iter.next();
							m++;
						}

						for (int j = 0; j < strArray.length; j++) {

							// Here an empty-string entry is listed as 'Empty', and the pair is
							// still recorded under that label.
							if ("".equals(strArray[j])) {
								shortName = "Empty";
								nspMenu.add(new SubjectMenuItem(shortName));
							} else {
								shortName = getShortName(strArray[j]);
								nspMenu.add(new SubjectMenuItem(shortName));
							}

							if (_infoMenu2Hashtable.isEmpty()) {
								_infoMenu2Hashtable
										.put(shortName, strArray[j]);
							} else {
								if (!_infoMenu2Hashtable
										.containsKey(shortName)) {
									_infoMenu2Hashtable.put(shortName,
											strArray[j]);
								}
							}

						}
					}// end of for namespaces

					String shortRangeName;
					shortRangeName = null;
					// Need to get only Classes from each namespace
					for (int i = 0; i < _nsp2.length; i++) {

						// The Range menu groups classes by namespace, each submenu titled with the
						// namespace text after its last '#'.
						String shortNamespace = getShortName(_nsp2[i]);
						JMenu nspRangeMenu = new JMenu(shortNamespace);
						_rangeMenu.add(nspRangeMenu);

						Set classSet = _tunnelClient
								.getClassesDefInNamespace(_nsp2[i]);

						String[] strClassArray = getStringArray(classSet);

						int k = 0;

						for (k = 0; k < strClassArray.length; k++) {
							if (strClassArray[k] == null) {
								shortRangeName = "Empty";
								nspRangeMenu
										.add(new SubjectMenuItem(shortRangeName));
							} else {
								shortRangeName = getShortName(strClassArray[k]);
								// Range entries are shown and stored with a '*' prefix.
								// buildQueryFromElements finds them in _infoMenuRangeHT by that
								// prefixed text and records them in the template's range table.
								nspRangeMenu.add(new SubjectMenuItem("*"
										+ shortRangeName));
							}

							if (_infoMenuRangeHT.isEmpty()) {
								_infoMenuRangeHT.put("*" + shortRangeName,
										strClassArray[k]);
							} else {
								if (!_infoMenuRangeHT
										.containsKey(shortRangeName)) {
									_infoMenuRangeHT.put("*" + shortRangeName,
											strClassArray[k]);
								}
							}

						}
					}// end of for namespaces

				} catch (Exception x) {
					x.printStackTrace();
				}

				_timer.stop();
				_progressMonitor.close();

			}

		};
		worker.start();
		_timer.start();

	}

	@SuppressWarnings("unchecked")
	protected Vector getVarVector() {

		Vector varVector = new Vector();
		// 'Edit' stays first in the variable list as a placeholder, and queryOntology rejects it
		// as a variable choice.
		varVector.add("Edit"); // new or old variable
		return varVector;

	}

	@SuppressWarnings("unchecked")
	protected Vector getConVector() {

		Vector conVector = new Vector();
		// The order sets the combo order; 'none' comes first, so it is selected by default and a
		// new query has one triple.
		conVector.add("none");
		conVector.add("and");
		conVector.add("or");
		return conVector;

	}

	@SuppressWarnings("unchecked")
	protected Vector getDataVector() {
		Vector dataVector = new Vector(5);
		dataVector.add("Variable");
		dataVector.add("Namespace");

		return dataVector;
	}

	/**
	 * Adds a trimmed name to both the variable vector and the combo model. It skips the name when
	 * it is empty, when it is known both as a short property name and as a short class or instance
	 * name, or when it is already listed ignoring case. For the list ['Edit', 'goal'], ' Goal ' is
	 * skipped and 'agent' is appended.
	 */
	protected void updateVariablesVector(String text) {

		String texttr = text.trim();

		if (texttr.equals("")) {
			return;
		} else if (_infoMenuHashtable.containsKey(texttr)
				&& _infoMenu2Hashtable.containsKey(texttr)) {

			// not a variable
			System.out.println("<It is not a variable>");
		} else {

			for (Enumeration e = _variablesVector.elements(); e
					.hasMoreElements();) {
				String str = (String) e.nextElement();
				str = str.trim();
				if (str.equalsIgnoreCase(texttr)) {
					return;
				}
			}
			_variablesVector.addElement(texttr);
			_queryComboModel.addElement(texttr);
			_varQueryComboBox.revalidate();
		}
	}

	/**
	 * Enables each range slot named in the current template's range table and fills that slot's
	 * popup with the range class's instances and subclasses. It also copies the editor description
	 * into the execute tab, but only when the range table has entries.
	 */
	protected void setRanges() {

		if (_queryTemplateObj == null) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame,
					"Error building the Query",
					"Error Message", JOptionPane.ERROR_MESSAGE);
		}
		Hashtable rangeFromQuery = _queryTemplateObj._rangeLocationTable;

		if (!rangeFromQuery.isEmpty()) {

			_tempTextField.setText(_descTextField.getText());

			for (Enumeration e = rangeFromQuery.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();

				if (key.equalsIgnoreCase("subject1")) {
					_rangeLabel.setEnabled(true);
					_rangesBtn.setEnabled(true);
					_sub1TextField.setEnabled(true);
					// subject1 and value1 feed the first triple's slots, and subject2 and value2
					// the second triple's; key case is ignored, and unknown keys are skipped.
					getRangeMenus(((String) rangeFromQuery.get(key)),
							_tempMenu);
				} else if (key.equalsIgnoreCase("value1")) {
					_rangeLabel2.setEnabled(true);
					_rangesBtn2.setEnabled(true);
					_val1TextField.setEnabled(true);
					getRangeMenus(((String) rangeFromQuery.get(key)),
							_tempMenu2);
				} else if (key.equalsIgnoreCase("subject2")) {
					_rangeLabel3.setEnabled(true);
					_rangesBtn3.setEnabled(true);
					_sub2TextField.setEnabled(true);
					getRangeMenus(((String) rangeFromQuery.get(key)),
							_tempMenu3);
				} else if (key.equalsIgnoreCase("value2")) {
					_rangeLabel4.setEnabled(true);
					_rangesBtn4.setEnabled(true);
					_val2TextField.setEnabled(true);
					getRangeMenus(((String) rangeFromQuery.get(key)),
							_tempMenu4);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void getRangeMenus(String rangeClass, JPopupMenu tempMenu) {
		// The key pairs the popup's identity hash with the class name, so a class can appear in
		// several popups but only once per popup. buildQueryFromElements clears this list, after
		// which the next setRanges appends the submenu again.
		String menuKey = System.identityHashCode(tempMenu) + " " + rangeClass;
		if (_rangeClassesVector.contains(menuKey)) {
			return;
		} else {
			_rangeClassesVector.addElement(menuKey);
		}

		// A new listener is created before the items, because each RangeMenuItem captures the
		// current value of _rangeActionListener when it is constructed.
		_rangeActionListener = new RangeActionListener();

		JMenu dinMenu = new JMenu(rangeClass);
		tempMenu.add(dinMenu);

		JMenu instancesMenu = new JMenu("Instances");
		JMenu subcMenu = new JMenu("Subclasses");

		dinMenu.add(instancesMenu);
		dinMenu.add(subcMenu);

		String instance = null;
		String subclass = null;

		try {

			// Get Instances menu
			Set instSet = _tunnelClient.getInstancesOf(rangeClass);
			String[] strInstArray = getStringArray(instSet);

			// Each instance is listed by its short name without '*', while the range table stores
			// it under '*' plus that name, which is how queryOntology later looks up the user's
			// choice. A key already present keeps its first full name.
			for (int j = 0; j < strInstArray.length; j++) {
				if (strInstArray[j] == null) {
					instance = "Empty";
					instancesMenu.add(new RangeMenuItem(instance));
				} else {
					String shortInstName = getShortName(strInstArray[j]);
					instancesMenu.add(new RangeMenuItem(shortInstName));
					if (!_infoMenuRangeHT.containsKey("*" + shortInstName)) {
						_infoMenuRangeHT.put("*" + shortInstName, strInstArray[j]);
					}
				}

			}

			// Get Subclasses menu
			Set subcSet = _tunnelClient.getSubClassesOf(rangeClass);
			String[] strSubcArray = getStringArray(subcSet);

			// Subclasses are listed and recorded the same way as instances, in their own submenu.
			for (int k = 0; k < strSubcArray.length; k++) {
				if (strSubcArray[k] == null) {
					subclass = "Empty";
					subcMenu.add(new RangeMenuItem(subclass));
				} else {
					String shortSubcName = getShortName(strSubcArray[k]);
					subcMenu.add(new RangeMenuItem(shortSubcName));
					if (!_infoMenuRangeHT.containsKey("*" + shortSubcName)) {
						_infoMenuRangeHT.put("*" + shortSubcName, strSubcArray[k]);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the editor's query. It builds a fresh template from the fields, rewrites any range
	 * slots the user filled, then asks the tunnel either a true/false test when the query has no
	 * '?', or a variable query, and appends the answers to the results list.
	 */
	protected void queryOntology() {

		// Building terms of the query
		_queryTemplateObj = buildQueryFromElements();
		QueryObject qo = _queryTemplateObj._kifObject;
		
		String kifQuery = null;
		Hashtable rangeHt = _queryTemplateObj._rangeLocationTable;

		System.out.println("----->>String from object: " + qo._kifQuery);

		// Check ranges using the hash table
		if (!rangeHt.isEmpty()) {

			QueryObject clone = (QueryObject) qo.clone();

			Vector v1;
			Vector v2 = null;
			Vector v3 = null;

			String t1 = clone._t1Str;
			System.out.println("----->>String t1: " + t1);
			// parseTripleForRange keeps '?' and splits on spaces, placing the subject at index 1
			// and the value at index 2. For '?p ns#Goal ?v' the vector is ['?p', 'ns#Goal', '?v'].
			v1 = parseTripleForRange(t1);

			// Replace the triple elements with the long names of the ranges
			// selected by the user

			String str1;
			str1 = _sub1TextField.getText().trim();
			String longStr;
			String longStr2;
			String longStr3;
			String longStr4;
			String longStr5;
			String longStr6;

			if ((str1 == null) || (str1.equals(""))) {
				// Range 1 wasn't selected by the user = Nothing to change
				// Do nothing

			} else {
				// Range 1 was selected by the user = Need to be changed
				// in vector
				// Valid string, get the long string and replace in vector.
				longStr = (String) _infoMenuRangeHT.get("*" + str1);
				System.out.println("----->>String longStr: " + longStr);
				// A chosen range item 'Sub' is looked up as '*Sub' in _infoMenuRangeHT, and its
				// full name replaces index 1. Removing and then inserting keeps the vector at
				// three entries.
				v1.removeElementAt(1);
				v1.insertElementAt(longStr, 1);
			}

			str1 = _val1TextField.getText().trim();

			if ((str1 == null) || str1.equals("")) {
				// Range 2 wasn't selected by the user = Nothing to change
				// Do nothing
			} else {
				// Range 2 was selected by the user = Need to be changed
				// in vector
				// Valid string, get the long string and replace in vector
				longStr2 = (String) _infoMenuRangeHT.get("*" + str1);
				// The Value T1 choice replaces index 2 the same way.
				v1.removeElementAt(2);
				v1.insertElementAt(longStr2, 2);
			}

			String t2 = clone._t2and;
			if (t2 == null) {
				System.out.println("<--No t2 and-->");
			} else {

				// A second triple exists only for the 'and' or 'or' connector; its subject and
				// value slots are Subject T2 and Value T2.
				v2 = parseTripleForRange(t2);
				str1 = _sub2TextField.getText().trim();
				if ((str1 == null) || str1.equals("")) {
					// Range 3 wasn't selected by the user = Nothing to change
					// Do nothing
				} else {
					// Range 3 was selected by the user = Need to be changed
					// in vector
					// Valid string, get the long string and replace in vector
					longStr3 = (String) _infoMenuRangeHT.get("*" + str1);
					v2.removeElementAt(1);
					v2.insertElementAt(longStr3, 1);
				}

				str1 = _val2TextField.getText().trim();
				if ((str1 == null) || str1.equals("")) {
					// Range 4 wasn't selected by the user = Nothing to change
					// Do nothing
				} else {
					// Range 4 was selected by the user = Need to be changed
					// in vector
					// Valid string, get the long string and replace in vector
					longStr4 = (String) _infoMenuRangeHT.get("*" + str1);
					v2.removeElementAt(2);
					v2.insertElementAt(longStr4, 2);
				}
			}

			t2 = clone._t2or;
			if (t2 == null) {
				System.out.println("<--No t2 or-->");
			} else {

				v3 = parseTripleForRange(t2);
				// The 'or' triple reuses the same Subject T2 and Value T2 slots as the 'and'
				// triple, since a template holds only one second triple.
				str1 = _sub2TextField.getText().trim();
				if ((str1 == null) || str1.equals("")) {
					// Range 3 wasn't selected by the user = Nothing to change
					// Do nothing
				} else {
					// Range 3 was selected by the user = Need to be changed
					// in vector
					// Valid string, get the long string and replace in vector
					longStr5 = (String) _infoMenuRangeHT.get("*" + str1);
					v3.removeElementAt(1);
					v3.insertElementAt(longStr5, 1);
				}

				str1 = _val2TextField.getText().trim();
				if ((str1 == null) || str1.equals("")) {
					// Range 4 wasn't selected by the user = Nothing to change
					// Do nothing
				} else {
					// Range 4 was selected by the user = Need to be changed
					// in vector
					// Valid string, get the long string and replace in vector
					longStr6 = (String) _infoMenuRangeHT.get("*" + str1);
					v3.removeElementAt(2);
					v3.insertElementAt(longStr6, 2);
				}
			}

			String t1Str;
			t1Str = null;
			String newKifQuery;
			newKifQuery = null;

			if (v1 != null) {
				// A rebuilt triple regains the 'holds' prefix when the stored one begins with '?',
				// which buildQueryFromElements produces when E1 was a variable; the three '(holds'
				// forms are also accepted. For example, '?p ns#Sub ?v' becomes '(holds ?p ns#Sub
				// ?v)'.
				t1Str = v1.elementAt(0) + " " + v1.elementAt(1) + " "
						+ v1.elementAt(2);

				// If the original triple was evaluated with 'holds',
				// add it again after the parenthesis
				if (clone._t1Str.startsWith("(holds ")
						|| clone._t1Str.startsWith("(and (holds ")
						|| clone._t1Str.startsWith("(or (holds ")
						|| clone._t1Str.startsWith("?")) {
					t1Str = "holds " + t1Str;
					System.out.println("<<<---->New 'and' t1Str: " + t1Str);
				}
				newKifQuery = "(" + t1Str + ")";

			}

			if (v2 != null) {
				t2 = v2.elementAt(0) + " " + v2.elementAt(1) + " "
						+ v2.elementAt(2);
				if (clone._t2and.startsWith("(holds ")
						|| clone._t2and.startsWith("(and (holds ")
						|| clone._t2and.startsWith("(or (holds ")
						|| clone._t2and.startsWith("?")) {
					t2 = "holds " + t2;
				}
				// The second triple comes first inside the connector, matching
				// buildQueryFromElements, for example '(and (holds ?a ns#X ?b) (holds ?p ns#Sub
				// ?v))'.
				newKifQuery = "(and (" + t2 + ")" + " " + "(" + t1Str
						+ ")" + ")";
			} else if (v3 != null) {

				t2 = v3.elementAt(0) + " " + v3.elementAt(1) + " "
						+ v3.elementAt(2);
				if (clone._t2or.startsWith("(holds ")
						|| clone._t2or.startsWith("(and (holds ")
						|| clone._t2or.startsWith("(or (holds ")
						|| clone._t2or.startsWith("?")) {
					t2 = "holds " + t2;
				}
				newKifQuery = "(or (" + t2 + ")" + " " + "(" + t1Str
						+ ")" + ")";
			} else {
				System.out.println("<----------Some triples are null--------->");
			}

			System.out.println("<><---->New KifQuery: ><>" + newKifQuery);

			kifQuery = newKifQuery;
		}// end of rangeEmptyTable if

		try {
			Set results = null;
			boolean noVarResults = false;
			Boolean testVar = null;

			if (kifQuery == null) {
				// Only a template with no range entries reaches here with kifQuery null; the
				// string built from the fields is then used unchanged.
				kifQuery = qo._kifQuery;
			}

			System.out.println("<------>QueryStr: " + kifQuery);

			// Query without variables
			if (kifQuery.indexOf("?") < 0 ) {
				// A query without '?' has no variables, so only its truth is asked, and 'true' or
				// 'false' is listed.
				testVar = new Boolean(_tunnelClient.testTrue(kifQuery));
				System.out.println("<><Boolean: " + testVar.toString());
				noVarResults = true;
			} else {
				// Select the variable or edit it in the ComboBox
				if (_varQueryStr == null || _varQueryStr.equals("")) {
					_varQueryStr = (String) _varQueryComboBox
							.getSelectedItem();
				}
				// 'Edit', empty or null means no variable. In that case the results list is
				// cleared, an error dialog is shown, and the method returns without querying.
				if (_varQueryStr == null || (_varQueryStr.equals("Edit"))
						|| (_varQueryStr.equals(""))) {
					_resultsListModel.removeAllElements();
					JFrame frame = new JFrame();
					JOptionPane.showMessageDialog(frame,
							"Please select a Variable",
							"Error Message", JOptionPane.ERROR_MESSAGE);
					_varQueryStr = null;
					return;
				}
				System.out.println(">>>Variable for query: " + _varQueryStr);
				results = _tunnelClient.askQuery(_varQueryStr, kifQuery);
				System.out.println(">>>Results set: " + results);
				// The variable used is added to the list if it is new, and _varQueryStr is reset
				// to empty so the next run reads the combo again.
				updateVariablesVector(_varQueryStr);
				_varQueryStr = "";
			}

			// A non-empty result set is listed one entry per row. A variable query with an empty
			// or null set lists 'No results for this query'.
			if (results != null && !results.isEmpty()) {
				Iterator resultsIt = results.iterator();
				while (resultsIt.hasNext()) {
					_resultsListModel.addElement(((String) resultsIt.next()));
				}
			} else if (noVarResults == true) {
				// If query has no variables
				System.out.println(">>>Results set No vars: " + results);
				_resultsListModel.addElement(testVar.toString());
				noVarResults = false;
			} else {
				_resultsListModel.addElement("No results for this query");
			}

		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	////////////////////////// Getters ////////////////////////////////

	public JPanel getQueryTab() {
		return _queryTab;
	}

	public JPanel getResultsPanel() {
		return _resultsPanel;
	}

	////////////////////////// Other Methods ////////////////////////////////

	protected String[] getNamespaces() {
		Set namespaces = null;
		try {
			// Copies the tunnel's namespace set into an array in the set's iteration order; an
			// exception from the tunnel is printed.
			namespaces = _tunnelClient.getAllNamespaces();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}

		int i = 0;
		String[] strArray = new String[namespaces.size()];
		Iterator namespacesIt = namespaces.iterator();
		while (namespacesIt.hasNext()) {
			String name = (String) namespacesIt.next();
			strArray[i] = name;
			i++;
		}
		return strArray;
	}

	/**
	 * Returns the text after the last '#'. For example 'ns#Goal' gives 'Goal', and 'a#b#' gives
	 * 'b' because empty tokens are skipped. A name with no '#', including the empty string, comes
	 * back unchanged, and null is reported and returned as null.
	 */
	protected String getShortName(String name) {

		String t;
		if (name != null) {

			// Keep the part after the last '#'
			StringTokenizer t1 = new StringTokenizer(name, "#");
			while (t1.hasMoreTokens()) {
				t = t1.nextToken();
				name = t;
			}
		} else {
			System.out.println(">>Error!. Name is null<<");
		}
		return name;

	}

	// Classes that may appear in a saved query file
	private static boolean isQueryFileClass(String name) {
		// Accepts only java.util.Hashtable, any class whose name starts with
		// 'kaos.ontology.query.', and classes directly in java.lang. 'java.lang.' is 10 characters
		// long, so a further '.' at or after index 10 means a subpackage: 'java.lang.String'
		// passes, 'java.lang.reflect.Proxy' does not.
		return name.equals("java.util.Hashtable")
				|| name.startsWith("kaos.ontology.query.")
				|| (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0);
	}

	// Creating a new string array from the returned set of namespaces
	private String[] getStringArray(Set namespaceSet) {
		// Copies the set into an array of the same size in iteration order; each element is cast
		// to String, so a non-String member throws ClassCastException.
		String[] strArray = new String[namespaceSet.size()];
		int i = 0;
		Iterator it = namespaceSet.iterator();
		while (it.hasNext()) {
			strArray[i] = (String) it.next();
			i++;

		}
		return strArray;
	}

	/**
	 * Turns the editor fields into a QueryTemplateObject holding the KIF string, the triples
	 * without 'holds', the connector, the selected variable, the name and description, and a range
	 * table recording which elements came from range choices. It is called by save, by
	 * queryOntology, and by the tab switch when no template is current.
	 */
	protected QueryTemplateObject buildQueryFromElements() {

		// Triple elements
		String e1 = null;
		String e2 = null;
		String e3 = null;

		String kifQuery;
		kifQuery = null;
		String t1Str = null;
		String t2and = null;
		String t2or = null;

		// Auxiliary strings to build final Strings
		String strT1 = null;
		String t1 = null;
		String t2a = null;
		String t2o = null;

		// Hash for the RangeLocationTable = Variables and Values
		Hashtable range = new Hashtable();

		// Clearing the built-range-menu keys lets setRanges add range submenus again for the
		// template built here.
		_rangeClassesVector.removeAllElements();
		_conValue = (String) _connectorComboBox.getSelectedItem();

		// Only 1 triple
		if (_conValue.equalsIgnoreCase("none")) {
			// 1 triple
			kifQuery = null;

			// E1 is resolved against the property table; unknown text becomes a variable by
			// prefixing '?', so 'x' gives '?x' and an empty field gives a bare '?'.
			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				e1 = (String) _infoMenuHashtable.get(_e1TextField.getText());
			} else {
				e1 = "?" + _e1TextField.getText();
			}

			// E2 and E3 are resolved first as a class or instance, then as a '*' range entry,
			// which is also recorded under subject1 or value1, and otherwise as a '?' variable.
			if (_infoMenu2Hashtable.containsKey(_e2TextField.getText())) {
				e2 = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e2TextField.getText())) {
				// Range E2
				e2 = (String) _infoMenuRangeHT.get(_e2TextField.getText());
				range.put("subject1", e2);
			} else {
				e2 = "?" + _e2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenuRangeHT.get(_e3TextField.getText());
				range.put("value1", e3);
			} else {
				e3 = "?" + _e3TextField.getText();
			}

			// If user didn't use fillMenu (triple 1), then it needs to be
			// evaluated with "holds"
			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				// When E1 is a known property the triple is used directly. Otherwise it gets the
				// 'holds' prefix: E1 'x', E2 'Goal' mapped to 'ns#Goal' and E3 'y' give 'holds ?x
				// ns#Goal ?y'. t1 always keeps the form without 'holds'.
				t1Str = e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;
			} else {
				t1Str = "holds " + e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;
			}

			// With no connector the query is the single triple in parentheses, e.g. '(holds ?x
			// ns#Goal ?y)'.
			kifQuery = "(" + t1Str + ")";
			System.out.println("------>>QueryDescStr(none): " + kifQuery);

		} else if (_conValue.equalsIgnoreCase("and")) {


			// First triple components------START
			kifQuery = null;

			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				e1 = (String) _infoMenuHashtable.get(_e1TextField.getText());
			} else {
				e1 = "?" + _e1TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e2TextField.getText())) {
				e2 = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e2TextField.getText())) {
				// Range E2
				e2 = (String) _infoMenuRangeHT.get(_e2TextField.getText());
				range.put("subject1", e2);
			} else {
				e2 = "?" + _e2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenuRangeHT.get(_e3TextField.getText());
				range.put("value1", e3);
			} else {
				e3 = "?" + _e3TextField.getText();
			}

			// If user didn't use fillMenu(s) (triple 1), then it needs to be
			// evaluated with "holds" before being the 'and'.
			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				t1Str = e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;

			} else {
				t1Str = "holds " + e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;
			}


			// Second triple components------START
			if (_infoMenuHashtable.containsKey(_e1T2TextField.getText())) {
				// The second triple follows the same rules as the first, recording range choices
				// under subject2 and value2.
				e1 = (String) _infoMenuHashtable.get(_e1T2TextField.getText());

			} else {

				e1 = "?" + _e1T2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e2T2TextField.getText())) {
				e2 = (String) _infoMenu2Hashtable.get(_e2T2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e2T2TextField.getText())) {
				e2 = (String) _infoMenuRangeHT.get(_e2T2TextField.getText());
				range.put("subject2", e2);
			} else {
				e2 = "?" + _e2T2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e3T2TextField.getText())) {
				e3 = (String) _infoMenu2Hashtable.get(_e3T2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e3T2TextField.getText())) {
				e3 = (String) _infoMenuRangeHT.get(_e3T2TextField.getText());
				System.out.println("------>>e3 in last value 2 Var: " + e3);
				range.put("value2", e3);
			} else {
				// e3 is not a value, but a variable
				e3 = "?" + _e3T2TextField.getText();
			}

			// Using fillMenu(s)
			if (_infoMenuHashtable.containsKey(_e1T2TextField.getText())) {
				t2and = e1 + " " + e2 + " " + e3;
				t2a = e1 + " " + e2 + " " + e3;

			} else {
				// User didn't use fillMenu(s), needs "holds" Goes always
				// in 'and' and 'or' queries
				t2and = "holds " + e1 + " " + e2 + " " + e3;
				t2a = e1 + " " + e2 + " " + e3;
			}
			// The second triple is placed before the first inside 'and', for example '(and (holds
			// ?a ns#X ?b) (holds ?x ns#Goal ?y))'.
			kifQuery = "(and (" + t2and + ")" + " " + "(" + t1Str + ")" + ")";


		} else if (_conValue.equalsIgnoreCase("or")) {

			// First triple components------START

			kifQuery = null;

			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				e1 = (String) _infoMenuHashtable.get(_e1TextField.getText());

			} else {
				e1 = "?" + _e1TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e2TextField.getText())) {
				e2 = (String) _infoMenu2Hashtable.get(_e2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e2TextField.getText())) {
				// Range E2
				e2 = (String) _infoMenuRangeHT.get(_e2TextField.getText());
				range.put("subject1", e2);
			} else {
				e2 = "?" + _e2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenu2Hashtable.get(_e3TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e3TextField.getText())) {
				e3 = (String) _infoMenuRangeHT.get(_e3TextField.getText());
				range.put("value1", e3);
			} else {
				e3 = "?" + _e3TextField.getText();
			}

			// If user didn't use fillMenu (triple 1), then it needs to be
			// evaluated with "holds" before being the 'or'.
			if (_infoMenuHashtable.containsKey(_e1TextField.getText())) {
				t1Str = e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;


			} else {
				t1Str = "holds " + e1 + " " + e2 + " " + e3;
				t1 = e1 + " " + e2 + " " + e3;
			}

			// Second triple components------START
			if (_infoMenuHashtable.containsKey(_e1T2TextField.getText())) {
				e1 = (String) _infoMenuHashtable.get(_e1T2TextField.getText());

			} else {

				e1 = "?" + _e1T2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e2T2TextField.getText())) {
				e2 = (String) _infoMenu2Hashtable.get(_e2T2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e2T2TextField.getText())) {
				e2 = (String) _infoMenuRangeHT.get(_e2T2TextField.getText());
				range.put("subject2", e2);
			} else {
				e2 = "?" + _e2T2TextField.getText();
			}

			if (_infoMenu2Hashtable.containsKey(_e3T2TextField.getText())) {
				e3 = (String) _infoMenu2Hashtable.get(_e3T2TextField.getText());
			} else if (_infoMenuRangeHT.containsKey(_e3T2TextField.getText())) {
				e3 = (String) _infoMenuRangeHT.get(_e3T2TextField.getText());
				range.put("value2", e3);
			} else {
				// e3 is not a value, but a variable
				e3 = "?" + _e3T2TextField.getText();
			}

			// Using fillMenu(s)
			if (_infoMenuHashtable.containsKey(_e1T2TextField.getText())) {
				// The 'or' form mirrors the 'and' form with the second triple first, storing its
				// plain triple in t2o instead of t2a.
				t2or = e1 + " " + e2 + " " + e3;
				t2o = e1 + " " + e2 + " " + e3;


			} else {
				// User didn't use fillMenu(s), needs "holds" Goes always
				// in 'and' and 'or' queries
				t2or = "holds " + e1 + " " + e2 + " " + e3;
				t2o = e1 + " " + e2 + " " + e3;
			}

			// Final query
			kifQuery = "(or (" + t2or + ")" + " " + "(" + t1Str + ")" + ")";
			System.out.println("------>>QueryDescStr OR: " + kifQuery);

		} else {
			System.out.println("<><Error building the query><>");
		}

		// The selected variable item is stored with the query, so a saved template remembers it.
		// t1, t2a and t2o keep the triples without 'holds' for later parsing by
		// displaySelectedQuery and queryOntology; only the field matching the connector is set.
		String queryVar = (String) _varQueryComboBox.getSelectedItem();
		QueryObject queryObj = new QueryObject(kifQuery, t1, t2a, t2o,
				_conValue, queryVar);
		QueryTemplateObject queryTemplate = new QueryTemplateObject(
				queryObj, _qTempTextField.getText(),
				_descTextField.getText(), range);

		return queryTemplate;
	}

	protected Vector parseTriple(String triple) {
		// '?' marks are blanked, so variable names come back bare: '?g ns#Goal ?v' gives ['g',
		// 'ns#Goal', 'v']. Tokens are read three per pass, so the triple must hold a multiple of
		// three space-separated tokens, or nextToken throws NoSuchElementException.
		triple = triple.replace('?', ' ');
		String e1 = null;
		String e2 = null;
		String e3 = null;
		Vector v = new Vector();

		StringTokenizer st = new StringTokenizer(triple, " ");
		while (st.hasMoreTokens()) {
			e1 = st.nextToken();
			v.add(e1);
			e2 = st.nextToken();
			v.add(e2);
			e3 = st.nextToken();
			v.add(e3);
		}

		return v;
	}

	protected Vector parseTripleForRange(String triple) {

		String e1 = null;
		String e2 = null;
		String e3 = null;
		Vector v = new Vector();

		// Same three-per-pass split as parseTriple, but '?' is kept, so the rebuilt query still
		// marks its variables.
		StringTokenizer st = new StringTokenizer(triple, " ");
		while (st.hasMoreTokens()) {
			e1 = st.nextToken();
			v.add(e1);
			e2 = st.nextToken();
			v.add(e2);
			e3 = st.nextToken();
			v.add(e3);
		}

		return v;
	}

	////////////////////////// Inner Classes ////////////////////////////////

	// TabPanel manager class
	private class TabChangeListener implements ChangeListener {
		/**
		 * Shows the panel for the selected tab. Entering Execute Query builds a template from the
		 * fields if none is current, then calls setRanges so the range slots match that template.
		 */
		public void stateChanged(ChangeEvent e) {
			// Get current tab
			int index = _tabPane.getSelectedIndex();
			if (index == TAB_PANE_QUERY) {
				_queryEditorPanel.setVisible(true);
				_queryTemplatePanel.setVisible(false);
			} else if (index == TAB_PANE_EXECUTE_QUERY) {
				_queryTemplatePanel.setVisible(true);
				_queryEditorPanel.setVisible(false);
				// Update the ranges
				if (_queryTemplateObj == null) {
					_queryTemplateObj = buildQueryFromElements();
				}
				setRanges();
			}

			_queryTemplatePanel.revalidate();
		}
	}

	/**
	 * The Select button whose popup was opened last; SubjectActionListener forwards each menu
	 * choice to it.
	 */
	private SubjectButton _selectedBtn = null;
	private ActionListener _subjectActionListener;
	/**
	 * The Ranges button pressed last, used the same way by RangeActionListener.
	 */
	private RangeButton _rangeBtn = null;
	private ActionListener _rangeActionListener;
	private JPanel _resultsPanel;

	// TUNNEL
	private TunnelClient _tunnelClient;

	///////////////////// BOOLEAN VARIABLES////////////////////////
	protected boolean _descComboInUse = false;
	/**
	 * Each flag marks which field the next popup choice fills. setSelectedSubject checks them in
	 * the order E1, E2, E3, then the second triple's, and clears the one it uses.
	 */
	protected boolean _e1Pressed = false;
	protected boolean _e2Pressed = false;
	protected boolean _e3Pressed = false;
	protected boolean _e1T2Pressed = false;
	protected boolean _e2T2Pressed = false;
	protected boolean _e3T2Pressed = false;
	/**
	 * Range flags mark which range slot the next Ranges menu choice fills, checked in slot order
	 * one to four.
	 */
	protected boolean _range1Pressed = false;
	protected boolean _range2Pressed = false;
	protected boolean _range3Pressed = false;
	protected boolean _range4Pressed = false;

	// Hash Table for queries storage
	protected Hashtable _objectTable;
	/**
	 * Maps short property names to full names; filled by setInfoMenus and displaySelectedQuery,
	 * and read when resolving E1 fields.
	 */
	protected Hashtable _infoMenuHashtable;
	/**
	 * Maps short class and instance names to full names; filled by setInfoMenus2 and
	 * displaySelectedQuery, and read when resolving E2 and E3 fields.
	 */
	protected Hashtable _infoMenu2Hashtable;
	/**
	 * Maps '*' plus a short range name to its full name; filled from range menus and loaded
	 * templates. A match here turns an E2 or E3 field into a range slot.
	 */
	protected Hashtable _infoMenuRangeHT;

	///////////////////// BUTTONS //////////////////////

	// New panel for the buttons
	protected JButton _loadButton;
	protected JButton _removeButton;

	///////////////////// COMBO BOX /////////////////////
	protected JComboBox _connectorComboBox;
	protected JComboBox _varQueryComboBox;

	///////////////////// DEFAULT COMBO BOX MODEL/////////////
	protected DefaultComboBoxModel _queryComboModel;

	///////////////////// DEFAULT LIST MODEL/////////////
	protected DefaultListModel _resultsListModel;
	protected DefaultListModel _templateListModel;

	///////////////////// LABELS ASSOCIATED WITH RANGES /////////////
	protected JLabel _rangeLabel;
	protected JLabel _rangeLabel2;
	protected JLabel _rangeLabel3;
	protected JLabel _rangeLabel4;

	///////////////////// JLISTS /////////////
	protected JList _templateList;

	///////////////////// MENUS /////////////
	protected JMenu _varMenu;
	protected JMenu _namespMenu;
	protected JMenu _rangeMenu;

	///////////////////// JPANELS /////////////
	protected JPanel _queryTab;
	protected JPanel _queryEditorPanel;
	protected JPanel _queryTemplateEditorPanel;
	protected JPanel _queryTemplatePanel;

	///////////////////// JPOPUPMENU /////////////
	protected JPopupMenu _subjectMenu;
	protected JPopupMenu _tempMenu;
	protected JPopupMenu _tempMenu2;
	protected JPopupMenu _tempMenu3;
	protected JPopupMenu _tempMenu4;

	///////////////////// JTABBEDPANE /////////////
	protected JTabbedPane _tabPane;

	///////////////////// TEXT FIELDS /////////////
	protected JTextField _descTextField;
	protected JTextField _e1TextField;
	protected JTextField _e2TextField;
	protected JTextField _e3TextField;
	protected JTextField _e1T2TextField;
	protected JTextField _e2T2TextField;
	protected JTextField _e3T2TextField;
	protected JTextField _qTempTextField;
	protected JTextField _sub1TextField;
	protected JTextField _sub2TextField;
	protected JTextField _t1TextField;
	protected JTextField _t2TextField;
	protected JTextField _tempTextField;
	protected JTextField _val1TextField;
	protected JTextField _val2TextField;

	///////////////////// OBJECTS /////////////
	protected QueryTemplateObject _queryTemplateObj;

	///////////////////// RANGE BUTTONS /////////////
	protected RangeButton _rangesBtn;
	protected RangeButton _rangesBtn2;
	protected RangeButton _rangesBtn3;
	protected RangeButton _rangesBtn4;

	///////////////////// STRINGS /////////////
	protected String _conValue = null;
	protected String _varQueryStr = null;
	/**
	 * Namespaces last loaded by setInfoMenus and setInfoMenus2 respectively.
	 */
	protected String[] _nsp = null;
	protected String[] _nsp2 = null;

	///////////////////// SUBJECT BUTTONS /////////////
	protected SubjectButton _e1Button;
	protected SubjectButton _e2Button;
	protected SubjectButton _e3Button;
	protected SubjectButton _e1T2Button;
	protected SubjectButton _e2T2Button;
	protected SubjectButton _e3T2Button;

	///////////////////// VECTORS /////////////
	protected Vector _conVector;
	/**
	 * Holds 'identityHash className' keys for range submenus already built into a popup.
	 */
	protected Vector _rangeClassesVector;
	/**
	 * Mirrors the variable combo's model; updateVariablesVector appends to both together.
	 */
	protected Vector _variablesVector;

	///////////////////// PROGRESS BAR /////////////
	private ProgressMonitor _progressMonitor;
	private Timer _timer;

	///////////////////// SPLIT PANE /////////////

	protected JSplitPane _splitPane;

	///////////////////// OTHERS /////////////
	private static final int TAB_PANE_QUERY = 0;
	/**
	 * Tab indexes in the order the build methods add the tabs.
	 */
	private static final int TAB_PANE_EXECUTE_QUERY = 1;
    /**
     * Static, so every instance's file choosers start from the last path chosen in any of them.
     */
    protected static String _configPath = ".";

	private class SubjectMenuItem extends JMenuItem {

		/**
		 * Each item attaches whatever listener _subjectActionListener holds at creation time,
		 * which setMenus replaces each time a popup opens.
		 */
		public SubjectMenuItem(String str) {
			this.setText(str);
			this.addActionListener(_subjectActionListener);
		}
	}

	private class SubjectButton extends JButton {

		public SubjectButton(String text) {
			super(text);
		}

		/**
		 * Writes the chosen item's text into the field of the first set press flag and clears that
		 * flag; if no flag is set, nothing is written.
		 */
		public void setSelectedSubject(SubjectMenuItem subject) {

			// Put the selected item in the text field of the pressed button
			if (subject != null) {

				if (_e1Pressed) {
					_e1TextField.setText(subject.getText());
					_e1Pressed = false;
				} else if (_e2Pressed) {
					_e2TextField.setText(subject.getText());
					_e2Pressed = false;
				} else if (_e3Pressed) {
					_e3TextField.setText(subject.getText());
					_e3Pressed = false;
				} else if (_e1T2Pressed) {
					_e1T2TextField.setText(subject.getText());
					_e1T2Pressed = false;
				} else if (_e2T2Pressed) {
					_e2T2TextField.setText(subject.getText());
					_e2T2Pressed = false;
				} else if (_e3T2Pressed) {
					_e3T2TextField.setText(subject.getText());
					_e3T2Pressed = false;
				}

			} else {
				// A null choice only resets this button's label.
				setText("Select...");
			}
		}
	}

	private class SubjectActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			SubjectMenuItem menuItem = (SubjectMenuItem) ae.getSource();

			// The source is cast to SubjectMenuItem, the only item type that registers this
			// listener.
			_selectedBtn.setSelectedSubject(menuItem);
		}
	}

	private class RangeButton extends JButton {

		public RangeButton(String text) {
			super(text);
		}

		/**
		 * Writes the chosen instance or subclass into the range field of the first set flag
		 * (Subject T1, Value T1, Subject T2, Value T2) and clears that flag.
		 */
		public void setSelectedRange(RangeMenuItem range) {
			// Put the selected item in the text field of the pressed button

			if (range != null) {

				if (_range1Pressed) {
					_sub1TextField.setText(range.getText());
					_range1Pressed = false;
				} else if (_range2Pressed) {
					_val1TextField.setText(range.getText());
					_range2Pressed = false;
				} else if (_range3Pressed) {
					_sub2TextField.setText(range.getText());
					_range3Pressed = false;
				} else if (_range4Pressed) {
					_val2TextField.setText(range.getText());
					_range4Pressed = false;
				}

			} else {
				System.out.println(">------->Range is null");
				// A null choice only resets this button's label.
				setText("Range...");
			}

		}
	}

	private class RangeMenuItem extends JMenuItem {

		/**
		 * Attaches the listener current at creation time; getRangeMenus refreshes it before
		 * building items.
		 */
		public RangeMenuItem(String str) {
			this.setText(str);
			this.addActionListener(_rangeActionListener);
		}
	}

	private class RangeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			RangeMenuItem menuItem = (RangeMenuItem) ae.getSource();
			// Forwards the chosen item to the Ranges button pressed last.
			_rangeBtn.setSelectedRange(menuItem);

		}

	}

	class TimerListener implements ActionListener {
		/**
		 * Progress counter that cycles from 0 to 99 and then back to 0.
		 */
		private int i = 0;

		public void actionPerformed(ActionEvent evt) {
			// On cancel the monitor is closed and the timer stopped; loading itself continues, and
			// finished still fills the menus.
			if (_progressMonitor.isCanceled()) {
				_progressMonitor.close();
				_timer.stop();
			} else {
				_progressMonitor.setProgress(i);
				if (i < 99) {
					i++;
				} else {
					i = 0;
				}
			}

		}
	}

	private class QueryListSelectionListener implements ListSelectionListener {

		public QueryListSelectionListener() {}

		/**
		 * With no selection only Load stays enabled. Otherwise the selected template is shown in
		 * the editor and Remove is enabled.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (_templateList.getSelectedIndex() == -1) {
				// No selection
				_loadButton.setEnabled(true);
				_removeButton.setEnabled(false);
			} else {
				displaySelectedQuery();
				_loadButton.setEnabled(true);
				_removeButton.setEnabled(true);
			}
		}

	}

}
