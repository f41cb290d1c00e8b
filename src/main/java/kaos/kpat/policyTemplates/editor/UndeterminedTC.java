package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kaos.kpat.policyTemplates.PolicyTemplate;

/** Placeholder for a template component whose kind has not been chosen yet.
  Its editor offers the kinds; choosing one replaces this component in the
  enclosing composition panel by a new component of that kind.
  */

public class UndeterminedTC implements TemplateComponent {
    private static final String SELECT = "Select...";
    /**
     * These labels must match those tested in createTC; "Select..." comes first so the box starts
     * on it, and choosing it creates nothing.
     */
    private static final String[] KINDS = new String[]{SELECT, "Text", "Check", "Combo", "Radio", "List"};

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Component getEditor() {
        // Final so that the listener can reach this panel and its parent when a kind is chosen.
        final JPanel editor = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        final JComboBox kindBox = new JComboBox(KINDS);
        kindBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Null for "Select...", so picking it swaps nothing.
                TemplateComponent newTC = createTC((String) kindBox.getSelectedItem());
                // The editor sits directly in the composition panel, which swaps it for the
                // editor of the chosen kind.
                if (newTC != null && editor.getParent() instanceof PolicyTemplateEditor.TemplateCompositionPanel) {
                    ((PolicyTemplateEditor.TemplateCompositionPanel) editor.getParent()).swapTC(editor, newTC);
                }
            }
        });
        editor.add(new JLabel("New:"));
        editor.add(kindBox);
        return editor;
    }

    /** An undetermined component shows nothing to the user of the template. */
    public Component getDisplayComponent(PolicyTemplate temp) {
        return new JLabel();
    }

    private static TemplateComponent createTC(String kind) {
        if ("Text".equals(kind)) return new TextTC();
        if ("Check".equals(kind)) return new CheckBoxTC();
        if ("Combo".equals(kind)) return new ComboBoxTC();
        if ("Radio".equals(kind)) return new RadioButtonTC();
        if ("List".equals(kind)) return new ListPanelTC();
        // Any label not listed above gives null.
        return null;
    }
}
