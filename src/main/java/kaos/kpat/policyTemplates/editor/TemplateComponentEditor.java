/*
 * Builds a panel for editing a referenceable component, with its type and an editable label at the
 * top and a list of values below. The list shows every value allowed by all the component's
 * bindings together, each marked as included (green, "+") or excluded (red, "-"). Typing in the
 * field writes the whole text back as the component's label on each insert or removal. Clicking a
 * row swaps that value in or out of the component's filter. The list model listens for binding
 * changes and re-reads the value list whenever a binding is added, changed or removed.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public class TemplateComponentEditor
        extends JPanel
        implements DocumentListener {

    /**
     * Preferred width and height in pixels, shared by all editors.
     */
    private static int width = 100;

    private static int height = 100;

    private ReferenceableTemplateComponent _refTempComp;

    private JTextField _labelFld;

    private JList _valuesList;

    /**
     * JList renders strings beginning with "<html>" as HTML, which gives the rows their colour,
     * bold text and prefix.
     */
    private static final String INCLUDE_WRAP_START =
        "<html><a color=\"#008000\">&nbsp;&nbsp;&nbsp;<b>+ ";

    private static final String INCLUDE_WRAP_END = "</b></a></html>";

    private static final String EXCLUDE_WRAP_START =
        "<html><a color=\"#800000\">- ";

    private static final String EXCLUDE_WRAP_END = "</a></html>";

    /**
     * Starts the field with the component's current label.
     */
    public TemplateComponentEditor(ReferenceableTemplateComponent rtc) {
        this(rtc, rtc.getLabel());
    }

    public TemplateComponentEditor(
        ReferenceableTemplateComponent rtc,
        String initialLabel
    ) {
        _refTempComp = rtc;
        setLayout(new BorderLayout());

        JLabel typeLabel = new JLabel(rtc.getTypeLabelString() + ": ");

        _labelFld = new JTextField(10);
        // Set before the document listener is attached, so this first text does not call setLabel.
        _labelFld.setText(initialLabel); //trigger-sensitive

        //set up document listener for label field
        _labelFld.getDocument().addDocumentListener(this);

        JPanel title = new JPanel(new BorderLayout());
        title.setBorder(new EmptyBorder(0, 0, 2, 0));
        title.add(typeLabel, BorderLayout.WEST);
        title.add(_labelFld);
        add(title, BorderLayout.NORTH);

        //add value/filter manipulation list
        final ValueInclusionExclusionModel model = new
            ValueInclusionExclusionModel();
        _valuesList = new JList(model);
        _valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _valuesList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns -1 when the list is empty, which switchItem ignores; a
                // click below the last row maps to the nearest row.
                int index = _valuesList.locationToIndex(e.getPoint());
                model.switchItem(index);
            }
        });
        JScrollPane valuesSP = new JScrollPane(_valuesList);

        add(valuesSP, BorderLayout.CENTER);

        setPreferredSize(new Dimension(width, height));

        _labelFld.requestFocus();
    }

    public void insertUpdate(DocumentEvent e) {
        Document d = e.getDocument();
        String text = getDocumentText(d);
        // Each edit stores the whole current text as the label, so the label always matches the
        // field.
        _refTempComp.setLabel(text);
    }

    private String getDocumentText(Document d) {
        try {
            return d.getText(0, d.getLength());
        } catch (BadLocationException e) {
            // The range 0 to getLength lies within the document, so this is not expected to be
            // reached.
            throw new RuntimeException(
                "Problem in implementation of getDocumentText.  Debug it.");
        }
    }

    public void removeUpdate(DocumentEvent e) {
        // Removals take the same path as inserts because both just re-read the whole text.
        insertUpdate(e);
    }

    /**
     * Attribute changes leave the text unchanged, so nothing is done.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /** Model that remembers list of possible values, last selected index, and
      filter, which gives selection list. */
    private class ValueInclusionExclusionModel
            extends AbstractListModel
            implements RTCBindingListener {
        /**
         * Snapshot of the intersection of the bindings' values, ignoring the filter; replaced only
         * in genericFire.
         */
        private List _cachedValues = _refTempComp.getPossibleValuesIgnoringFilter();
        /**
         * Starts at 0, so the first click on row 0 also repaints the whole list.
         */
        private int lastSelected;

        public ValueInclusionExclusionModel() {
            _refTempComp.addBindingListener(this);
        }

        public Object getElementAt(int index) {
            TemplateComponentValue value = (TemplateComponentValue)
                _cachedValues.get(index);
            String valueS = value.getUserFriendlyString();
            boolean filterContains =
                _refTempComp.getFilterdValues().contains(value);
            // Included means filter membership differs from the inclusive flag: an inclusive
            // component shows a filtered value as excluded, while a non-inclusive one shows it as
            // included, matching how getPossibleValues treats the filter.
            return wrap(
                valueS, filterContains != _refTempComp.isInclusive());
        }

        private String wrap(String s, boolean include) {
            if (include) {
                return INCLUDE_WRAP_START + s + INCLUDE_WRAP_END;
            } else {
                return EXCLUDE_WRAP_START + s + EXCLUDE_WRAP_END;
            }
        }

        public int getSize() {
            return _cachedValues.size();
        }

        /** Switches the inclusion/exclusion of the item at index.
          Repaints the list when the same index is switched again.
          @param index index of a {@link TemplateComponentValue} in the list */
        public void switchItem(int index) {
            if (index < 0) return;
            TemplateComponentValue value = (TemplateComponentValue)
                _cachedValues.get(index);

            // Toggles membership directly, without the binding check done by haveFilterInclude and
            // haveFilterExclude.
            _refTempComp.haveFilterSwap(value);
            // The model fires a change event for the swapped row so the list refreshes its marking.
            fireContentsChanged(this, index, index);
            // A second click on the same row repaints the whole list as well as firing the row
            // change.
            if (lastSelected == index) {
                _valuesList.repaint();
            }
            lastSelected = index;
        }

        public void bindingAdded(TemplateComponentBinding binding) {
            genericFire();
        }

        public void bindingChanged(TemplateComponentBinding binding) {
            genericFire();
        }

        public void bindingRemoved(TemplateComponentBinding binding) {
            genericFire();
        }

        private void genericFire() {
            _cachedValues = _refTempComp.getPossibleValuesIgnoringFilter();
            // Fired after replacing the cache, so the list re-reads its size and every row.
            fireContentsChanged(this, 0, _cachedValues.size());
        }
    }
}
