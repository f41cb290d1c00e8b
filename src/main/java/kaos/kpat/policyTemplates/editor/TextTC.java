/*
 * Holds a plain text string shared by an editor field and display labels. getEditor returns a text
 * field seeded with the current text, whose document listener copies the whole field text back
 * into the component on every insert or removal. Each display call returns a new label built from
 * the text at that moment, so labels made earlier do not follow later edits. Cloning is shallow,
 * which copies the only state, a string.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.PolicyTemplate;

/** Template component holding plain text, edited in a text field and
  displayed as a label.
  */
  
public class TextTC implements TemplateComponent {
    private String text = "";

    TextTC() {}
    public Component getEditor() {
        SyncTextField field = new SyncTextField(10);
        // The listener is attached in the field's constructor, so this insert writes the same
        // string back into text; an empty text fires no event.
        field.setText(text);
        return field;
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the same as the template variant below; the template argument is not used there
     * either.
     */
    public Component getDisplayComponent() {
        return new JLabel(text);
    }

    public Component getDisplayComponent(PolicyTemplate temp) {
        return new JLabel(text);
    }
    private class SyncTextField
            extends JTextField
            implements DocumentListener {
        public SyncTextField(int length) {
            super(length);
            getDocument().addDocumentListener(this);
        }
        
        public void insertUpdate(DocumentEvent e) {
            // The inner field writes the outer component's text directly, so getDisplayComponent
            // sees edits at once.
            text = getDocumentText(e.getDocument());
        }
        
        public void removeUpdate(DocumentEvent e) {
            insertUpdate(e);
        }
        
        public void changedUpdate(DocumentEvent e) {
        }
        
        private String getDocumentText(Document d) {
            try {
                return d.getText(0, d.getLength());
            } catch (BadLocationException e) {
                throw new RuntimeException(
                    "Problem in implementation of getDocumentText.  Debug it.");
            }
        }
    }
}
