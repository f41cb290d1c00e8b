/*
 * Attaches itself as a mouse listener to the given component and, on each popup trigger, rebuilds
 * a menu with one item per entry in the reference list, labelled with that reference's label.
 * Choosing an item finds the item's position among the popup's children and takes the reference at
 * the same index in the list. It then adds to that reference a new binding built from the template
 * and the component's current possible values. The list is kept without copying, so references
 * added to it later appear the next time the menu is built.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;

/** Controller for the popup menu for binding a TemplateComponentReference
  to a ReferenceableTemplateComponent.  Adds the menu to the object specified
  so that mouse events pop up the menu. */
  
public class PopupBindingMenuController extends MouseAdapter implements ActionListener {
    private EditablePolicyTemplate _template;
    private ReferenceableTemplateComponent _rtc;
    /**
     * Item positions in the popup map one-to-one onto indices of this list, so the list must not
     * change between building the menu and handling a click.
     */
    private List _refs;
  
    /**
     * Replaced on every popup trigger; actionPerformed reads its children to map a clicked item
     * back to a list index.
     */
    private JPopupMenu _popup;

    PopupBindingMenuController(Component component,
        ReferenceableTemplateComponent rtc,
        List templateComponentReferences, 
        EditablePolicyTemplate template
    ) {
        component.addMouseListener(this);
        _template = template;
        _rtc = rtc;
        _refs = templateComponentReferences;
    }
    
    /**
     * Both press and release are checked because isPopupTrigger is true on press on some platforms
     * and on release on others.
     */
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            createPopup();
            // With an empty reference list no menu is shown.
            if (_popup.getComponentCount() == 0) return;
            _popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    private void createPopup() {
        _popup = new JPopupMenu();

        Iterator it = _refs.iterator();
        while (it.hasNext()) {
            TemplateComponentReference ref =
                (TemplateComponentReference) it.next();
            JMenuItem item = new JMenuItem(ref.getLabel());
            item.addActionListener(this);
            _popup.add(item);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            Component source = (Component) e.getSource();
            //find index of source menu item
            Component[] components = _popup.getComponents();
            int i;
            // Identity search; items were added in list order, so the index found is the position
            // of the chosen reference in _refs.
            for (i = 0; i < components.length; i++) {
                if (source == components[i]) break;
            }

            TemplateComponentReference ref =
                (TemplateComponentReference) _refs.get(i);
            // For a ReferenceableTemplateComponent, addBinding rolls the binding back and throws
            // IntersectionEmptyXcp when its values share none with those of the existing bindings.
            ref.addBinding(
                new TemplateComponentBinding(_template, _rtc.getPossibleValues())
            );
        } catch (IntersectionEmptyXcp ex) {
            throw new RuntimeException("Unimplemented Handler");
        }
    }
}
