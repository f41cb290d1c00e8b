package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/** 
 * Concrete subclass of {@link TemplateComponent} that displays combo boxes allowing a single value
 * to be specified
 */
@SuppressWarnings("serial")
public class ComboBoxTC
extends ReferenceableTemplateComponent
implements ActionListener {

    @Override
    public String getTypeLabelString() {
	return "Combo";
    }

    public ComboBoxTC() {
	// _inclusive is set to true for every combo box this constructor builds.
	_inclusive = true;
    }

    private static String SELECT = "Select...";

    @Override
    public Component getDisplayComponent(PolicyTemplate temp) {
	// Slot zero is reserved for the placeholder, so the array has one more entry than there are
	// possible values.
	String[] valSs = new String[getPossibleValues().size() + 1];
	valSs[0] = SELECT;
	int i = 1;
	Iterator it = getPossibleValues().iterator();
	while (it.hasNext()) {
	    TemplateComponentValue value = (TemplateComponentValue)
	    it.next();
	    valSs[i] = value.getUserFriendlyString();
	    i++;
	}
	JComboBox box = new JComboBox(valSs);
	box.addActionListener(this);
	// Selecting after addActionListener means this call fires actionPerformed; picking the same
	// value again leaves the selection unchanged.
	setComboBoxSelection(box);
	addBindingPopupToDisplayComponent(box, temp);
	addDisplayComponent(box);
	return box;
    }

    /**
     * this method is invoked whenever the combo box selection has changed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	JComboBox box = (JComboBox) e.getSource();
	String newSelectionS = (String) box.getSelectedItem();
	Iterator it = getPossibleValues().iterator();
	while (it.hasNext()) {
	    TemplateComponentValue value = (TemplateComponentValue)
	    it.next();
	    String valS = value.getUserFriendlyString();
	    // Picking the placeholder matches no possible value, so the earlier selection is kept
	    // rather than cleared.
	    if (newSelectionS.equals(valS)) {
		// A new single-item list replaces the selection, since a combo box holds only one value.
		List sel = new ArrayList();
		sel.add(value);
		setSelectedValues(sel);
		break;
	    }
	}
    }

    /**
     * this method is invoked when the user selected values have changed.
     * It sets the combo box selection so the combo box will show the new selected value
     */
    @Override
    protected void handleDisplayComponentSelectionChange(Component comp) {
	setComboBoxSelection((JComboBox) comp);
    }
    
    private void setComboBoxSelection(JComboBox box) {
	// Only the first selected value is shown; if its text is not among the items the box keeps its
	// current index.
	if (getSelectedValues().size() > 0) {
	    TemplateComponentValue value = (TemplateComponentValue) getSelectedValues().get(0);
	    String valS = value.getUserFriendlyString();
	    for (int i=0; i<box.getItemCount(); i++) {
		box.getItemAt(i);
		if (valS.equals(box.getItemAt(i))) {
		    box.setSelectedIndex(i);
		    break;
		}
	    }
	}
	else {
	    // An empty selection shows the placeholder at index 0.
	    box.setSelectedIndex(0);
	}
	box.revalidate();
	box.repaint();
    }

}
