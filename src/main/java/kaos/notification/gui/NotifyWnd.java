/*
 * Swing window for the notification agent that shows two read-only tables and a status line,
 * stacked vertically. The constructor builds the sent-notification table, then the policy table,
 * then the status label, and packs and shows the frame, so the add and set methods work only after
 * construction. addSentNotification stamps each row with the current date and time from
 * getCurrentDate and getCurrentTime. addPolicy adds single-cell rows. main fills the window with
 * sample rows to show its layout.
 */
package kaos.notification.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class NotifyWnd extends JFrame {
    /**
     * Both tables are backed by DefaultTableModel instances that the add methods append to
     * directly.
     */
    private JTable _messageTable = null;
    private DefaultTableModel _msgTableModel = null;

    private JTable _policyTable = null;
    private DefaultTableModel _policyTableModel = null;

    /**
     * Starts with no text, so the status line stays blank until setStatus is first called.
     */
    private JLabel _statusLabel = null;

    public static void main(String[] args) {
        NotifyWnd window = new NotifyWnd();

        // Seven identical rows, enough to fill the scroll pane.
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");
        window.addSentNotification("Email", "Sample_User", "KAoS:TestMonitorAgent's CommunicationAction Completed");

        window.addPolicy("policy description");

        window.setStatus("Test status");
    }

    public NotifyWnd() {
        super();

        // Closing the window exits the whole JVM, not just this frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("KAoS Notification Agent");
        setFont(new Font("Dialog", Font.BOLD, 12));

        JPanel msgPanel = new JPanel();
        msgPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        getContentPane().add(msgPanel);

        // Y_AXIS places the children top to bottom in the order they are added, which the three
        // calls below set.
        BoxLayout layoutMgr = new BoxLayout(msgPanel, BoxLayout.Y_AXIS);
        msgPanel.setLayout(layoutMgr);

        createMessageArea(msgPanel);
        createPolicyArea(msgPanel);

        // Create a area for status information
        _statusLabel = new JLabel();

        msgPanel.add(_statusLabel);

        // pack sizes the frame from its components' preferred sizes before it is shown.
        pack();
        setVisible(true);
    }

    private void createMessageArea(JPanel msgPanel) {
        JLabel messageLabel = new JLabel("Sent Notifications");
        msgPanel.add(messageLabel);

        _messageTable = new JTable();
        _msgTableModel = new DefaultTableModel();

        // The anonymous subclass returns false for every cell, so users can select rows but never
        // edit them.
        _messageTable = new JTable(_msgTableModel) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        _messageTable.setCellSelectionEnabled(false);
        _messageTable.setShowGrid(false);
        _messageTable.setBackground(Color.white);
        _messageTable.setIntercellSpacing(new Dimension(0, 0));

        _messageTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _messageTable.setRowSelectionAllowed(true);

        // Each TableColumn takes a model index and a preferred width; indexes 0 to 4 match the
        // order of the headers set below and of the values addSentNotification writes.
        TableColumn column = new TableColumn(0, 60);
        _messageTable.addColumn(column);

        column = new TableColumn(1, 60);
        _messageTable.addColumn(column);

        column = new TableColumn(2, 60);
        _messageTable.addColumn(column);

        column = new TableColumn(3, 180);
        _messageTable.addColumn(column);

        column = new TableColumn(4, 300);
        _messageTable.addColumn(column);

        // The model gets its five columns and their names; every row added later must supply its
        // values in this same order.
        _msgTableModel.setColumnCount(5);
        String[] headers = {"Date", "Time", "Mode", "Recipient", "Subject"};
        _msgTableModel.setColumnIdentifiers(headers);

        // Add table into a scrollable pane
        JScrollPane msgScrollPane = new JScrollPane(_messageTable);
        msgScrollPane.setBackground(Color.white);

        msgScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        msgScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        msgPanel.add(msgScrollPane);
    }

    /**
     * The table of policies in force, filled by addPolicy.
     */
    private void createPolicyArea(JPanel msgPanel) {
        JLabel messageLabel = new JLabel("Policies in force");
        msgPanel.add(messageLabel);

        _policyTable = new JTable();
        _policyTableModel = new DefaultTableModel();

        _policyTable = new JTable(_policyTableModel) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        _policyTable.setCellSelectionEnabled(false);
        _policyTable.setShowGrid(false);
        _policyTable.setBackground(Color.white);
        _policyTable.setIntercellSpacing(new Dimension(0, 0));

        _policyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _policyTable.setRowSelectionAllowed(true);
        // Tall rows leave room for long policy descriptions.
        _policyTable.setRowHeight(100);

        TableColumn column = new TableColumn(0, 60);
        _policyTable.addColumn(column);


        _policyTableModel.setColumnCount(1);
        String[] headers = {"Description"};
        _policyTableModel.setColumnIdentifiers(headers);

        // Add table into a scrollable pane
        JScrollPane msgScrollPane = new JScrollPane(_policyTable);
        msgScrollPane.setBackground(Color.white);

        msgScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        msgScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        msgPanel.add(msgScrollPane);
    }

    /*
     * Return date string in format M/D/YYYY (e.g. 7/15/2002 for
     * July 15, 2002).
     */
    public String getCurrentDate() {
        // Get date from system clock
        Calendar curCal = Calendar.getInstance();

        // Calendar.MONTH counts from 0, hence the + 1; day and month are not zero-padded.
        String curDateStr = (curCal.get(Calendar.MONTH) + 1) + "/" + curCal.get(Calendar.DATE) + "/" + curCal.get(Calendar.YEAR);

        return curDateStr;
    }

    /*
     * Return time string in format H:MM:SS.
     */
    public String getCurrentTime() {
        // Get the time
        Calendar curCal = Calendar.getInstance();

        // Convert minute to a string
        String minuteStr = Integer.toString(curCal.get(Calendar.MINUTE));

        // Check minute string for leading 0
        if (minuteStr.length() < 2) {
            // Pads single digits, so minute 5 becomes "05"; seconds get the same treatment below.
            minuteStr = "0" + minuteStr;
        }

        // Convert second to a string
        String secondStr = Integer.toString(curCal.get(Calendar.SECOND));

        // Check second string for leading 0
        if (secondStr.length() < 2) {
            secondStr = "0" + secondStr;
        }


        // HOUR_OF_DAY gives a 24-hour clock and is not padded, so 09:05:07 yields "9:05:07" and
        // 21:05:07 yields "21:05:07".
        String curTimeStr = curCal.get(Calendar.HOUR_OF_DAY) + ":"
                + minuteStr + ":" + secondStr;


        return curTimeStr;
    }

    public void setStatus(String status) {
        _statusLabel.setText("Status: " + status);
    }

    public void addSentNotification(String mode, String recipient, String subject) {
        // Values are added in header order: date, time, mode, recipient, subject. Every call adds
        // a new row, even when the content repeats.
        Vector _msgVector = new Vector(5);

        _msgVector.addElement(getCurrentDate());
        _msgVector.addElement(getCurrentTime());
        _msgVector.addElement(mode);
        _msgVector.addElement(recipient);
        _msgVector.addElement(subject);

        // Adding the row to the model is what makes it appear, because the table redraws from the
        // model's change events.
        _msgTableModel.addRow(_msgVector);

        _messageTable.invalidate();
    }

    public void addPolicy(String desc) {
        Vector _msgVector = new Vector(1);


        _msgVector.addElement(desc);

        // Each description becomes one row in the single Description column.
        _policyTableModel.addRow(_msgVector);

        _policyTable.invalidate();
    }
}
