/*
 * Shows a referenceable component as a vertical group of mutually exclusive radio buttons, one per
 * possible value, labelled with the value's user-friendly string. Clicking a button looks up the
 * value with the same string and makes it the only selected value. The superclass then calls
 * handleDisplayComponentSelectionChange on every display panel still registered, which marks the
 * button whose label matches the first selected value. Values are matched by display string, so if
 * two share a string, the later one in the possible values ends up selected.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public class RadioButtonTC extends ReferenceableTemplateComponent implements ActionListener {
    /** Satisfies contract imposed by superclass. */
    public String getTypeLabelString() {
        // The superclass appends a shared counter to this for default labels, giving "Radio0",
        // "Radio1" and so on.
        return "Radio";
    }
    
    /** Satisfies contract imposed by superclass. */
    public Component getDisplayComponent(PolicyTemplate temp) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        
        // Only the first selected value is shown; with an empty selection selectS stays null and
        // no button starts selected, because equals(null) is false.
        String selectS = null;
        if (getSelectedValues().size() > 0) {
            TemplateComponentValue value = (TemplateComponentValue) getSelectedValues().get(0);
            selectS = value.getUserFriendlyString();
        }

        Iterator it = getPossibleValues().iterator();
        while (it.hasNext()) {
            TemplateComponentValue value = (TemplateComponentValue) it.next();
            String valS = value.getUserFriendlyString();
            JRadioButton btn = new JRadioButton(valS);
            // The action command carries the display string, which actionPerformed uses to find
            // the value again.
            btn.setActionCommand(valS);
            btn.addActionListener(this);
            group.add(btn);
            buttonPanel.add(btn);
            if (valS.equals(selectS)) {
                btn.setSelected(true);
            }
        }
        // The superclass casts temp to EditablePolicyTemplate here, so this panel is meant for
        // editable templates.
        addBindingPopupToDisplayComponent(buttonPanel, temp);
        // Registered through a weak reference, so later selection changes re-mark this panel's
        // buttons until it is collected.
        addDisplayComponent(buttonPanel);
        return buttonPanel;
    }
    
    public void actionPerformed(ActionEvent e) {
        String newSelectionS = e.getActionCommand();
        
        //find value with same string
        Iterator it = getPossibleValues().iterator();
        while (it.hasNext()) {
            TemplateComponentValue value = (TemplateComponentValue) it.next();
            String valS = value.getUserFriendlyString();
            if (newSelectionS.equals(valS)) {
                // The value comes from the possible values, so the subset check in
                // setSelectedValues passes; that call also notifies every registered panel.
                List sel = new ArrayList();
                sel.add(value);
                setSelectedValues(sel);
            }
        }        
    }
    
    // Satisfies contract imposed by ReferenceableTemplateComponent superclass
    protected void handleDisplayComponentSelectionChange(Component comp) {
        List selection = getSelectedValues();
        String valS = null;
        if (selection.size() > 0) {
            TemplateComponentValue value = (TemplateComponentValue)
                selection.get(0);
            valS = value.getUserFriendlyString();
        }
        
        JPanel buttonPanel = (JPanel) comp;
        Component[] btns = buttonPanel.getComponents();
        for (int i = 0; i < btns.length; i++) {
            // Assumes every child is a radio button, which holds for panels built by
            // getDisplayComponent.
            JRadioButton btn = (JRadioButton) btns[i];
            // getLabel returns the button text, which is the value's display string; for a
            // selection [v] whose string is "High", only the "High" button is marked.
            btn.setSelected(btn.getLabel().equals(valS));
        }
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }
}
