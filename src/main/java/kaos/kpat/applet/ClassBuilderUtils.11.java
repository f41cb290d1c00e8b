package kaos.kpat.applet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public abstract class ClassBuilderUtils {
  /**
   * A class which implements TemplateComponentValue and represents a target instance value.
   * It keeps the instance name along with its short, readable form; toString returns the
   * instance name wrapped in the class name.
   */
  public static class TargetInstanceValue implements TemplateComponentValue {

    private String _instanceName;
    private String _friendlyString;
    
    
    public TargetInstanceValue(String instanceName) {
      super();
      _instanceName = instanceName;
      // The short form is computed once here; getUserFriendlyString never recomputes it.
      _friendlyString = JenaListCellRenderer.getShortName(instanceName);
    }
    
    /** Return the string to display instead of the component */
    public String getUserFriendlyString() {
      return _friendlyString;
    }

    /** Return the instance name represented by this wrapper */
    public String getInstanceName() {
      return _instanceName;
    }
    
    /**
     * Equality and hash use only the instance name, so two wrappers for the same name match even
     * if their short forms differ; a null name fails in hashCode.
     */
    public boolean equals(Object o) {
      if( o instanceof TargetInstanceValue ) {
        return ((TargetInstanceValue)o).getInstanceName().equals( _instanceName );
      } else {
        return false;
      }
    }

    public int hashCode() {
      return _instanceName.hashCode();
    }
    
    public String toString() {
      return "TargetInstanceValue(" + _instanceName + ")";
    }
    
  }
  
  /**
   * A cell renderer which draws the vector as a displayable string using the list cell renderer
   * @see JTPListCellRenderer
   */
  public static class VectorRenderer extends JLabel implements TableCellRenderer {
    
    /**
     * One label is reused for every cell, so colours are set on both branches; otherwise a
     * selected cell's colours would carry over to the next cell drawn.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, int column) {
      // Vector values consist of names that must be displayed in their short forms
      Vector valueV = (Vector)value;
      setText(getTextForValue(valueV));
      // The tooltip shows the full names while the cell text shows the short forms.
      String tip = valueV.toString();
      setToolTipText(tip);
      setOpaque(true);
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      }
      else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }
      return this;
    }
  
    /**
     * Every element must be a String, or the cast fails. An empty vector gives "[]".
     */
    public static String getTextForValue(Object value) {
      // Vector values consist of names that must be displayed in their short forms
      Vector valueV = (Vector)value;
      Vector shortNameV = new Vector(valueV.size());
      Iterator it = valueV.iterator();
      while (it.hasNext()) 
        shortNameV.addElement(JTPListCellRenderer.getShortName((String)it.next()));
      return shortNameV.toString();
    }
    
  }
  
  /**
   * A table cell renderer which draws boolean values -- true as the text "NON" and false as a blank
   * @see javax.swing.table.TableCellRenderer
   */
  public static class BooleanRenderer extends JLabel implements TableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      
      // The value must be a non-null Boolean, or the cast or equals call fails.
      Boolean bool = (Boolean)value;
      if (bool.equals(new Boolean(true))) {
        setText("NON");
        setAlignmentX(0.5f);
      }
      else
        setText(" ");
      setOpaque(true);
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      }
      else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }
      return this;
    }
  }
  
  /**
   * A panel containing a JList of items with two buttons below it: "Add" and "Remove"
   * On clicking the add button, a pop up list is displayed, from which one of the items may be selected.
   * That item is then added to the list. Selecting multiple items in the main list and pressing the
   * remove button removes them from the list.
   */
  public static class ListPanel extends JPanel {
    
    // Data Members:
    private final static int HEIGHT = 125;
    private final static int WIDTH = 180;
    private JList _list;
    private DefaultListModel _model;
    private JButton _removeBtn;
    private JButton _addBtn;
    private List _values;
    private JPopupMenu _menu;
    /**
     * Maps each possible value to its menu item, so removed values can get their item back on the
     * menu and the menu can be rebuilt from it.
     */
    private Hashtable _menuItemTable;
    private ActionListener _menuItemListener;
    
    public ListPanel() {
      super(new GridBagLayout());
      setBorder(new EtchedBorder());
      _menu = new JPopupMenu();
      _model = new DefaultListModel();
      _menuItemTable = new Hashtable();
      _list = new JList(_model);
      _list.setCellRenderer(new JenaListCellRenderer());
      _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      _list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lse) {
          // The Remove button is enabled only while something in the list is selected.
          _removeBtn.setEnabled(!_list.isSelectionEmpty());
        }
      });
      _removeBtn = new JButton("Remove");
      _removeBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          Object[] sel = _list.getSelectedValues();
          for (int i=0;i<sel.length;i++) {
            _model.removeElement(sel[i]);
            // A removed item goes back at the end of the menu, so the menu order can drift from
            // the order given to setPossibleValues.
            _menu.add((JMenuItem)_menuItemTable.get(sel[i])); //add it back on to the menu
          }
        }
      });
      _addBtn = new JButton("Add");
      _addBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Opens the menu just right of the Add button, aligned with its top edge.
          _menu.show(_addBtn, (int)_addBtn.getSize().width, 0);
        }
      });
      JPanel btnPanel = new JPanel();
      btnPanel.add(_addBtn);
      btnPanel.add(_removeBtn);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.fill = gbc.BOTH;
      // The list row takes all extra space; the button row below keeps its natural size.
      gbc.weightx=1.0;
      gbc.weighty=1.0;
      JScrollPane sp = new JScrollPane(_list);
      sp.setBorder(null);
      add(sp, gbc);
      gbc.gridy=1;
      gbc.fill= GridBagConstraints.NONE;
      gbc.weightx=0.0;
      gbc.weighty=0.0;
      add(btnPanel, gbc);
      setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }
    
    public void clearSelection() {
      _model.removeAllElements();
      _menu.removeAll();
      // The menu is rebuilt in Hashtable order, not in the order the values were first given.
      Iterator menuItems = _menuItemTable.values().iterator();
      while (menuItems.hasNext()) {
        _menu.add((JMenuItem)menuItems.next());
      }
    }
    
    public void setPossibleValues(List values) {
      _menu.removeAll();
      _model.removeAllElements();
      // Resetting the possible values also clears the current selection.
      _menuItemTable.clear();
      // One listener is shared by all menu items and kept across calls.
      if (_menuItemListener == null) 
        _menuItemListener = new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            ConceptMenuItem item = (ConceptMenuItem)ae.getSource();
            // The full name goes into the model; the renderer shows its short form.
            _model.addElement(item._name);
            _menu.remove(item);
          }
        };
      Iterator it = values.iterator();
      while (it.hasNext()) {
        String value = (String)it.next();
        JMenuItem item = new ConceptMenuItem(value);
        item.addActionListener(_menuItemListener);
        // If a value appears twice, the table keeps the last item, but both items are added to the
        // menu.
        _menuItemTable.put(value, item);
        _menu.add(item);
      }
    }
    
    public void setSelectedValues(List values) {
      _model.removeAllElements();
      Iterator valuesIt = values.iterator();
      while (valuesIt.hasNext()) 
        _model.addElement(valuesIt.next());
      
      // remove the selected values from the menu
      _menu.removeAll();
      Iterator menuItems = _menuItemTable.values().iterator();
      while (menuItems.hasNext()) {
        ConceptMenuItem item = (ConceptMenuItem)menuItems.next();
        // Matching uses equals on the full names, so only exact names are taken off the menu.
        if (!values.contains(item._name)) 
          _menu.add(item);
      }
    }
    
    public Enumeration getSelectedValues() {
      // The enumeration reads the live model, so later changes to the list show up in it.
      return _model.elements();
    }
    
    public static class ConceptMenuItem extends JMenuItem {
      public String _name;

      public ConceptMenuItem(String name) {
        _name = name;
        setText(JTPListCellRenderer.getShortName(name));
      }
    }
  }
  
  /** Logger */
  private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);
  
}
