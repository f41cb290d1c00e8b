/*
 * Shows a modal dialog with a user-name field and a password field in a two-column grid, with OK
 * and Cancel buttons below. OK copies the typed text into the two string fields and closes the
 * dialog. Cancel closes it without copying, so the getters still return the empty strings set at
 * construction. Because the dialog is modal, a caller's setVisible(true) blocks until either
 * button disposes it; the caller can then read getUsername and getPassword.
 */
package kaos.tools.ontologyManagement;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the user name and password of a web site that wants authentication
 * while ontologies are gathered. After OK the values typed are returned; after Cancel both are
 * empty.
 */
public class AuthenticationDialog extends JDialog
    {
    private JTextField _usernameField = new JTextField(15);
    private JPasswordField _passwordField = new JPasswordField(15);
    /**
     * Both start empty, so after Cancel, or after the window is closed, the getters return empty
     * strings and never null.
     */
    private String _username = "";
    private String _password = "";

    public AuthenticationDialog()
        {
        setModal(true);
        setTitle("Authentication Required");

        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        // Column 0 holds the labels, anchored right so each sits next to its field. The same
        // constraints object is reused, so every setting carries over to the next add unless it is
        // changed.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        fieldsPanel.add(new JLabel("User Name:"), gbc);
        gbc.gridy = 1;
        fieldsPanel.add(new JLabel("Password:"), gbc);
        // Column 1 holds the fields. Weight 1.0 and HORIZONTAL fill let them take any extra width
        // when the dialog grows, while the labels keep their size.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        fieldsPanel.add(_usernameField, gbc);
        gbc.gridy = 1;
        fieldsPanel.add(_passwordField, gbc);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                _username = _usernameField.getText();
                // The password field hands back a char array, which is turned into a String here
                // so getPassword can return a plain value.
                _password = new String(_passwordField.getPassword());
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
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fieldsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter in either field acts as OK.
        getRootPane().setDefaultButton(okButton);
        // pack sizes the dialog to its components before setLocationRelativeTo(null) centres it on
        // the screen; centring first would use the unpacked size.
        pack();
        setLocationRelativeTo(null);
        }

    public String getUsername()
        {
        return _username;
        }

    public String getPassword()
        {
        return _password;
        }
    }
