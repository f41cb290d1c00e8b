/*
 * Builds a modal error dialog showing the caller's heading, the exception's class name and
 * message, and its full stack trace in a read-only scrolling area, with an OK button at the
 * bottom. showDialog blocks until the dialog is disposed, then returns the result field. Only the
 * OK listener sets that field to 1, so closing the window any other way leaves 0.
 */
package kaos.kpat.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that reports an exception: the heading given by the caller, the exception's
 * message and its stack trace.
 */
public class ErrorDialog extends JDialog {
    private int _result = 0;

    public ErrorDialog(String heading, Exception xcp) {
	// With no owner frame and modal set to true, setVisible in showDialog does not return until
	// dispose runs.
	super((java.awt.Frame)null, heading, true);
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	JPanel messagePanel = new JPanel(new BorderLayout(5, 5));
	messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
	messagePanel.add(new JLabel(heading), BorderLayout.NORTH);
	// A null message prints as the text "null" after the colon, by string concatenation.
	messagePanel.add(new JLabel(xcp.getClass().getName() + ": " + xcp.getMessage()), BorderLayout.CENTER);

	StringWriter trace = new StringWriter();
	xcp.printStackTrace(new PrintWriter(trace));
	JTextArea traceArea = new JTextArea(trace.toString());
	traceArea.setEditable(false);
	// Puts the caret, and so the scrolled view, at the start of the trace, where the exception is
	// named.
	traceArea.setCaretPosition(0);
	JScrollPane traceScrollPane = new JScrollPane(traceArea);
	traceScrollPane.setPreferredSize(new Dimension(600, 250));
	traceScrollPane.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createEmptyBorder(0, 10, 0, 10),
	    BorderFactory.createTitledBorder("Stack trace")));

	JButton okBtn = new JButton("OK");
	okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The result is set before dispose, so showDialog reads 1 once setVisible returns.
		    _result = 1;
		    dispose();
		}
	    });
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(okBtn);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(messagePanel, BorderLayout.NORTH);
	getContentPane().add(traceScrollPane, BorderLayout.CENTER);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	// As the default button, OK is also triggered by Enter, which sets the result to 1.
	getRootPane().setDefaultButton(okBtn);
	pack();
	setLocationRelativeTo(null);
    }

    /**
     * Shows the dialog and waits until it is closed; returns 1 when closed with OK, 0 otherwise.
     */
    public int showDialog() {
	setVisible(true);
	return _result;
    }
}
