package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.repository.TargetClassDescription;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public abstract class ClassBuilderUtils
{
  public abstract static class PropertiesPanel extends JPanel
  {
    protected TargetTableModel _targetTableModel;
    protected XMLRepository _xmlRepository;
    protected Frame _frame;
    protected String _resType;

    private class StringValueDialog extends JDialog
    {
      public static final int CANCEL_SELECTED = 0;
      public static final int OK_SELECTED = 1;
      private XMLSchemaBuilderImpl _schema;

      public StringValueDialog(Frame frame, XMLSchemaBuilderImpl schema)
      {
        super(frame);
        this.setModal(true);
        _schema = schema;
        this.setTitle("String value");
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel restrictionLbl = new JLabel("Restriction:");
        _restrictionValueLbl = new JLabel(getStringForSchema(_schema));
        JLabel valueLbl = new JLabel("Value:");
        _valueFld = new JTextField();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13, 13, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        getContentPane().add(restrictionLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 13, 0, 0);
        getContentPane().add(valueLbl, gbc);
        gbc.gridy = 0;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(13, 5, 0, 13);
        getContentPane().add(_restrictionValueLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 0, 13);
        getContentPane().add(_valueFld, gbc);

        JPanel okCancel = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            String errMsg = null;

            // OK is accepted only when the schema validates the typed text. Otherwise the dialog
            // stays open and shows the restriction text as a hint.
            if(!_schema.isValid(_valueFld.getText()))
            {
              errMsg = "The value must be within the range " + _restrictionValueLbl.getText();
            }

            if(errMsg != null)
            {
              JOptionPane.showMessageDialog(StringValueDialog.this, errMsg, "Invalid value", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              _selection = OK_SELECTED;
              hide();
            }
          }
        });

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            _selection = CANCEL_SELECTED;
            hide();
          }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        okCancel.add(okBtn, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        okCancel.add(cancelBtn, gbc);

        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 5;
        gbc.gridy = 50;
        gbc.insets = new Insets(13, 13, 13, 13);
        getContentPane().add(okCancel, gbc);

        this.pack();
      }

      /**
       * The dialog is modal, so show() blocks until one of the buttons hides it. Closing the
       * window any other way leaves _selection at its initial CANCEL_SELECTED.
       */
      public int showDlg()
      {
        this.show();
        return _selection;
      }

      public void setValue(String value)
      {
        _valueFld.setText(value);
      }

      public String getValue()
      {
        return _valueFld.getText();
      }

      private int _selection = CANCEL_SELECTED;
      private JTextField _valueFld;
      private Object _value;
      private JLabel _restrictionValueLbl;
    }

    private class StringRestrictionDialog extends JDialog
    {
      public static final int CANCEL_SELECTED = 0;
      public static final int OK_SELECTED = 1;

      public StringRestrictionDialog(Frame frame, XMLSchemaBuilderImpl schema)
      {
        super(frame);
        this.setModal(true);
        this.setTitle("String restriction");
        _schema = schema;
        this.getContentPane().setLayout(new GridBagLayout());
        JLabel restrictionLbl = new JLabel("The string must:");
        JLabel equalLbl1 = new JLabel("be exactly");
        _equalFld = new JTextField(3);
        JLabel equalLbl2 = new JLabel("characters long");
        JPanel equalPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        equalPanel.add(equalLbl1, gbc);
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.gridx = 1;
        equalPanel.add(_equalFld, gbc);
        gbc.gridx = 2;
        equalPanel.add(equalLbl2, gbc);

        JLabel betweenLbl1 = new JLabel("be between");
        _minFld = new JTextField(3);
        JLabel betweenLbl2 = new JLabel("and");
        _maxFld = new JTextField(3);
        _minFld.setEnabled(false);
        _maxFld.setEnabled(false);
        JLabel betweenLbl3 = new JLabel("characters long");
        JPanel betweenPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        betweenPanel.add(betweenLbl1, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        betweenPanel.add(_minFld, gbc);
        gbc.gridx = 2;
        betweenPanel.add(betweenLbl2, gbc);
        gbc.gridx = 3;
        betweenPanel.add(_maxFld, gbc);
        gbc.gridx = 4;
        betweenPanel.add(betweenLbl3, gbc);

        JLabel patternLbl = new JLabel("match the regular expression");
        _patternFld = new JTextField();
        _patternFld.setEnabled(false);
        JPanel patternPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        patternPanel.add(patternLbl, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        patternPanel.add(_patternFld, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;

        ButtonGroup group = new ButtonGroup();
        _equalBtn = new JRadioButton();
        _equalBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _equalFld.setEnabled(_equalBtn.isSelected());
          }
        });

        _betweenBtn = new JRadioButton();
        _betweenBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _minFld.setEnabled(_betweenBtn.isSelected());
            _maxFld.setEnabled(_betweenBtn.isSelected());
          }
        });

        _patternBtn = new JRadioButton();
        _patternBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _patternFld.setEnabled(_patternBtn.isSelected());
          }
        });

        group.add(_equalBtn);
        group.add(_betweenBtn);
        group.add(_patternBtn);
        // The listeners must already be attached, so that this click enables the equal field. The
        // other fields start disabled, and the ButtonGroup's deselect events disable them again
        // whenever another option is chosen.
        _equalBtn.doClick();

        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(13, 13, 0, 13);
        gbc.gridwidth = 2;
        getContentPane().add(restrictionLbl, gbc);
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 13, 0, 0);
        getContentPane().add(_equalBtn, gbc);
        gbc.gridy = 2;
        getContentPane().add(_betweenBtn, gbc);
        gbc.gridy = 3;
        getContentPane().add(_patternBtn, gbc);
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 0, 13);
        getContentPane().add(equalPanel, gbc);
        gbc.gridy = 2;
        getContentPane().add(betweenPanel, gbc);
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(patternPanel, gbc);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        JPanel okCancel = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            String errMsg = null;
            int minLen, maxLen;
            boolean minSet = false, maxSet = false;

            // For the range option, a blank min counts as 0 and a blank max as Integer.MAX_VALUE.
            // Only the bounds actually typed are emitted further down. Example: min blank and max
            // 10 produce just {"maxLength","10"}.
            if(_betweenBtn.isSelected())
            {
              try
              {
                if(_minFld.getText().trim().length() == 0)
                {
                  minLen = 0;
                }
                else
                {
                  minLen = Integer.parseInt(_minFld.getText());
                  minSet = true;
                }

                if(_maxFld.getText().trim().length() == 0)
                {
                  maxLen = Integer.MAX_VALUE;
                }
                else
                {
                  maxLen = Integer.parseInt(_maxFld.getText());
                  maxSet = true;
                }

                // At least one bound is required. Equal bounds are rejected so that a fixed length
                // is always expressed as a single "length" facet.
                if(!minSet && !maxSet)
                {
                  errMsg = "Please enter a min and/or max length";
                }
                else if(minLen < 0 || maxLen < 0)
                {
                  errMsg = "The min and/or max length must be greater than or equal to 0";
                }
                else if(maxLen < minLen)
                {
                  errMsg = "The max length must be greater than min length";
                }
                else if(minLen == maxLen)
                {
                  errMsg = "The min and max length must not be equal (use the equal option instead)";
                }
              }
              catch(NumberFormatException nfe)
              {
                errMsg = "The min and/or max length must be an integer";
              }
            }
            else if(_equalBtn.isSelected())
            {
              try
              {
                int length = Integer.parseInt(_equalFld.getText());
                if(length < 0)
                {
                  errMsg = "The length must be greater than or equal to 0";
                }
              }
              catch(NumberFormatException nfe)
              {
                errMsg = "The length must be an integer";
              }
            }
            else if(_patternBtn.isSelected())
            {
              // Only emptiness is checked here. The text is turned into a regular expression when
              // it is saved.
              if(_patternFld.getText().trim().length() == 0)
              {
                errMsg = "Please enter a regular expression";
              }
            }

            if(errMsg != null)
            {
              JOptionPane.showMessageDialog(StringRestrictionDialog.this, errMsg, "Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              // A new vector is built on every accepted OK, so getRestrictions holds only the
              // facets of the option that was last confirmed.
              _restrictions = new Vector();

              if(_equalBtn.isSelected())
              {
                _restrictions.addElement(new String[]{"length", _equalFld.getText().trim()});
              }
              else if(_betweenBtn.isSelected())
              {
                if(minSet)
                {
                  _restrictions.addElement(new String[]{"minLength", _minFld.getText().trim()});
                }

                if(maxSet)
                {
                  _restrictions.addElement(new String[]{"maxLength", _maxFld.getText().trim()});
                }
              }
              else if(_patternBtn.isSelected())
              {
                String regex = convertToRegex(_patternFld.getText().trim());
                _restrictions.addElement(new String[]{"pattern", regex});
              }

              _selection = OK_SELECTED;
              hide();
            }
          }
        });

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            _selection = CANCEL_SELECTED;
            hide();
          }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        okCancel.add(okBtn, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        okCancel.add(cancelBtn, gbc);

        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 2;
        // A large row index keeps the OK/Cancel panel below every content row.
        gbc.gridy = 50;
        gbc.insets = new Insets(13, 13, 13, 13);
        getContentPane().add(okCancel, gbc);

        // Existing facets preselect the matching option and fill its field. If more than one kind
        // is present, the last one iterated decides which radio button ends up selected.
        Iterator it = _schema.getCurrentRestrictionNames().iterator();
        while(it.hasNext())
        {
          String restriction = (String)it.next();
          String value = _schema.getRestrictionValue(restriction);

          if(restriction.equals("length"))
          {
            _equalBtn.setSelected(true);
            _equalFld.setText(value);
          }
          else if(restriction.equals("minLength"))
          {
            _betweenBtn.setSelected(true);
            _minFld.setText(value);
          }
          else if(restriction.equals("maxLength"))
          {
            _betweenBtn.setSelected(true);
            _maxFld.setText(value);
          }
          else if(restriction.equals("pattern"))
          {
            _patternBtn.setSelected(true);
            _patternFld.setText(convertFromRegex(value));
          }
        }

        this.pack();
      }

      public int showDlg()
      {
        this.show();
        return _selection;
      }

      /**
       * Returns null unless OK was accepted.
       */
      public Vector getRestrictions()
      {
        return _restrictions;
      }

      /* converts user input to regular expression format
       * input: aaaa.aa*aa
       * output: aaaa\.aa\[0-9\]{1,3}aa
       */
      private String convertToRegex(String userInput)
      {
        String regex = new String(userInput);

        //replacing . with \.
        int index = 0;

        while(index >= 0)
        {
          System.out.println("regex = " + regex);
          index = regex.indexOf('.', index);
          if(index >= 0)
          {
            //check if at start of string
            if(index == 0)
            {
              regex = "\\" + regex;
              index += 2;
              continue;
            }

            char c = regex.charAt(index - 1);
            if(c != '\\')
            {
              regex = regex.substring(0, index) + "\\" + regex.substring(index);
              index += 2;
            }
            else
              index++;
          }
        }

        //replacing * with \[0-9\]{1,3}
        index = 0;
        String replacement = "\\[0-9\\]{1,3}";

        while(index >= 0)
        {
          System.out.println("regex = " + regex);
          index = regex.indexOf('*', index);
          if(index >= 0)
          {
            //check if at start of string
            if(index == 0)
              regex = replacement + regex.substring(index + 1);
            else
              regex = regex.substring(0, index) + replacement + regex.substring(index + 1);

            // Skipping the whole inserted text makes the next search start after it rather than
            // inside it.
            index += replacement.length();
          }
        }

        System.out.println("final regex: " + regex);
        System.out.println("converted back: " + convertFromRegex(regex));
        return regex;
      }

      /* converts regular expression format to user friendly format
       * input: aaaa\.aa[0-9]{1,3}aa
       * output: aaaa.aa*aa
       */
      private String convertFromRegex(String regex)
      {
        String friendlyStr = new String(regex);

        //replacing \ with blank(all occurrences)
        friendlyStr = friendlyStr.replaceAll("\\\\", "");

        //replacing [0-9]{1,3} with *
        int index = 0;
        String pattern = "[0-9]{1,3}";

        while(index >= 0)
        {
          index = friendlyStr.indexOf(pattern, index);
          if(index >= 0)
          {
            friendlyStr = friendlyStr.substring(0, index) + '*' + friendlyStr.substring(index + pattern.length());
            index++;
          }
        }

        return friendlyStr;
      }

      private int _selection = CANCEL_SELECTED;
      private JTextField _equalFld, _minFld, _maxFld;
      private JRadioButton _equalBtn, _betweenBtn, _patternBtn;
      private JTextField _patternFld;
      private XMLSchemaBuilderImpl _schema;
      private Vector _restrictions;
    }

    private class XMLSchemaRestrictionItem extends JMenuItem
    {
      private TargetClassDescription _tcd;
      private XMLSchemaBuilderImpl _schema;
      private String _dataTypeName;

      public XMLSchemaRestrictionItem(TargetClassDescription tcd, XMLSchemaBuilderImpl schema)
      {
        // Only the part after the last '#' is shown, so a name ending in "#string" appears as
        // "string".
        _dataTypeName = schema.getBaseDataTypeName();
        int index = _dataTypeName.lastIndexOf("#");
        if(index > -1)
          _dataTypeName = _dataTypeName.substring(index + 1);
        System.out.println("schema is: " + schema.toString());
        this.setText("New " + _dataTypeName + " restriction...");
        _tcd = tcd;
        _schema = schema;
        addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            // The enclosing JFrame is looked up once and cached in _frame. It stays null if the
            // panel is not inside a JFrame.
            if(_frame == null)
            {
              Component parent = PropertiesPanel.this.getParent();
              while(parent != null && !(parent instanceof JFrame))
              {
                parent = parent.getParent();
              }

              _frame = (JFrame)parent;
            }

            Vector restrictions = editSchema(_schema, _frame);

            if(restrictions != null)
            {
              try
              {
                XMLSchemaBuilderImpl schema = createNewSchema(_schema, restrictions);
                String schemaStr = schema.convertToSchema();
                _xmlRepository.putSchema(schema.getCurrentDataTypeName(), schemaStr);
                // The new target is registered under the derived type's name, with the two Boolean
                // flags false and true.
                _targetTableModel.addTarget(_tcd.getTargetRoleName(), schema.getCurrentDataTypeName(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(true), _resType);
                // After one successful derivation the item is disabled. If anything throws, the
                // stack trace is printed and the item stays enabled.
                XMLSchemaRestrictionItem.this.setEnabled(false);
              }
              catch(Exception xcp)
              {
                xcp.printStackTrace();
              }
            }
          }
        });
      }
    }

    /**
     * The restrictions go onto a new builder parsed from origSchema's serialized form, not onto
     * origSchema itself. Each element is a two-string pair {facet name, value}, applied in the
     * order given.
     */
    public XMLSchemaBuilderImpl createNewSchema(XMLSchemaBuilderImpl origSchema, Vector restrictions) throws Exception
    {
      String origSchemaStr = origSchema.convertToSchema();
      Vector schemaV = new Vector(1);
      schemaV.addElement(origSchemaStr);
      XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
      Iterator it = restrictions.iterator();

      while(it.hasNext())
      {
        String[] restrict = (String[])(String[])it.next();
        schema.setRestrictionValue(restrict[0], restrict[1]);
      }

      // The trailing '#' is removed before use, so the derived type gets the namespace
      // "urn:KAoSXMLScheme" and a fresh name of the form "id" followed by a generated UID.
      String namespace = "urn:KAoSXMLScheme#";
      String name = "id" + UniqueIdentifier.GenerateUID();
      namespace = namespace.substring(0, namespace.length() - 1);
      schema.deriveDataType(namespace, name);
      return schema;
    }

    /**
     * Returns the restriction pairs chosen in the dialog. Returns null when the dialog is
     * cancelled or when the base type has no editor.
     */
    public Vector editSchema(XMLSchemaBuilderImpl schema, Frame frame)
    {
      if(frame == null)
      {
        Component parent = PropertiesPanel.this.getParent();
        while(parent != null && !(parent instanceof JFrame))
        {
          parent = parent.getParent();
        }

        frame = (JFrame)parent;
      }

      Vector restrictions = null;
      // Dispatch uses the short type name, such as "string" or "integer".
      String dataTypeName = JenaListCellRenderer.getShortName(schema.getBaseDataTypeName());

      if(dataTypeName.equals("string"))
      {
        StringRestrictionDialog dlg = new StringRestrictionDialog(frame, schema);
        // getLocationOnScreen requires the panel to be showing on screen, otherwise AWT throws
        // IllegalComponentStateException.
        Point p = PropertiesPanel.this.getLocationOnScreen();
        dlg.setLocation(p);

        if(dlg.showDlg() == StringRestrictionDialog.OK_SELECTED)
        {
          restrictions = dlg.getRestrictions();
        }
      }
      else if(dataTypeName.equals("integer") || dataTypeName.equals("positiveInteger")
              || dataTypeName.equals("nonNegativeInteger") || dataTypeName.equals("decimal")
              || dataTypeName.equals("float"))
      {
        NumericRestrictionDialog dlg = new NumericRestrictionDialog(frame, schema);
        Point p = PropertiesPanel.this.getLocationOnScreen();
        dlg.setLocation(p);

        // The value 1 is compared with the numeric dialog's return value, which here stands for
        // OK.
        if(dlg.showDlg() == 1)
        {
          restrictions = dlg.getRestrictions();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(frame, "No GUI defined for datatype '" + dataTypeName + "'", "Unsupported Datatype", JOptionPane.ERROR_MESSAGE);
      }

      return restrictions;
    }

    /**
     * Delegates with a null third argument.
     */
    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame)
    {
      return editSchemaValue(schema, frame, null);
    }

  }

}
