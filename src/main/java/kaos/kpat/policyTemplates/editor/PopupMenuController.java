package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** Controller for a popup menu on a component: a popup trigger (right click)
  shows the menu items, whose action commands are their labels and go to the
  given listener; a double click performs the first item.
  */

public class PopupMenuController extends MouseAdapter {
    private ActionListener _listener;
    private JPopupMenu _popup;

    public PopupMenuController(Component target, ActionListener listener, String[] items) {
        _listener = listener;
        // Items are built before the listener is registered, so a mouse event never finds the
        // popup null.
        setMenuItems(items);
        target.addMouseListener(this);
    }

    /** Replaces the items of the menu. */
    public void setMenuItems(String[] items) {
        // A new popup replaces the old one, dropping earlier items; every item reports to the
        // listener given at construction.
        _popup = new JPopupMenu();
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = new JMenuItem(items[i]);
            // The listener tells items apart by action command, which is the label.
            item.setActionCommand(items[i]);
            item.addActionListener(_listener);
            _popup.add(item);
        }
    }

    /**
     * Press, release and click are all checked because platforms differ in which of them reports
     * the popup trigger.
     */
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseClicked(MouseEvent e) {
        // A double click that is not a popup trigger performs the first item through doClick(100),
        // as if chosen; an empty menu ignores it.
        if (e.isPopupTrigger()) {
            maybeShowPopup(e);
        } else if (e.getClickCount() == 2 && _popup.getComponentCount() > 0) {
            ((JMenuItem) _popup.getComponent(0)).doClick(100);
        }
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            _popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
