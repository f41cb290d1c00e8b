package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public abstract class ClassBuilderUtils {

	private static Logger _logger =
		Logger.getLogger(ClassBuilderUtils.class);
		
	/**
	 * Base panel that holds the repository services, table model and open target menus used by the
	 * menu items and numeric dialogs below.
	 */
	public abstract static class PropertiesPanel
		extends JPanel {
			
		protected TargetTableModel _targetTableModel;
		protected KAoSOntologyQueryService _ontQueryServ;
		protected OntologyRepositoryService _ontReposServ;
		protected XMLRepository _xmlRepository;

		/*
		 * We need to maintain references to all target menus so that we can 
		 * use them to re-init if adding a new target menu item occurs while 
		 * any of the menus are still open.
		 */
		protected Vector _targetInstanceMenus = new Vector();
		protected Vector _targetClassMenus = new Vector();
		protected Frame _frame;
		protected String _resType;
			
		private class BindingMenuItem
			extends JMenuItem {
			
			private TemplateComponentReference _tcr;
			private TargetClassDescription _tcd;
			private Vector _values;
			public BindingMenuItem(TemplateComponentReference tcr, TargetClassDescription tcd, Vector values) {
				super(tcr.getLabel());
				_tcr = tcr;
				_tcd = tcd;
				_values = values;
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// create the binding
						TemplateComponentBinding binding =
							new TemplateComponentBinding(getAssociatedTemplate(), _values);
						
						// bind and update table model
						try {
							// The reference is bound first. If this throws, the table is not
							// updated; if the table update throws, the reference keeps the
							// binding.
							_tcr.addBinding(binding);
							_targetTableModel.addBinding(_tcd.getTargetRoleName(), _tcr, binding);
						} catch (Exception xcp) {
							_logger.logMessage("error binding to " + _tcr.getLabel(), xcp, 2);
						}
					}
				});
			}
		}

		private class NewClassMenuItem
			extends JMenuItem {

			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;

			public NewClassMenuItem(TargetClassDescription tcd, TCDMenu tcdMenu) {

				super("New Class...");
				_tcd = tcd;
				_tcdMenu = tcdMenu;

				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {

						// find the enclosing frame
						if (_frame == null) {
							// Walk up the containment tree to the first JFrame and cache it. If
							// none is found, _frame stays null and the search repeats on the next
							// click.
							Component parent = PropertiesPanel.this.getParent();
							while (parent != null && !(parent instanceof JFrame))
								parent = parent.getParent();
							_frame = (JFrame) parent;
						}

						EditClassDialog dlg =
							new EditClassDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, _tcd.getTargetClassName());

						// align the dialog at the location of the parent
						dlg.setLocation(PropertiesPanel.this.getLocationOnScreen());

						if (dlg.showDlg() == 1) {

							KAoSClassBuilderImpl result = dlg.getResult();
							try {
								// The new class is loaded into the repository before it is added
								// to the table. If loading throws, the table and menus are left
								// unchanged.
								_ontReposServ.loadOntology(result.getOntClass(), false);
									_targetTableModel.addTarget(_tcd.getTargetRoleName(),
										result.getClassName(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(true), _resType);
									
								// Once a new class is the target, both the instance and class
								// menus of this description are disabled.
								_tcdMenu.setInstanceMenuEnabled(false);
								_tcdMenu.setClassMenuEnabled(false);
								
								// Re-init any target menus that are currently open.
								Iterator it = _targetClassMenus.iterator();
								while (it.hasNext()) {
									TargetClassMenu menu = (TargetClassMenu) it.next();
									menu.needsReInit();
								}
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}

					}
				});
			}
		}

		private class NewInstanceMenuItem
			extends JMenuItem {

			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;

			public NewInstanceMenuItem(TargetClassDescription tcd, TCDMenu tcdMenu) {

				super("New Instance...");
				_tcd = tcd;
				_tcdMenu = tcdMenu;

				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {

						// find the enclosing frame
						if (_frame == null) {
							// Walk up the containment tree to the first JFrame and cache it. If
							// none is found, _frame stays null and the search repeats on the next
							// click.
							Component parent = PropertiesPanel.this.getParent();
							while (parent != null && !(parent instanceof JFrame))
								parent = parent.getParent();
							_frame = (JFrame) parent;
						}

						EditInstanceDialog dlg =
							new EditInstanceDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, _tcd.getTargetClassName());

						// align the dialog at the location of the parent
						dlg.setLocation(PropertiesPanel.this.getLocationOnScreen());

						if (dlg.showDlg() == 1) {

							OntInstanceDescription result = dlg.getResult();
							try {
								_ontReposServ.loadOntology(result.getInstanceOntModel(), false);
								_targetTableModel.addTarget(_tcd.getTargetRoleName(),
									result.getName(), ((String) result.getTypes().toArray()[0]), new Boolean(false), new Boolean(false), _resType);
								
								// After a new instance is added, only the class menu is disabled;
								// the instance menu stays usable.
								_tcdMenu.setClassMenuEnabled(false);
								
								// Re-init any target menus that are currently open.
								Iterator it = _targetInstanceMenus.iterator();
								while (it.hasNext()) {
									TargetInstanceMenu menu = (TargetInstanceMenu) it.next();
									menu.needsReInit();
								}
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}

					}
				});
			}
		}
		
		/**
		 * Modal dialog that reads one number of the schema's base type and checks it against the
		 * schema's range before accepting it.
		 */
		private class NumericValueDialog
			extends JDialog {
			public static final int CANCEL_SELECTED = 0;
			public static final int OK_SELECTED = 1;
			public static final int INT = 1;
			public static final int POS_INT = 2;
			public static final int DECIMAL = 3;
			public static final int NON_NEG_INT = 4;
	
			public NumericValueDialog(Frame frame, XMLSchemaBuilderImpl schema) {
				super(frame);
				setModal(true);
	
				_schema = schema;
				
				// Determine the parent data type
				String parentDataType = _schema.getBaseDataTypeName();
				// Keep only the part after the last '#', so a name ending in "#positiveInteger"
				// becomes "positiveInteger". A name without '#' is used as is.
				int index = parentDataType.lastIndexOf("#");
				if (index > -1) {
					parentDataType = parentDataType.substring(index+1);
				}
				
				// Use the mode value to tag which data type we're dealing with
				// and to set the dialog name accordingly.
				String valueLblTxt = "";
				// An unrecognized base type leaves _mode at its INT default and sets no title.
				if (parentDataType.equals("integer")) {
					_mode = INT;
					setTitle("Integer value");
				} else if (parentDataType.equals("positiveInteger")) {
					_mode = POS_INT;
					setTitle("Positive integer value");
				} else if (parentDataType.equals("nonNegativeInteger")) {
					_mode = NON_NEG_INT;
					setTitle("Non-negative integer value");
				} else if (parentDataType.equals("decimal") || parentDataType.equals("float")) {
					_mode = DECIMAL;
					setTitle("Decimal value");
				}
				
				getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				
				// create 'restriction' label and text field
				JLabel restrictionLbl = new JLabel("Restriction:");
				_restrictionValueLbl = new JLabel(getStringForSchema(_schema));

				// create 'value' label and text field
				JLabel valueLbl = new JLabel("Value:");
				_valueFld = new JTextField();
	
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(13,13,0,0);
	
				// insert restriction
				gbc.gridx = 0;
				gbc.gridy = 0;
				getContentPane().add(restrictionLbl, gbc);
				
				// insert value
				gbc.gridy = 1;
				gbc.insets = new Insets(5,13,0,0);
				getContentPane().add(valueLbl, gbc);
				
				gbc.gridy = 0;
				gbc.gridx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				gbc.insets = new Insets(13,5,0,13);
				getContentPane().add(_restrictionValueLbl, gbc);

				gbc.gridy = 1;
				gbc.insets = new Insets(5,5,0,13);
				getContentPane().add(_valueFld, gbc);
				
				// create 'ok' and 'cancel' buttons
				JPanel okCancel = new JPanel(new GridBagLayout());
				JButton okBtn = new JButton("OK");

				// Parse the value into its concrete data type
				okBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							String errMsg = null;
							Object value = null;
							switch (_mode) {
								case INT:
									try {
										// A blank or non-numeric entry throws
										// NumberFormatException and is reported as invalid.
										value = Integer.valueOf(_valueFld.getText());
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be an integer";
									}
									break;
								case POS_INT:
									try {
										value = Integer.valueOf(_valueFld.getText());
										if (((Integer)value).intValue() < 1)
											errMsg = "The value must be a positive integer";
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a positive integer";
									}
									break;
								case DECIMAL:
									try {
										// Both decimal and float base types are parsed as Double.
										value = Double.valueOf(_valueFld.getText());
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a decimal number";
									}
									break;
								case NON_NEG_INT:
									try {
										value = Integer.valueOf(_valueFld.getText());
										if (((Integer)value).intValue() < 0)
											errMsg = "The value must be a non-negative integer";
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a non-negative integer";
									}
									break;
								default:
									errMsg = "Unknown mode " + _mode;
							}

							// make sure that the value is within the restriction range
							if (errMsg == null && !_schema.isValid(value.toString())) {
								errMsg = "The value must be within the range " +
									_restrictionValueLbl.getText();
							}
							
							if (errMsg != null) {
								JOptionPane.showMessageDialog(NumericValueDialog.this, errMsg,
									"Invalid value", JOptionPane.INFORMATION_MESSAGE);
							} else {
								// _value is set only on success, so getValue() returns null after
								// a cancel.
								_value = value;
								_selection = OK_SELECTED;
								hide();
							}
						}
					}
				);
				
				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							_selection = CANCEL_SELECTED;
							hide();
						}
					}
				);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				okCancel.add(okBtn, gbc);
				gbc.gridx = 1;
				gbc.insets = new Insets(0,5,0,0);
				okCancel.add(cancelBtn, gbc);
				
				// add panel to content pane
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				gbc.gridwidth = 5;
				// A large gridy keeps the button panel below every row above it. A gridwidth of 5
				// spans all five columns.
				gbc.gridy = 50;
				gbc.insets = new Insets(13,13,13,13);
				getContentPane().add(okCancel, gbc);
				
				pack();
			}
			
			/**
			 * The dialog is modal, so show() blocks until an OK or Cancel handler calls hide().
			 * Closing the window another way leaves _selection unchanged, which is CANCEL_SELECTED
			 * on the first showing.
			 */
			public int showDlg() {
				show();
				return _selection;
			}
				
			public void setValue(String value) {
				_valueFld.setText(value);
			}
			
			public Object getValue() {
				return _value;
			}

			// whether ok or cancel was selected
			private int _selection = CANCEL_SELECTED;
	
			// text field for value
			private JTextField _valueFld;

			// mode - whether decimal, integer, etc.
			private int _mode = INT;

			// tentative numeric value
			private Object _value;
			
			// restriction label
			private JLabel _restrictionValueLbl;
			
			// XMLSchemaBuilderImpl object for checking XML range
			private XMLSchemaBuilderImpl _schema;
		}
		
		/**
		 * Modal dialog that edits the min/max facets of a numeric schema type. It is laid out
		 * across five columns so that it reads as "min < X <= max".
		 */
		private class NumericRestrictionDialog
			extends JDialog {
			public static final int CANCEL_SELECTED = 0;
			public static final int OK_SELECTED = 1;
			public static final int INT = 1;
			public static final int POS_INT = 2;
			public static final int DECIMAL = 3;
			public static final int NON_NEG_INT = 4;
			private XMLSchemaBuilderImpl _schema;
	
			public NumericRestrictionDialog(Frame frame, XMLSchemaBuilderImpl schema) {
				super(frame);
				setModal(true);

				_schema = schema;

				// Determine the parent data type
				String parentDataType = _schema.getBaseDataTypeName();
				int index = parentDataType.lastIndexOf("#");
				if (index > -1) {
					parentDataType = parentDataType.substring(index+1);
				}	
				// Use the mode value to tag which data type we're dealing with
				// and to set the dialog name accordingly.
				if (parentDataType.equals("integer")) {
					_mode = INT;
					setTitle("Integer restriction");
				} else if (parentDataType.equals("positiveInteger")) {
					_mode = POS_INT;
					setTitle("Positive integer restriction");
				} else if (parentDataType.equals("nonNegativeInteger")) {
					_mode = NON_NEG_INT;
					setTitle("Non-negative integer restriction");
				} else if (parentDataType.equals("decimal") || parentDataType.equals("float")) {
					_mode = DECIMAL;
					setTitle("Decimal restriction");
				}
				
				getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();

				// create min and max combo boxes and value fields
				_minBox = new JComboBox();
				_minBox.addItem("<");
				_minBox.addItem("<=");
				_maxBox = new JComboBox();
				_maxBox.addItem("<");
				_maxBox.addItem("<=");
				_minFld = new JTextField(3);
				_maxFld = new JTextField(3);

				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(13,13,0,0);
	
				// spread objects over 5 columns
				// insert min value
				gbc.gridx = 0;
				gbc.gridy = 0;
				getContentPane().add(_minFld, gbc);
				
				// insert min box
				gbc.gridx = 1;
				gbc.insets = new Insets(13,5,0,0);
				getContentPane().add(_minBox, gbc);
				
				// insert X label
				gbc.gridx = 2;
				getContentPane().add(new JLabel("X"), gbc);
				
				// insert max box
				gbc.gridx = 3;
				getContentPane().add(_maxBox, gbc);
				
				// insert max value
				gbc.gridx = 4;
				gbc.insets = new Insets(13,5,0,13);
				getContentPane().add(_maxFld, gbc);
				
				// create 'ok' and 'cancel' buttons
				JPanel okCancel = new JPanel(new GridBagLayout());
				JButton okBtn = new JButton("OK");

				// Validate the bounds and build the restriction list
				okBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							String errMsg = null;

							switch (_mode) {
								case INT:
									try {
										int min;
										// An empty bound becomes the widest int, so a one-sided
										// range always passes the comparison below.
										if (_minFld.getText().trim().length() == 0)
											min = Integer.MIN_VALUE;
										else
											min = Integer.parseInt(_minFld.getText());
										int max;
										if (_maxFld.getText().trim().length() == 0)
											max = Integer.MAX_VALUE;
										else
											max = Integer.parseInt(_maxFld.getText());
										if (min == max) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be " +
													"greater than the min value when used with exclusive operators";
											}
										} else if (max < min) {
											errMsg = "The max value must be greater than or equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be integers";
									}
									break;
								case POS_INT:
								case NON_NEG_INT:
									try {
										int min;
										// An empty min defaults to 1 in both the positive and
										// non-negative modes. The default only feeds the checks
										// below; empty fields are never written as restrictions.
										if (_minFld.getText().trim().length() == 0)
											min = 1;
										else
											min = Integer.parseInt(_minFld.getText());
										int max;
										if (_maxFld.getText().trim().length() == 0)
											max = Integer.MAX_VALUE;
										else
											max = Integer.parseInt(_maxFld.getText());
										if (_mode == POS_INT) {
											if (min < 1 || max < 1) {
												errMsg = "The min and/or max values must be " +
													"positive integers";
												// This break leaves the switch, so the min/max
												// comparison below is skipped once a sign error is
												// found.
												break;
											}
										} else {
											if (min < 0 || max < 0) {
												errMsg = "The min and/or max values must be " +
													"non-negative integers";
												break;
											}
										}
										// Equal bounds pass only when both operators are inclusive
										// (index 1 is "<="): 5 <= X <= 5 is accepted, while 5 < X
										// <= 5 is rejected.
										if (min == max) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be " +
													"greater than the min value when used with exclusive operators";
										}
										} else if (max < min) {
											errMsg = "The max value must be greater than or equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be integers";
									}
									break;
								case DECIMAL:
									try {
										double minDec;
										if (_minFld.getText().trim().length() == 0)
											minDec = -Double.MAX_VALUE;
										else	
											minDec = Double.parseDouble(_minFld.getText());
										double maxDec;
										if (_maxFld.getText().trim().length() == 0)
											maxDec = Double.MAX_VALUE;
										else
											maxDec = Double.parseDouble(_maxFld.getText());
										if (minDec == maxDec) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be greater " +
													"than the min value when used with exclusive operators";
											}
										} else if (maxDec < minDec) {
											errMsg = "The max value must be greater than or " +
												"equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be decimals";
									}
									break;
							}
							if (errMsg != null) {
								JOptionPane.showMessageDialog(NumericRestrictionDialog.this, errMsg,
									"Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
							} else {
								// Add the restrictions to the list
								_restrictions = new Vector();
								String minVal = _minFld.getText().trim();
								if (minVal.length() > 0) {
									String restrict;
									// Index 0 of each combo box is "<" (exclusive) and index 1 is
									// "<=" (inclusive). Keep this order in line with the addItem
									// calls and with the populate loop below.
									if (_minBox.getSelectedIndex() == 0)
										restrict = "minExclusive";
									else
										restrict = "minInclusive";

									_restrictions.addElement(new String[] {restrict, minVal});
								}
								String maxVal = _maxFld.getText().trim();
								if (maxVal.length() > 0) {
									String restrict;
									if (_maxBox.getSelectedIndex() == 0)
										restrict = "maxExclusive";
									else
										restrict = "maxInclusive";
									_restrictions.addElement(new String[] {restrict, maxVal});
								}

								_selection = OK_SELECTED;
								hide();
							}
						}
					}
				);

				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							_selection = CANCEL_SELECTED;
							hide();
						}
					}
				);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				okCancel.add(okBtn, gbc);
				gbc.gridx = 1;
				gbc.insets = new Insets(0,5,0,0);
				okCancel.add(cancelBtn, gbc);
				
				// add panel to content pane
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				gbc.gridwidth = 5;
				gbc.gridy = 50;
				gbc.insets = new Insets(13,13,13,13);
				getContentPane().add(okCancel, gbc);

				// populate with any existing values
				Iterator it = _schema.getCurrentRestrictionNames().iterator();
				while (it.hasNext()) {
					String restriction = (String) it.next();
					String value = _schema.getRestrictionValue(restriction);
					if (restriction.equals("minExclusive")) {
						_minBox.setSelectedIndex(0);
						_minFld.setText(value);
					} else if (restriction.equals("minInclusive")) {
						_minBox.setSelectedIndex(1);
						_minFld.setText(value);					
					} else if (restriction.equals("maxExclusive")) {
						_maxBox.setSelectedIndex(0);
						_maxFld.setText(value);
					} else if (restriction.equals("maxInclusive")) {
						_maxBox.setSelectedIndex(1);
						_maxFld.setText(value);
					}
				}					
				pack();
			}
			
			/**
			 * The dialog is modal, so show() blocks until hide(). Read getRestrictions() only when
			 * OK_SELECTED is returned; it stays null until OK succeeds once.
			 */
			public int showDlg() {
				show();
				return _selection;
			}
				
			public Vector getRestrictions() {
				return _restrictions;
			}

			// whether ok or cancel was selected
			private int _selection = CANCEL_SELECTED;
	
			// text fields for min and max values
			private JTextField _minFld;
			private JTextField _maxFld;

			// combo boxes for min and max box values
			private JComboBox _minBox;
			private JComboBox _maxBox;

			// mode - whether decimal, integer, etc.
			private int _mode = INT;

			// tentative restriction values
			private Vector _restrictions;			
		}
	}
}
