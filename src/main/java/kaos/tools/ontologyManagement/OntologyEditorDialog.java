/*
 * Shows a modal dialog titled with the ontology URL, holding the given text in a scrollable area
 * with a preferred size of 700 by 500. Save wraps the area's current text in a new StringBuffer,
 * passes it to the tool's updateOntologyHashtable under the same URL, and closes the dialog.
 * Cancel only closes it, so any edits are dropped.
 */
package kaos.tools.ontologyManagement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for editing the text of one ontology of the snapshot. Save puts the edited text back
 * into the tool's snapshot under the ontology's URL; Cancel leaves the snapshot unchanged.
 */
public class OntologyEditorDialog extends JDialog
    {
    private JTextArea _textArea;

    public OntologyEditorDialog(StringBuffer text, final String url, final OntologyManagementTool tool)
        {
        setModal(true);
        setTitle(url);

        // The area gets the buffer's contents as a String, so typing never changes the caller's
        // StringBuffer; only Save hands the text back.
        _textArea = new JTextArea(text.toString());
        // With the caret at position 0 the scroll pane shows the top of the text when the dialog
        // opens.
        _textArea.setCaretPosition(0);
        JScrollPane textScrollPane = new JScrollPane(_textArea);
        textScrollPane.setPreferredSize(new Dimension(700, 500));

        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // url and tool are final parameters so this anonymous listener can use them after
                // the constructor returns.
                tool.updateOntologyHashtable(url, new StringBuffer(_textArea.getText()));
                dispose();
                }
            });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                dispose();
                }
            });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(textScrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        }
    }
