/*
 * Builds a vertical panel with one checkbox per possible value and lets any number of them be
 * checked. Values are matched to checkboxes only by their user-friendly string, both when the
 * panel is built and when it is kept in step. Each checkbox reports to this component, which adds
 * or removes the matching value in the selected list. When the selection changes,
 * handleDisplayComponentSelectionChange re-checks the boxes to match it.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * Concrete subclass of {@link TemplateComponent} that displays checkboxes allowing all possible values to be specified
 */
@SuppressWarnings("serial")
public class CheckBoxTC extends ReferenceableTemplateComponent
implements ActionListener {

    @Override
    public String getTypeLabelString() {
	return "Check";
    }

    @Override
    public Component getDisplayComponent(PolicyTemplate temp) {
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	Iterator it = getPossibleValues().iterator();
	while (it.hasNext()) {
	    TemplateComponentValue value = (TemplateComponentValue)
	    it.next();
	    String valS = value.getUserFriendlyString();
	    JCheckBox btn = new JCheckBox(valS);
	    // The label is also the action command, so actionPerformed can find the value again by
	    // string; if two values share a label, the first possible value wins.
	    btn.setActionCommand(valS);
	    btn.addActionListener(this);
	    buttonPanel.add(btn);
	    // Each new box is compared against every selected value, so a box is checked if any
	    // selected value has the same label.
	    Iterator it2 = getSelectedValues().iterator();
	    while (it2.hasNext()) {
		value = (TemplateComponentValue)
		it2.next();
		String selectS = value.getUserFriendlyString();
		if (valS.equals(selectS)) {
		    btn.setSelected(true);
		}
	    }
	}
	// handleDisplayComponentSelectionChange casts its argument to JPanel and every child to
	// JCheckBox, so this panel must hold checkboxes only.
	addBindingPopupToDisplayComponent(buttonPanel, temp);
	addDisplayComponent(buttonPanel);
	return buttonPanel;
    }

    /**
     * this method is invoked whenever one of the checkboxes was
     * selected or unselected.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	JCheckBox btn = (JCheckBox) e.getSource();
	String newSelectionS = e.getActionCommand();
	Iterator it = getPossibleValues().iterator();
	while (it.hasNext()) {
	    TemplateComponentValue value = (TemplateComponentValue)
	    it.next();
	    String valS = value.getUserFriendlyString();
	    if (newSelectionS.equals(valS)) {
		List sel = getSelectedValues();
		// The contains checks stop a value from being added twice or removed when absent.
		if (btn.isSelected() && (! sel.contains(value))) {
		    sel.add(value);
		}
		else if ((! btn.isSelected()) && sel.contains(value)) {
		    sel.remove(value);
		}
		// The list from getSelectedValues is changed in place and then handed back through the
		// setter.
		setSelectedValues(sel);
		break;
	    }
	}
    }

    /**
     * this method is invoked whenever the user selected values have changed.
     * It updates the checkboxes that are shown so they will correspond to the new selection
     */
    @Override
    protected void handleDisplayComponentSelectionChange(Component comp) {
	List selection = getSelectedValues();
	JPanel buttonPanel = (JPanel) comp;
	Component[] btns = buttonPanel.getComponents();
	for (int i=0; i < btns.length; i++) {
	    JCheckBox btn = (JCheckBox) btns[i];
	    // Unchecking first means a value dropped from the selection leaves its box cleared.
	    btn.setSelected(false);
	    Iterator it = selection.iterator();
	    while (it.hasNext()) {
		TemplateComponentValue value = (TemplateComponentValue) it.next();
		String valS = value.getUserFriendlyString();
		if (btn.getText().equals(valS)) {
		    btn.setSelected(true);
		    break;
		}
	    }
	}
	buttonPanel.revalidate();
	buttonPanel.repaint();
    }
}
