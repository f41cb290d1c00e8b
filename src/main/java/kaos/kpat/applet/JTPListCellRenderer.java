package kaos.kpat.applet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows ontology names (URIs) by their short name, the part after the last '#', with the full
 * name as tooltip. A JLabel entry (a placeholder such as "Select...") is shown by its text.
 */
public class JTPListCellRenderer extends DefaultListCellRenderer {

    /**
     * One component is reused for every row, so each branch sets the tooltip again; otherwise an
     * earlier row's tooltip would stay.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	if (value instanceof JLabel) {
	    super.getListCellRendererComponent(list, ((JLabel)value).getText(), index, isSelected, cellHasFocus);
	    setToolTipText(null);
	} else if (value instanceof String) {
	    super.getListCellRendererComponent(list, getShortName((String)value), index, isSelected, cellHasFocus);
	    setToolTipText((String)value);
	} else {
	    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    setToolTipText(null);
	}
	return this;
    }

    /**
     * The part of the name after its last '#'; a name without '#' (or ending in it) is returned
     * whole, and null stays null.
     */
    public static String getShortName(String name) {
	if (name == null) {
	    return null;
	}
	// For example "onto#Agent" gives "Agent", while "onto#" is returned unchanged rather than as
	// an empty string.
	int hash = name.lastIndexOf('#');
	if (hash < 0 || hash == name.length() - 1) {
	    return name;
	}
	return name.substring(hash + 1);
    }
}
