/*
 * Connects a referenceable template component to a Swing ListPanel. Possible and selected values
 * go to the panel as the strings from getUserFriendlyString. Changes to the panel's list model
 * come back through contentsChanged, which matches those strings against the possible values and
 * stores the matches as the new selection. Values that share one string can't be told apart, so
 * both are selected whenever that string is in the model.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public class ListPanelTC extends ReferenceableTemplateComponent implements ListDataListener {

    public ListPanelTC() {
        _inclusive = true;
    }

    public String getTypeLabelString() {
        return "List";
    }

    public Component getDisplayComponent(PolicyTemplate temp) {
        List possibleValueStrings = new ArrayList();
        for (Iterator it = getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue value = (TemplateComponentValue)it.next();
            possibleValueStrings.add(value.getUserFriendlyString());
        }

        ListPanel listPanel = new ListPanel();
        listPanel.setPossibleValues(possibleValueStrings);
        listPanel.addListDataListener(this);
        setSelectedValues(listPanel);

        // The binding popup goes on the panel's inner list, while the whole panel is registered
        // and returned.
        addBindingPopupToDisplayComponent(listPanel._list, temp);
        addDisplayComponent(listPanel);
        return listPanel;
    }

    /**
     * Refreshes one panel from the stored selection; the cast assumes each display component is a
     * ListPanel.
     */
    protected void handleDisplayComponentSelectionChange(Component comp) {
        setSelectedValues((ListPanel)comp);
    }

    private void setSelectedValues(ListPanel listPanel) {
        List values = new ArrayList();
        for (Iterator it = getSelectedValues().iterator(); it.hasNext();) {
            TemplateComponentValue value = (TemplateComponentValue)it.next();
            String valueString = value.getUserFriendlyString();
            values.add(valueString);
        }
        List possibleValues = new ArrayList();
        for (Iterator it = getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue value = (TemplateComponentValue)it.next();
            String valueString = value.getUserFriendlyString();
            possibleValues.add(valueString);
        }

        // Both lists are strings, and possibleValues keeps the component's possible-value order.
        listPanel.setSelectedValues(values, possibleValues);
    }

    // Maps the strings now in the list model back to the matching possible values.
    public void contentsChanged(ListDataEvent e) {
        List values = new ArrayList();
        ListModel model = (ListModel)e.getSource();
        // Walks possible values, not the model, so the selection keeps possible-value order and
        // drops unknown strings: possible A,B,C with model C,A,X gives A,C.
        for (Iterator it = getPossibleValues().iterator(); it.hasNext();) {
            TemplateComponentValue value = (TemplateComponentValue)it.next();
            String valueString = value.getUserFriendlyString();
            if (contains(model, valueString))
                values.add(value);
        }

        setSelectedValues(values);
    }

    /**
     * Rebuilds the whole selection instead of reading the event's interval.
     */
    public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
    }

    public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
    }

    /**
     * Linear equals scan against val, so contentsChanged costs possible values times model size;
     * val must be non-null.
     */
    private static boolean contains(ListModel ls, Object val) {
        for (int i = 0; i < ls.getSize(); i++)
            if (val.equals(ls.getElementAt(i)))
                return true;
        return false;
    }
}
