/*
 * Builds a non-modal Swing dialog for a two-step choice. First the user picks guard domains from
 * the names the agent directory proxy returns and enters a guard name. Then the user picks agent
 * domains from that chosen subset and enters agent names. The display button stores the guard
 * selection, copies it into the second list and calls the driver's displayPressed. The OK button
 * stores the agent selection and calls okayPressed, and the driver reads the stored values back
 * through the getters. init must run before the dialog is shown, because it stores the driver and
 * builds every component.
 */
package kaos.policy.enforcement.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;


/** Test dialog for choosing the domains and names of a guard and its agents.
*/
public class AgentDialog extends JDialog
{
  /**
   * Constructor
   */
  public AgentDialog( KAoSAgentDirectoryServiceProxy proxy )
  {
    // A null owner frame leaves the dialog ownerless; no component exists until init calls
    // createGui.
    super((Frame)null);
    _proxy = proxy;
    System.out.println( "\n AgentDialog. initialized proxy: " + _proxy );
  }

  /**
   * Initialize dialog components.
   *
   * @return false if the domain names could not be obtained
   */
  protected boolean createGui( )
  {
    setResizable(true);
 
    setTitle("Agent Dialog");
 
    getContentPane().setLayout(new GridBagLayout());
    
    
    setSize(400,650);

    setFont(new Font("Dialog", Font.BOLD, 12));
    // The dialog is built hidden; Driver makes it visible only after createGui reports success.
    setVisible(false);
 
    // Positioning happens before any child is added, so the preferred size it uses reflects an
    // empty content pane.
    setDlgLocation(this);
 
    setModal(false);
 
    // The content pane is one column of four rows: guard-domain panel (row 0), display button (row
    // 1), agent-domain panel (row 2) and OK/Clear/Close (row 3); the list rows weigh 0.4 against
    // 0.1 for the button rows, so extra height goes mostly to the lists.
    GridBagConstraints gbc = new GridBagConstraints();
    JPanel upPanel = new JPanel(new GridBagLayout());
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.4;
    gbc.weighty = 0.4;
    
    getContentPane().add(upPanel, gbc);
    
    JPanel buttonsPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.1;
    gbc.weighty = 0.1;
    
    getContentPane().add(buttonsPanel, gbc);
    
    gbc = new GridBagConstraints();
    JPanel upPanel2 = new JPanel(new GridBagLayout());
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.4;
    gbc.weighty = 0.4;
    
    getContentPane().add(upPanel2, gbc);
    
    JPanel buttonsPanel2 = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.1;
    gbc.weighty = 0.1;
    
    getContentPane().add(buttonsPanel2, gbc);
    
    
    
    gbc = new GridBagConstraints();
    
    JLabel domainLabel = new JLabel("List of Registered Domains:");
    domainLabel.setForeground(Color.black);
 
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.25;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(13, 13, 5, 13);
    
    upPanel.add(domainLabel, gbc);
    
    try
    {
       // Any exception from the proxy is only printed, which leaves _vectorOfDomains null so the
       // check below stops the build.
       _vectorOfDomains = _proxy.getDomainNames( );
    }
    catch( Exception xcp )
    {
       xcp.printStackTrace( );
    }    
 
    if( _vectorOfDomains == null )
    {
      System.out.println("\n     ***     Unable to obtain domain names!!  Exiting.");
      // Returning false leaves the dialog partly built; Driver exits the JVM in this case.
      return false;   
    }
 
    System.out.println( "Vector: " + _vectorOfDomains );
 
    // The list shows the directory's domain names as fetched at build time; multiple selection
    // lets one guard span several domains.
    _domainsList = new JList<Object>(_vectorOfDomains);
    gbc = new GridBagConstraints();
    _domainsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JScrollPane defaultScrollPane = new JScrollPane(_domainsList);
    
    
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.2;
    gbc.weighty = 0.2;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(13, 13, 13, 13);
    
    upPanel.add(defaultScrollPane, gbc);
    
    
    JLabel guardLabel = new JLabel("Guard Name:");
    gbc = new GridBagConstraints();
    guardLabel.setForeground(Color.black);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(13, 13, 5, 5);
    
    upPanel.add(guardLabel, gbc);
    
    _guardNameTF = new JTextField();
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.2;
    // ipady makes the field at least 10 pixels taller than its minimum height.
    gbc.ipady = 10;
    gbc.insets = new Insets(13, 5, 5, 13);
    
    upPanel.add(_guardNameTF, gbc);
    
    
    
    gbc = new GridBagConstraints();
    _displayButton = new JButton("Display Chosen Domains");
    _displayButton.setForeground(new Color(0, 64, 128));
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 13, 5, 13);
    
    
    buttonsPanel.add(_displayButton, gbc);
    
    gbc = new GridBagConstraints();
    
    JLabel domainAgentLabel = new JLabel("Agent domains:");
    domainAgentLabel.setForeground(Color.black);
 
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.25;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(13, 13, 5, 13);
    
    upPanel2.add(domainAgentLabel, gbc);

    _vectorOfAgentDomains = new Vector<Object>();
    // Starts empty and is filled only by the display handler, so its entries are only ever the
    // guard domains chosen there.
    _domainAgentList = new JList<Object>( );
    gbc = new GridBagConstraints();
    _domainAgentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JScrollPane defaultScrollPane2 = new JScrollPane(_domainAgentList);
    
    
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.2;
    gbc.weighty = 0.2;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(13, 13, 13, 13);
    
    upPanel2.add(defaultScrollPane2, gbc);
    
    
    JLabel agentLabel = new JLabel("Agent Name:");
    gbc = new GridBagConstraints();
    agentLabel.setForeground(Color.black);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(13, 13, 5, 5);
    
    upPanel2.add(agentLabel, gbc);
    
    _agentNameTF = new JTextField();
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.2;
    gbc.ipady = 10;
    gbc.insets = new Insets(13, 5, 5, 13);
    
    upPanel2.add(_agentNameTF, gbc);
    
    
    
    gbc = new GridBagConstraints();
    JButton okButton = new JButton("OK");
    okButton.setForeground(new Color(0, 64, 128));
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    
    buttonsPanel2.add(okButton, gbc);
    
    JButton clearButton = new JButton("Clear");
    
    gbc = new GridBagConstraints();
    clearButton.setForeground(new Color(0, 64, 128));
    
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    
    buttonsPanel2.add(clearButton, gbc);
    
    JButton closeButton = new JButton("Close");
    gbc = new GridBagConstraints();
    closeButton.setForeground(new Color(0, 64, 128));
    
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    
    buttonsPanel2.add(closeButton, gbc);
    
 
    _displayButton.addActionListener(new ActionListener()
    {
 
      public void actionPerformed(ActionEvent e)
      {
        JFrame f = new JFrame();
 
        // An empty selection returns before anything is stored, while an empty name returns after
        // _guardName has been set to the empty string but before _domains changes or the driver is
        // notified.
        if( _domainsList.isSelectionEmpty() )
        {
           JOptionPane.showMessageDialog(f,
              "Please select a Domain from the list",
              "Invalid input",
              JOptionPane.ERROR_MESSAGE);
           return;
        }
 
        _guardName = _guardNameTF.getText();
 
        if( _guardName.length() == 0 )
        {
           JOptionPane.showMessageDialog(f,
              "Please write the name of the guard",
              "Invalid input",
              JOptionPane.ERROR_MESSAGE);
           return;
        }
 
        // getSelectedValues gives the chosen entries in index order; setListData replaces the
        // agent list's model, which also drops any agent-domain selection, so pressing display
        // again resets the agent choices.
        _domains = _domainsList.getSelectedValues( );
        _domainAgentList.setListData(_domains);
 
        for( int i = 0; i < _domains.length; i++ )
        {
           System.out.println("_domains: " + _domains[i] );
        }
 
        // The driver is called last because displayPressed reads _domains and _guardName back
        // through the getters.
        _driver.displayPressed();
      }
    } );
 
 
    okButton.addActionListener(new ActionListener()
    {
 
      public void actionPerformed(ActionEvent e)
      {
        JFrame f = new JFrame();
        if( _domainAgentList.isSelectionEmpty() )
        {
           JOptionPane.showMessageDialog(f,
              "Please select an Agent Domain from the list",
              "Invalid input",
              JOptionPane.ERROR_MESSAGE);
           return;
 
        }
 
        // Stored before the length check, so a rejected press still leaves the empty string in
        // _agentName.
        _agentName = _agentNameTF.getText();
 
        if( _agentName.length() == 0 )
        {
           JOptionPane.showMessageDialog(f,
              "Please write the name of the Agent",
              "Invalid input",
              JOptionPane.ERROR_MESSAGE);
           return;
        }
 
        // Must be set before okayPressed, which reads it through getAgentDomainsFromDialog.
        _agentDomains = _domainAgentList.getSelectedValues( );
        for( int i = 0; i < _agentDomains.length; i++ )
        {
           System.out.println("_agentdomains: " + _agentDomains[i] );
        }
 
 
        // the guard is fixed once its first agent is accepted
        _guardNameTF.setEnabled( false );
        // With the button disabled the agent-domain list can no longer be replaced after an agent
        // has been accepted.
        _displayButton.setEnabled( false );
 
        // The dialog does not check for repeated agent names; the driver ignores a name it has
        // already accepted.
        _driver.okayPressed( );
 
      }
 
    } );
 
    clearButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only agent-side state is reset; the disabled guard field and display button stay
        // disabled.
        delete();
      }
    } );
 
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Close and the window close box only hide the dialog; nothing here disposes it, so it can
        // be shown again with its state intact.
        setVisible(false);
      }
    } );
 
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        setVisible(false);
      }
    } );
    return true;
 }
 
  public boolean init( Driver driver )
  {
     // Stored before the GUI is built; the button handlers call back through this field.
     _driver = driver;
     return createGui();
  }
 
  public Object[] getDomainsFromDialog()
  {
    // Holds the selection from the last accepted display press, or null before any such press and
    // after Clear.
    return _domains;
  }
 
  public Object[] getAgentDomainsFromDialog()
  {
    // Null until the first OK press that gets past both checks; Clear does not reset it.
    return _agentDomains;
  }
 
  public String getGuardText()
  {
    System.out.println("_guardNameGetText: " + _guardName );
    // Holds the text read at the last display press with a selection, which can be the empty
    // string when that press was rejected for a missing name.
    return _guardName;
  }
 
  public String getAgentText()
  {
    System.out.println("_guardNameGetText: " + _guardName );
    // Returns the text read at the last OK press with a selection, possibly empty.
    return _agentName;
  }
 
  protected void delete()
  {
    // Clears the agent-domain selection and name field and forgets the stored guard domains; the
    // agent list contents and the guard name stay as they were.
    _domainAgentList.clearSelection();
    _domains = null;
    _agentNameTF.setText("");
  }
 
  public void setDlgLocation(JDialog pd)
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension d = tk.getScreenSize();
    Dimension dd = pd.getPreferredSize();
    // Places the dialog about a third across and a quarter down the screen, shifted by a third and
    // a quarter of its own preferred size; with integer division a 1920x1080 screen and a 400x300
    // size give x = 640 - 133 = 507 and y = 270 - 75 = 195.
    int width = d.width/3 - dd.width/3;
    int height = d.height/4 - dd.height/4;
    pd.setLocation(width, height);
  }
 
  /**
   * Results the driver reads; each is written by a button handler.
   */
  protected Object[] _domains = null;
  protected Object[] _agentDomains = null;
  protected String _guardName = null;
  protected String _agentName = null;
 
  /**
   * Filled once in createGui from the proxy and shown in the guard-domain list.
   */
  protected Vector _vectorOfDomains;
  protected Vector _vectorOfAgentDomains;
 
  protected DefaultListModel _listModel;
  protected JButton _displayButton ;
  protected JList _domainsList;
  protected JList _domainAgentList;
  protected JTextField _agentNameTF;
  protected JTextField _guardNameTF;
 
  protected Driver _driver;
  protected KAoSAgentDirectoryServiceProxy _proxy;

}
