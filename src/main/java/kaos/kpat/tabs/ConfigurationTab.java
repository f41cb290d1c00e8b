/*
 * Shows and manages whole KPAT configurations, one tab with a vertical split pane. The top part
 * lists nine fixed configuration categories and has buttons to reconnect to the directory service
 * and to log in. The bottom part shows connection details, a file name and description, and the
 * entries of the category picked in the top list. State is gathered from the TunnelClient into a
 * ConfigurationObject, written to or read from .cfg files with Java object serialization, and
 * replayed into the directory on a SwingWorker while a Timer-driven ProgressMonitor spins.
 * createGui runs in the constructor, and initialize must supply the applet and client before any
 * button or getDefaultView touches them.
 */
package kaos.kpat.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.kpat.applet.ConfigurationObject;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.enforcement.test.ActionInstanceDescriptionPanel;
import kaos.xmlschema.repository.XMLSchemaContainer;

/**
 * The tab from where a complete set of KPAT configuration files
 * can be opened and saved and the state of KPAT can be restored.
 *
 */
public class ConfigurationTab implements TabPanel {

  /**
   * Bottom half of the split pane: a title label in row 0 and _resultsConfigPanel in row 1, which
   * takes all the extra space.
   */
  private JPanel _configPanel;
  /**
   * Top is _configTab and bottom is _configPanel; this is the component handed out by
   * getDisplayComponent.
   */
  private JSplitPane _splitPane;
  /**
   * Both stay null until initialize runs, and every handler that reaches the directory goes
   * through them.
   */
  private KPATApplet _applet;
  private TunnelClient _tunnelClient;

  /**
   * Builds only the widgets, with no calls to the client, so the tab can be created before any
   * connection exists.
   */
  public ConfigurationTab() {
    createGui();
  }

  /**
   * Stores the collaborators before getDefaultView, because that method reads from the client at
   * once. The status label is set to Active without asking the directory.
   */
  @Override
  public void initialize(KPATApplet app, TunnelClient client) {
    _applet = app;
    _tunnelClient = client;
    setStatusLabel(true);
    getDefaultView();
  }

  @Override
  public String getName() {
    return "Configuration";
  }

  @Override
  public Component getDisplayComponent() {
    return _splitPane;
  }

  /**
   * Builds the whole tree. _configTab holds a bordered panel with the category list and the two
   * connection buttons. _resultsConfigPanel stacks three bordered panels: connection details
   * (weight 0.1), configuration details (0.8) and the five action buttons (0.2). A
   * GridBagConstraints object is sometimes reused without being reset, so fields not set again
   * keep their earlier values.
   */
  protected void createGui() {
    _configPanel = new JPanel();
    _configPanel.setBackground(new Color(220, 214, 252));
    _configPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    JLabel cLabel = new JLabel("KPAT Configuration");
    cLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 0;
    gbc.gridy = 0;
    _configPanel.add(cLabel, gbc);

    _resultsConfigPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    _configPanel.add(_resultsConfigPanel, gbc);

    _configTab = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    JPanel textPanel = new JPanel(new GridBagLayout());
    textPanel.setBorder(new TitledBorder(new EtchedBorder(), " Configuration Content ",
            TitledBorder.LEFT, TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5, 5, 5, 5);
    _configTab.add(textPanel, gbc);

    gbc = new GridBagConstraints();
    JLabel infoLabel = new JLabel("The Configuration File contains:");
    infoLabel.setForeground(Color.blue);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 5, 5, 5);
    textPanel.add(infoLabel, gbc);


    // The category labels added here are the exact strings that displayConfigInfo compares
    // against, so renaming one means changing both places.
    gbc = new GridBagConstraints();
    _configListModel = new DefaultListModel<>();
    getConfigText(_configListModel);

    _configList = new JList<>(_configListModel);

    JScrollPane acPane = new JScrollPane(_configList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    textPanel.add(acPane, gbc);

    // This reuses the list's constraints, and every field that matters is set again before the
    // add.
    JPanel btnPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.1;
    gbc.weighty = 0.1;
    gbc.insets = new Insets(0, 0, 0, 0);
    textPanel.add(btnPanel, gbc);

    // weighty stays at 0.1, carried over from the btnPanel constraints, because it is not reset
    // here.
    JButton connectBtn = new JButton("Connect to other Directory Service");
    connectBtn.setEnabled(true);
    connectBtn.setToolTipText(" Make a new connection to a Directory Service ");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 30, 5, 30);
    btnPanel.add(connectBtn, gbc);

    JButton logBtn = new JButton("User Authentication");
    logBtn.setEnabled(true);
    logBtn.setToolTipText(" User Authentication ");
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(0, 30, 13, 30);
    btnPanel.add(logBtn, gbc);

    /* Get the connection to the Directory Service */
    connectBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // The reconnection itself is done by the applet; this tab only forwards the click.
        _applet.startConnectionToDS();
      }
    });

    /* User Authentication through the login dialog */
    logBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // The dialog is modal, so setVisible blocks until OK accepts input or the window is
        // closed. The getters then read the outer fields _username and _psswd, which keep their
        // earlier values if the dialog was closed without a valid OK.
        AuthenticationDialog authDlg = new AuthenticationDialog();
        authDlg.setVisible(true);
        String id = authDlg.getUserId();
        String psw = authDlg.getPassword();
        try {
          // On success the label shows getUsername(), the same value just sent. A
          // NotRegisteredException puts a marker text in the label and shows an error box. A
          // DirectoryFailure is only printed, and the label keeps its previous text.
          _tunnelClient.addLogin(id, psw);
          _userTextField.setText(getUsername());
        } catch (NotRegisteredException nre) {
          _userTextField.setText("Invalid User Requested");
          JOptionPane.showMessageDialog(
                  _resultsConfigPanel,
                  "Unable to Register User",
                  "Error Message",
                  JOptionPane.ERROR_MESSAGE);
        } catch (DirectoryFailure dfe) {
          dfe.printStackTrace();
        }
      }
    });

    /* Directory Service connection details panel */
    gbc = new GridBagConstraints();
    // Row 0 of the results panel, with a small weight, so it keeps little of the extra height.
    JPanel topPanel = new JPanel(new GridBagLayout());
    topPanel.setBorder(new TitledBorder(new EtchedBorder(), " Directory Service Connection Details ",
            TitledBorder.LEFT, TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.1;
    gbc.weighty = 0.1;
    gbc.insets = new Insets(13, 13, 13, 13);
    _resultsConfigPanel.add(topPanel, gbc);

    JLabel userNameLabel = new JLabel("Current Username:");
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    topPanel.add(userNameLabel, gbc);

    _userTextField = new JTextField();
    _userTextField.setForeground(new Color(0, 64, 128));
    _userTextField.setEditable(false);
    // The label reads anonymous until a login through the authentication button succeeds.
    String statText = "anonymous";
    _userTextField.setText(statText);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0.5;
    gbc.ipady = 2;
    gbc.insets = new Insets(5, 5, 5, 13);
    topPanel.add(_userTextField, gbc);

    JLabel servLabel = new JLabel("Directory Service URL:");
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    topPanel.add(servLabel, gbc);

    JTextField servTextField = new JTextField();
    servTextField.setForeground(new Color(0, 64, 128));
    servTextField.setEditable(false);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 0.5;
    gbc.ipady = 1;
    gbc.insets = new Insets(5, 5, 5, 13);
    topPanel.add(servTextField, gbc);

    JLabel statLabel = new JLabel("Directory Service Status:");
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    topPanel.add(statLabel, gbc);

    // A single space gives the label a nonzero preferred height until setStatusLabel writes Active
    // or Inactive.
    _statusLabel = new JLabel(" ");
    _statusLabel.setForeground(new Color(0, 64, 128));
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    topPanel.add(_statusLabel, gbc);

    /* Configuration details panel */
    gbc = new GridBagConstraints();
    // Row 1 of the results panel, with weight 0.8, so it gets most of the extra height for the
    // entry list.
    JPanel upPanel = new JPanel(new GridBagLayout());
    upPanel.setBorder(new TitledBorder(new EtchedBorder(), " Configuration Details ",
            TitledBorder.LEFT, TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.8;
    gbc.weighty = 0.8;
    gbc.insets = new Insets(13, 13, 13, 13);
    _resultsConfigPanel.add(upPanel, gbc);

    JLabel fileNameLabel = new JLabel("File Name:");
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    upPanel.add(fileNameLabel, gbc);

    _fileTextField = new JTextField();
    _fileTextField.setForeground(new Color(0, 64, 128));
    _fileTextField.setEditable(false);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0.5;
    gbc.ipady = 2;
    gbc.insets = new Insets(5, 5, 5, 13);
    upPanel.add(_fileTextField, gbc);

    JLabel descLabel = new JLabel("Description:");
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.1;
    gbc.insets = new Insets(5, 13, 5, 5);
    upPanel.add(descLabel, gbc);

    // The user can edit the description. Its text goes into every ConfigurationObject built here,
    // and displayConfigInfo replaces it only while the area is empty.
    _descArea = new JTextArea();
    _descArea.setForeground(new Color(0, 64, 128));
    gbc = new GridBagConstraints();
    _descArea.setRows(3);
    JScrollPane descSP = new JScrollPane(_descArea);
    _descArea.setLineWrap(true);
    _descArea.setWrapStyleWord(true);
    _descArea.setEditable(true);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.5;
    gbc.insets = new Insets(5, 5, 5, 13);
    upPanel.add(descSP, gbc);

    gbc = new GridBagConstraints();
    // displayConfigInfo fills this model; each category branch clears it first, so only one
    // category shows at a time.
    _configResListModel = new DefaultListModel<>();

    _configResList = new JList<>(_configResListModel);

    JScrollPane sPane = new JScrollPane(_configResList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets = new Insets(13, 13, 13, 13);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.weightx = 0.7;
    gbc.weighty = 0.7;
    upPanel.add(sPane, gbc);

    /*Configuration button's Panel*/
    JPanel buttonsPanel = new JPanel(new GridBagLayout());
    buttonsPanel.setBorder(new TitledBorder(new EtchedBorder(), " View, Load and Save the Configuration ",
            TitledBorder.LEFT, TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 0.2;
    gbc.weighty = 0.2;
    gbc.insets = new Insets(13, 13, 13, 13);
    _resultsConfigPanel.add(buttonsPanel, gbc);

    gbc = new GridBagConstraints();
    // The five buttons sit in columns 0 to 4 of one row. Load View and Save reuse the constraints
    // of the button before them and set every field they need again.
    JButton viewCurrentBtn = new JButton("View Current");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 5, 5, 5);
    buttonsPanel.add(viewCurrentBtn, gbc);

    gbc = new GridBagConstraints();
    JButton viewConfigBtn = new JButton("View From File");
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 5, 5, 5);
    buttonsPanel.add(viewConfigBtn, gbc);

    JButton loadViewBtn = new JButton("Load View");
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 5, 5, 5);
    buttonsPanel.add(loadViewBtn, gbc);

    gbc = new GridBagConstraints();
    JButton loadConfigBtn = new JButton("Load");
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 5, 5, 5);
    buttonsPanel.add(loadConfigBtn, gbc);

    JButton saveConfigBtn = new JButton("Save");
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.ipady = 10;
    gbc.insets = new Insets(5, 5, 5, 5);
    buttonsPanel.add(saveConfigBtn, gbc);

    /* View Current button's ActionListener */
    viewCurrentBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // The file label is set first, so getDefaultView does not need to supply its own
        // placeholder. getDefaultView then replaces the description with its default text.
        _fileTextField.setText("Current View");
        getDefaultView();
      }
    });

    /* View Config button's ActionListener */
    viewConfigBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // Reads a configuration only for display: _configObj is replaced, but nothing is sent to
        // the directory until Load View is pressed. The file label is set before reading, so it
        // names the file even if deserialization fails. The inner finally closes the stream, and
        // the outer catch only prints the error.
        JFileChooser chooser = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("cfg");
        filter.setDescription("Configuration Objects");
        chooser.setFileFilter(filter);
        if (chooser.showOpenDialog(_resultsConfigPanel) == JFileChooser.APPROVE_OPTION) {
          String filename = chooser.getSelectedFile().getPath();
          String name = chooser.getSelectedFile().getName();
          _configPath = filename;
          System.out.println("Opening " + filename
                  + "....");
          try {
            ObjectInputStream ois = null;
            try {
              _fileTextField.setText(name);
              ois = new ObjectInputStream(new FileInputStream(
                      filename));
              _configObj = (ConfigurationObject) ois.readObject();
              // The file's own description shows only if the description area is empty, so text
              // already there is kept.
              displayConfigInfo(_configObj);
              _configResList.revalidate();
            } finally {
              if (ois != null) {
                ois.close();
              }
            }
          } catch (Exception exc) {
            exc.printStackTrace();
          }
        }
      }
    });

    // Each selection change stores the chosen label and redraws _configObj under it. The event can
    // fire more than once per click while the selection adjusts; redrawing is repeatable because
    // each branch clears the model first.
    ListSelectionModel lsm = _configList.getSelectionModel();
    lsm.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent evt) {
        _configSelection = (String) _configList.getSelectedValue();
        displayConfigInfo(_configObj);
      }
    });

    /* LoadView button ActionListener */
    loadViewBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // _configObj is null only when no snapshot or file has been read yet, for example when
        // getDefaultView threw.
        if (_configObj == null) {
          System.out.println("Configuration Object Loaded is null!!");
          return;
        }
        // The monitor has no real measure of progress. The one-second timer and TimerListener just
        // cycle its bar to show activity, and each press creates a new listener, so the count
        // restarts at 0.
        _progressMonitor = new ProgressMonitor(_applet, "Loading Configuration",
                "standby...", 0, 100);
        _progressMonitor.setProgress(0);
        _timer = new Timer(1000, new TimerListener());

        // construct replays the object in this order: ontologies, filtered namespaces, domains,
        // policies, policy sets, virtual agents, schemas, ontology structures. finished tears down
        // the progress display.
        final SwingWorker worker = new SwingWorker() {
          // Cleared by any exception caught in the namespace loops or the main try block, and
          // finished shows the success box only while it is still true. A failure inside
          // putConstructedOntologyStructures is caught on its own and leaves it set.
          boolean noErrors = true;

          @Override
          public Object construct() {
            // Each namespace has its own try, so one ontology that fails to load does not stop the
            // rest.
            Set namesp = _configObj._namespacesSet;
            Iterator namespaceIt = namesp.iterator();
            while (namespaceIt.hasNext()) {
              try {
                String s = (String) namespaceIt.next();
                _tunnelClient.loadOntology(s, true);
              } catch (Exception xcp) {
                noErrors = false;
                xcp.printStackTrace();
              }
            }
            Set filtNamesp = _configObj._filteredNamespaces;
            // Files may hold no filtered-namespace set at all. A null set gives a null iterator,
            // and the loop is then skipped.
            Iterator filtNspIt = (filtNamesp == null) ? null : filtNamesp.iterator();
            while (filtNspIt != null && filtNspIt.hasNext()) {
              try {
                String str = (String) filtNspIt.next();
                _tunnelClient.addFilteredNamespace(str);
              } catch (Exception xcep) {
                noErrors = false;
                xcep.printStackTrace();
              }
            }
            try {
              // This is the vector inside _configObj itself, so the removals below shrink the
              // stored domain list. After a Load View, the Hierarchy of Domains view shows only
              // the domains that stayed unregistered.
              Vector domain = _configObj._domainVector;
              if (domain.isEmpty()) {
                System.out.println("<There is no domain in this configuration>");
              } else {
                // Names of domains already in the directory, collected so the pass below can skip
                // them and check parents by name.
                Vector registeredDomain = _tunnelClient.getAllDomainsInDirectory();
                Vector regDomainNames = new Vector();
                Enumeration en = registeredDomain.elements();
                while (en.hasMoreElements()) {
                  DomainDescription dd = (DomainDescription) en.nextElement();
                  regDomainNames.addElement(dd.getDomainName());
                }

                if (!domain.isEmpty()) {
                  // first register all new domains
                  for (Iterator it = domain.iterator(); it.hasNext();) {
                    // The pass is single and in order, so a domain is registered only if its
                    // parent precedes it in the vector or is already in the directory. With [B
                    // (parent A), A (no parent)] and an empty directory, B is skipped and stays in
                    // the vector, while A is registered and removed. The order [A, B] registers
                    // both.
                    DomainDescription desc = (DomainDescription) it.next();

                    // if the domain is already registered, don't need to register again
                    // remove it from vector
                    if (regDomainNames.contains(desc.getDomainName())) {
                      it.remove();
                    } else {
                      // register this domain if it has no parent or its parent is registered
                      if (desc.getParentName() == null
                              || regDomainNames.contains(desc.getParentName())) {
                        // always clear the old children names
                        desc.setChildrenNames(new Vector());
                        _tunnelClient.register(desc);
                        regDomainNames.addElement(desc.getDomainName());
                        it.remove();
                      }
                    }
                  }
                }
              }
              // All stored policies are sent in one call, as the first list argument, with two
              // empty lists for the others.
              List policyList = _configObj._policyList;
              if (!policyList.isEmpty()) {
                Vector v = new Vector();
                v.addAll(policyList);
                _tunnelClient.updatePolicies(v, new ArrayList(), new ArrayList());
              } else {
                System.out.println("<There is no policy in this configuration>");
              }
              List policySetList = _configObj._policySetList;
              if (!policySetList.isEmpty()) {
                Vector vset = new Vector();
                vset.addAll(policySetList);
                _tunnelClient.addPolicySets(vset);
              } else {
                System.out.println("<There is no policy set in this configuration>");
              }
              // Each stored agent is looked up first. A null search result or a non-empty one (an
              // agent still running from an earlier session) is skipped. Only an empty result
              // leads to a new registration.
              Vector agentDescVector = _configObj._agentDescription;
              if (!agentDescVector.isEmpty()) {
                for (Iterator it = agentDescVector.iterator(); it.hasNext();) {
                  KAoSAgentDescription desc = (KAoSAgentDescription) it.next();
                  /*here we check the currently running agents from previous sessions*/
                  AgentDescription[] ada = _tunnelClient.search(desc);
                  System.out.println("..--AgentDescription from file: " + ada);
                  if (ada == null) {
                    System.out.println("<The search is null>");
                    continue;
                  }
                  System.out.println("..--AgentDescriptionArray length: " + ada.length);

                  if (ada.length > 0) {
                    System.out.println("This agent is currently running");
                    continue;
                  } else {

                    //This removes the guards of the new virtual agent
                    List guardIDs = desc.getGuardIDs();
                    Iterator guardIDsIt = guardIDs.iterator();
                    while (guardIDsIt.hasNext()) {
                      String id = (String) guardIDsIt.next();
                      desc.removeGuardID(id);
                    }
                    desc.setSecurityStatus(KAoSConstants.UNGUARDED);
                    desc.setHostName("");
                    desc.setHostAddress("");
                    desc.setExecutionEnv("");

                    desc.setIsEntityRunning(false);

                    _tunnelClient.register(desc);
                  }
                }
              } else {
                System.out.println("<There is no virtual agents in this configuration>");
              }
              // A null list and an empty list are both only logged, with different messages; a
              // non-empty list is sent in one call.
              List schema = _configObj._schemaType;
              if (schema == null) {
                System.out.println("<There is no schema in this configuration>");
              } else if (!schema.isEmpty()) {
                _tunnelClient.putMultipleSchema(schema);
              } else {
                System.out.println("<There is no XML Schema in this configuration>");
              }
              List ontStruc = _configObj._ontologyStruct;
              if (ontStruc == null) {
                System.out.println("<There is no ontology structure in this configuration>");
              } else if (!ontStruc.isEmpty()) {
                try {
                  _tunnelClient.putConstructedOntologyStructures(ontStruc);
                } catch (Exception exc) {
                  exc.printStackTrace();
                }
              } else {
                System.out.println("<There is no Ontology Structure in this configuration>");
              }
            } catch (Exception x) {
              noErrors = false;
              x.printStackTrace();
            }
            // finished does not read this result; only the side effects of construct matter.
            return new Object();
          }

          @Override
          public void finished() {
            // Stops the fake progress animation before reporting. doDiscard then runs on a new
            // thread, so finished returns without waiting for it.
            _timer.stop();
            _progressMonitor.close();
            if (noErrors) {
              JOptionPane.showMessageDialog(_resultsConfigPanel,
                      "Successfully Loaded Configuration",
                      "Loading Status",
                      JOptionPane.INFORMATION_MESSAGE);
            }
            Thread newThread = new Thread() {
              @Override
              public void run() {
                _applet.doDiscard();
              }
            };
            newThread.start();
          }
        };
        // The worker starts first and the timer then starts driving the monitor. Both run apart
        // from this handler, which returns at once.
        worker.start();
        _timer.start();
      }
    });

    /* LoadConfig button ActionListener */
    loadConfigBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        loadConfigurationFromFile();
      }
    });

    /* SaveConfig button ActionListener */
    saveConfigBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // doDiscard runs on this thread before the save dialog opens, so it still runs when the
        // user then cancels the save.
        _applet.doDiscard();
        saveConfigurationToFile();
      }
    });

    /* Full application panel */
    _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    _splitPane.setDividerLocation(300);
    _splitPane.setTopComponent(_configTab);
    _splitPane.setBottomComponent(_configPanel);
  }

  /**
   * Fills the category list in display order. Index 0 must stay List of Namespaces, because that
   * is both the default _configSelection and the item chosen by setConfigurationListDefault.
   */
  private void getConfigText(DefaultListModel dlmodel) {
    dlmodel.addElement("List of Namespaces");
    dlmodel.addElement("List of Filtered Namespaces");
    dlmodel.addElement("Hierarchy of Domains");
    dlmodel.addElement("Virtual Agent Description");
    dlmodel.addElement("User defined Policies");
    dlmodel.addElement("User defined Policy Sets");
    dlmodel.addElement("Schema Types");
    dlmodel.addElement("Ontology Structure");
    dlmodel.addElement("Created Action Instance Descriptions");
  }

  public JPanel getConfigTab() {
    return _configTab;
  }

  public JPanel getConfigRightPanel() {
    return _resultsConfigPanel;
  }

  /**
   * Returns the live text of the area, including unsaved edits.
   */
  public String getConfigDescription() {
    return _descArea.getText();
  }

  /**
   * Picks a branch from _configSelection with a case-insensitive match and fills the result list
   * from that part of configObj. A null object falls back to getDefaultView, which builds a
   * non-null object and calls back here once. A selection that matches no label gives a one-line
   * error entry.
   */
  protected void displayConfigInfo(ConfigurationObject configObj) {
    // Just use default view if we got a null configuration object
    if (configObj == null) {
      getDefaultView();
    } else {
      if (_descArea.getText().equals("")) {
        _descArea.setText(configObj._configDescription);
      }

      if (_configSelection.equalsIgnoreCase("List of Namespaces")) {
        _configResListModel.removeAllElements();
        Set namesp = configObj._namespacesSet;
        Iterator namespaceIt = namesp.iterator();
        while (namespaceIt.hasNext()) {
          String s = (String) namespaceIt.next();
          // Shows only the text after the last '#'. For example a#b#c becomes c, and a name with
          // no '#' is kept whole.
          _configResListModel.addElement(getShortName(s));
        }
      } else if (_configSelection.equalsIgnoreCase("List of Filtered Namespaces")) {
        _configResListModel.removeAllElements();
        Set filNamesp = configObj._filteredNamespaces;
        if (filNamesp == null || filNamesp.isEmpty()) {
          _configResListModel.addElement("<There is no Filtered Namesapces in this configuration>");
        } else {
          Iterator filNamespIt = filNamesp.iterator();
          while (filNamespIt.hasNext()) {
            String str = (String) filNamespIt.next();
            _configResListModel.addElement(getShortName(str));
          }
        }
      } else if (_configSelection.equalsIgnoreCase("Hierarchy of Domains")) {
        _configResListModel.removeAllElements();
        Vector domain = configObj._domainVector;
        if (!domain.isEmpty()) {
          Enumeration en1 = domain.elements();
          while (en1.hasMoreElements()) {
            DomainDescription dd = (DomainDescription) en1.nextElement();
            _configResListModel.addElement(getShortName(dd.getDomainName()));
          }
        } else {
          _configResListModel.addElement("<There is no Domain in this configuration>");
        }
      } else if (_configSelection.equalsIgnoreCase("User defined Policies")) {
        _configResListModel.removeAllElements();
        List policyList = configObj._policyList;
        if (policyList.isEmpty()) {
          _configResListModel.addElement("<There is no policy in this configuration>");
        } else {
          Vector v = new Vector();
          v.addAll(policyList);
          for (Iterator listIt = v.iterator(); listIt.hasNext();) {
            PolicyMsg polMsg = (PolicyMsg) listIt.next();
            // Each message is wrapped in a ModelPolicy only to get the name that the policy model
            // gives it.
            ModelPolicy mp = new ModelPolicy(polMsg);
            String s = mp.getName();
            _configResListModel.addElement(s);
          }
        }
      } else if (_configSelection.equalsIgnoreCase("User defined Policy Sets")) {
        _configResListModel.removeAllElements();
        List policySetList = configObj._policySetList;
        if (policySetList.isEmpty()) {
          _configResListModel.addElement("<There is no policy set in this configuration>");
        } else {
          Vector v2 = new Vector();
          v2.addAll(policySetList);
          for (Iterator setIt = v2.iterator(); setIt.hasNext();) {
            PolicySetMsg polSet = (PolicySetMsg) setIt.next();
            ModelPolicySet mps = new ModelPolicySet(polSet);
            String s = mps.getName();
            _configResListModel.addElement(s);
          }
        }
      } else if (_configSelection.equalsIgnoreCase("Virtual Agent Description")) {
        _configResListModel.removeAllElements();
        Vector agentDescVector = configObj._agentDescription;
        if (agentDescVector.isEmpty()) {
          _configResListModel.addElement("<There is no Virtual Agents in this configuration>");
        } else {
          for (Iterator it = agentDescVector.iterator(); it.hasNext();) {
            KAoSAgentDescription desc = (KAoSAgentDescription) it.next();

            // The nickname is preferred, and the entity name is used when no nickname was set.
            if (desc.getAgentNickname() == null) {
              _configResListModel.addElement(desc.getEntityNameAsString());
            } else {
              _configResListModel.addElement(desc.getAgentNickname());
            }
          }
        }
      } else if (_configSelection.equalsIgnoreCase("Schema Types")) {
        _configResListModel.removeAllElements();
        List schema = configObj._schemaType;
        // Only a null list gets the message; an empty list leaves the result list blank.
        if (schema == null) {
          _configResListModel.addElement("<There is no Schema in this configuration>");
        } else {
          for (Iterator schIt = schema.iterator(); schIt.hasNext();) {
            XMLSchemaContainer schemaCtr;
            schemaCtr = (XMLSchemaContainer) schIt.next();
            _configResListModel.addElement(schemaCtr.getSchemaName());
          }
        }
      } else if (_configSelection.equalsIgnoreCase("Ontology Structure")) {
        _configResListModel.removeAllElements();
        List ontStruc = configObj._ontologyStruct;
        if (ontStruc == null) {
          _configResListModel.addElement("<There is no Ontology Structure in this configuration>");
        } else {
          for (Iterator ontIt = ontStruc.iterator(); ontIt.hasNext();) {
            SerializableOntModelImpl ontStr = (SerializableOntModelImpl) ontIt.next();

            // Serialize the model and list it token by token
            StringWriter writer = new StringWriter();
            ontStr.write(writer, "RDF/XML-ABBREV");
            String s = writer.toString();
            StringTokenizer st = new StringTokenizer(s, "  ");
            while (st.hasMoreTokens()) {
              _configResListModel.addElement(st.nextToken());
            }
            _configResListModel.addElement("--------------------------------\r\n");
          }
        }
      } else if (_configSelection.equalsIgnoreCase("Created Action Instance Descriptions")) {
        _configResListModel.removeAllElements();
        List aidList = configObj._actionInstanceDescriptionLists;
        if (aidList == null) {
          _configResListModel.addElement("<There is no saved Action Instance Descriptions in this configuration>");
        } else {
          for (Iterator aidListIT = aidList.iterator(); aidListIT.hasNext();) {
            ActionInstanceDescription currentAID = (ActionInstanceDescription) aidListIT.next();
            _configResListModel.addElement(currentAID.toString());
          }
        }
      } else {
        _configResListModel.removeAllElements();
        _configResListModel.addElement("Error in Selection");
      }
    }
  }

  /* Saves the current state of KPAT to a configuration file */
  private void saveConfigurationToFile() {
    // Takes a fresh snapshot from the client rather than _configObj, so it stores the directory's
    // current state with the description typed in the area. Cancelling the chooser returns before
    // anything is read or written.
    JFileChooser chooser = new JFileChooser(_configPath);
    ExampleFileFilter configFilter = new ExampleFileFilter();
    configFilter.addExtension("cfg");
    configFilter.setDescription("Configuration objects");
    chooser.addChoosableFileFilter(configFilter);
    chooser.setFileFilter(configFilter);
    int returnVal = chooser.showSaveDialog(_applet);
    if (returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }
    String filename = chooser.getSelectedFile().getPath();
    // The suffix is added only when ".cfg" appears nowhere in the path. For example, conf becomes
    // conf.cfg, while conf.cfg.old is kept as it is.
    if (filename.indexOf(".cfg") < 0) {
      filename += ".cfg";
    }
    _configPath = filename;
    System.out.println("Saving Config file to: " + filename);
    try {
      Set namespacesSet = _tunnelClient.getListOfLoadedOntologies();
      Iterator namespIt = namespacesSet.iterator();
      while (namespIt.hasNext()) {
        String s = (String) namespIt.next();
      }
      Set filtNamespSet = _tunnelClient.getFilteredNamespaces();
      Vector domainVector = _tunnelClient.getAllDomainsInDirectory();
      List policyList = _tunnelClient.getPolicies();
      List policySetList = _tunnelClient.getPolicySets();
      // Copied into a new Vector; clearLocators is then called on each description before it is
      // stored. The search in this loop only prints its result and changes nothing.
      Vector agentDescs = new Vector(_tunnelClient.getAllAgentsInDirectory());

      System.out.println("..-->>KAoSAgentDescriptions from Tunnel Client before save a file<<<");
      Iterator it = agentDescs.iterator();
      while (it.hasNext()) {
        KAoSAgentDescription desc = (KAoSAgentDescription) it.next();
        desc.clearLocators();
        System.out.println("..-->>>KAoSAgentDescription from TC: " + desc);
        AgentDescription[] ada = _tunnelClient.search(desc);
        System.out.println("..-->>AgentDescription from TC: " + ada);
        System.out.println("..-->>AgentDescriptionArray length: " + (ada == null ? "null" : String.valueOf(ada.length)));
      }
      List schema = _tunnelClient.getAllSchema();
      List ontStruct = _tunnelClient.getConstructedOntologyStructures();
      List aidList = new ArrayList();
      // The action instance descriptions come from the static cache of
      // ActionInstanceDescriptionPanel, which loadConfigurationFromFile refills on load.
      Enumeration aidEN = ActionInstanceDescriptionPanel.getCachedAIDs();
      while (aidEN.hasMoreElements()) {
        aidList.add(aidEN.nextElement());
      }
      // The argument order is domains, namespaces, policies, policy sets, agents, schemas,
      // ontology structures, description, filtered namespaces, AIDs. The same order is used in
      // getDefaultView and loadConfigurationFromFile.
      ConfigurationObject configObj = new ConfigurationObject(domainVector, namespacesSet, policyList,
              policySetList, agentDescs, schema,
              ontStruct, _descArea.getText(), filtNamespSet, aidList);
      // FileOutputStream replaces any file already at this path. Any exception, from the client or
      // the file, is only printed.
      FileOutputStream fos = new FileOutputStream(filename);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      if (configObj == null) {
        System.out.println("<<Error: No Config Object Exists>>");
      } else {
        oos.writeObject(configObj);
      }
      oos.close();
    } catch (Exception xcp) {
      xcp.printStackTrace();
    }
  }

  /**
   * Reads a configuration, replays it into the directory and makes it the current _configObj.
   * Unlike Load View, it sets the description from the file, keeps a full copy of the domain list,
   * and sends agents, schemas and ontology structures before policies.
   */
  private void loadConfigurationFromFile() {
    JFileChooser chooser = new JFileChooser(_configPath);
    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("cfg");
    filter.setDescription("Configuration Objects");
    chooser.setFileFilter(filter);
    if (chooser.showOpenDialog(_applet) == JFileChooser.APPROVE_OPTION) {
      String filename = chooser.getSelectedFile().getPath();
      String name = chooser.getSelectedFile().getName();
      _configPath = filename;
      System.out.println("Opening " + filename
              + "....");
      try {
        ObjectInputStream ois = null;
        try {
          _fileTextField.setText(name);
          ois = new ObjectInputStream(new FileInputStream(filename));
          // configObj is effectively final, which lets the anonymous worker below capture it.
          ConfigurationObject configObj = (ConfigurationObject) ois.readObject();

          // A file that holds a serialized null returns here; the finally block still closes the
          // stream.
          if (configObj == null) {
            System.out.println("Configuration Object from the file is null!!");
            return;
          }
          // The description is set unconditionally, unlike View From File, which fills it only
          // when the area is empty.
          _descArea.setText(configObj._configDescription);
          _progressMonitor = new ProgressMonitor(_applet, "Loading Configuration from file", "standby...", 0, 100);
          _progressMonitor.setProgress(0);
          _timer = new Timer(1000, new TimerListener());

          final SwingWorker worker = new SwingWorker() {
            boolean noErrors = true;

            @Override
            public Object construct() {
              Set namesp = null;
              Set filtNamesp = null;
              Vector registeredDomain;
              Vector regDomainNames = null;
              List policyList = null;
              List policySetList = null;
              Vector agentDescVector = null;
              List schema = null;
              List ontStruc = null;
              Vector domain = configObj._domainVector;
              // Vector.clone is a shallow copy, taken before the registration pass removes entries
              // from domain, so the rebuilt _configObj keeps every domain. The DomainDescription
              // objects are shared, so their cleared children names show in both vectors.
              Vector domain2 = (Vector) domain.clone();
              List aidList = null;
              namesp = configObj._namespacesSet;
              Iterator namespaceIt = namesp.iterator();
              while (namespaceIt.hasNext()) {
                try {
                  String s = (String) namespaceIt.next();
                  _tunnelClient.loadOntology(s, true);
                } catch (Exception xcp) {
                  noErrors = false;
                  xcp.printStackTrace();
                }
              }
              filtNamesp = configObj._filteredNamespaces;
              if (filtNamesp != null) {
                Iterator filtNamespIt = filtNamesp.iterator();
                while (filtNamespIt.hasNext()) {
                  try {
                    String str = (String) filtNamespIt.next();
                    _tunnelClient.addFilteredNamespace(str);
                  } catch (Exception xcep) {
                    noErrors = false;
                    xcep.printStackTrace();
                  }
                }
              }
              try {
                if (domain.isEmpty()) {
                  System.out.println("<Error:There is no domain in the loaded configuration>");
                } else {
                  registeredDomain = _tunnelClient.getAllDomainsInDirectory();
                  regDomainNames = new Vector();
                  Enumeration en = registeredDomain.elements();
                  while (en.hasMoreElements()) {
                    DomainDescription dd = (DomainDescription) en.nextElement();
                    regDomainNames.addElement(dd.getDomainName());
                  }

                  if (!domain.isEmpty()) {
                    // first register all new domains
                    for (Iterator it = domain.iterator(); it.hasNext();) {
                      DomainDescription desc = (DomainDescription) it.next();

                      // if the domain is already registered, don't need to register again
                      // remove it from vector
                      if (regDomainNames.contains(desc.getDomainName())) {
                        it.remove();
                      } else {
                        // register this domain if it has no parent or its parent is registered
                        if (desc.getParentName() == null
                                || regDomainNames.contains(desc.getParentName())) {
                          // always clear the old children names
                          desc.setChildrenNames(new Vector());
                          _tunnelClient.register(desc);
                          regDomainNames.addElement(desc.getDomainName());
                          it.remove();
                        }
                      }
                    }
                  }
                }
                agentDescVector = configObj._agentDescription;
                System.out.println("..-->>KAoSAgentDescriptions from File <<<");
                if (!agentDescVector.isEmpty()) {
                  for (Iterator it = agentDescVector.iterator(); it.hasNext();) {

                    KAoSAgentDescription desc = (KAoSAgentDescription) it.next();
                    System.out.println("..--KAoSAgentDescription from file: " + desc);
                    /*here we check the currently running agents from previous sessions*/

                    AgentDescription[] ada = _tunnelClient.search(desc);
                    System.out.println("..--AgentDescription from file: " + ada);
                    if (ada == null) {
                      System.out.println("<The search is null>");
                      continue;
                    }
                    System.out.println("..--AgentDescriptionArray length: " + ada.length);

                    if (ada.length > 0) {
                      System.out.println("This agent is currently running");
                      continue;
                    } else {

                      //This removes the guards of the new virtual agent
                      List guardIDs = desc.getGuardIDs();
                      Iterator guardIDsIt = guardIDs.iterator();
                      while (guardIDsIt.hasNext()) {
                        String id = (String) guardIDsIt.next();
                        desc.removeGuardID(id);
                      }
                      desc.setSecurityStatus(KAoSConstants.UNGUARDED);
                      desc.setHostName("");
                      desc.setHostAddress("");
                      desc.setExecutionEnv("");
                      desc.setIsEntityRunning(false);
                      _tunnelClient.register(desc);
                    }
                  }
                } else {
                  System.out.println("<There is no virtual agents in this configuration>");
                }
                schema = configObj._schemaType;
                if (schema == null) {
                  System.out.println("<There is no schema in this configuration>");
                } else if (!schema.isEmpty()) {
                  _tunnelClient.putMultipleSchema(schema);
                } else {
                  System.out.println("<There is no XML Schema in this configuration>");
                }
                ontStruc = configObj._ontologyStruct;
                if (ontStruc == null) {
                  System.out.println("<There is no ontology structure in this configuration>");
                } else if (!ontStruc.isEmpty()) {
                  try {
                    _tunnelClient.putConstructedOntologyStructures(ontStruc);
                  } catch (Exception exc) {
                    exc.printStackTrace();
                  }
                } else {
                  System.out.println("<There is no Ontology Structure in this configuration>");
                }
                policyList = configObj._policyList;
                if (!policyList.isEmpty()) {
                  Vector v = new Vector();
                  v.addAll(policyList);
                  _tunnelClient.updatePolicies(v,
                          new ArrayList(),
                          new ArrayList());
                } else {
                  System.out.println("<There is no policy in this configuration>");
                }
                policySetList = configObj._policySetList;
                if (!policySetList.isEmpty()) {
                  Vector vset = new Vector();
                  vset.addAll(policySetList);
                  _tunnelClient.addPolicySets(vset);
                } else {
                  System.out.println("<There is no policy set in this configuration>");
                }
                // A missing list becomes an empty Vector before it replaces the static cache, so
                // the cache is reset rather than left as it was.
                aidList = configObj._actionInstanceDescriptionLists;

                if (aidList == null) {
                  aidList = new Vector();
                }
                ActionInstanceDescriptionPanel.setCachedAIDs(aidList);
              } catch (Exception x) {
                noErrors = false;
                x.printStackTrace();
              }
              // Built from whatever the steps above read. A value whose step was not reached
              // because of an exception is still null here, for example policyList when domain
              // registration throws.
              _configObj = new ConfigurationObject(domain2, namesp, policyList,
                      policySetList, agentDescVector, schema, ontStruc,
                      _descArea.getText(), filtNamesp, aidList);
              return new Object();
            }

            @Override
            public void finished() {
              _timer.stop();
              _progressMonitor.close();
              if (noErrors) {
                JOptionPane.showMessageDialog(_applet,
                        "Successfully Loaded Configuration",
                        "Loading Status",
                        JOptionPane.INFORMATION_MESSAGE);
              }
              Thread newThread = new Thread() {
                @Override
                public void run() {
                  _applet.doDiscard();
                }
              };
              newThread.start();
            }
          };
          // The object is already fully deserialized, so the finally below can close the stream
          // while the worker is still running.
          worker.start();
          _timer.start();
        } finally {
          if (ois != null) {
            ois.close();
          }
        }
      } catch (Exception exc) {
        // Reached when opening or deserializing fails, or when anything throws before the worker
        // starts. The file label is replaced with a discarded notice.
        JOptionPane.showMessageDialog(_resultsConfigPanel,
                "Please discard configuration file and build a new one",
                "Error: Object Serialization failed",
                JOptionPane.ERROR_MESSAGE);
        _fileTextField.setText("The configuration " + name + " was discarded");
        exc.printStackTrace();
        return;
      }
    }
  }

  /*
   * Loads the default KPAT configuration  --  Current view
   */
  protected void getDefaultView() {
    // The placeholder is used only when no file name is shown yet. The result list is cleared
    // first, so after an exception it stays empty and _configObj keeps its previous value.
    if (_fileTextField.getText().equals("")) {
      _fileTextField.setText("Current View");
    }
    _configResListModel.removeAllElements();
    try {
      Set namespacesSet = _tunnelClient.getListOfLoadedOntologies();
      Iterator namespIt = namespacesSet.iterator();
      while (namespIt.hasNext()) {
        String s = (String) namespIt.next();
      }
      Set filtNamesp = _tunnelClient.getFilteredNamespaces();
      Vector domainVector = _tunnelClient.getAllDomainsInDirectory();
      List policyList = _tunnelClient.getPolicies();
      List policySetList = _tunnelClient.getPolicySets();
      Vector agentDescs = new Vector(_tunnelClient.getAllAgentsInDirectory());

      List schema = _tunnelClient.getAllSchema();
      List ontStruct = _tunnelClient.getConstructedOntologyStructures();
      List aidList = new ArrayList();
      Enumeration aidEN = ActionInstanceDescriptionPanel.getCachedAIDs();
      while (aidEN.hasMoreElements()) {
        aidList.add(aidEN.nextElement());
      }
      // The user's description is overwritten before the snapshot is built, so the snapshot
      // carries this default text.
      _descArea.setText("Default KPAT Configuration");
      _configObj = new ConfigurationObject(domainVector, namespacesSet, policyList, policySetList,
              agentDescs, schema, ontStruct, _descArea.getText(),
              filtNamesp, aidList);
      this.displayConfigInfo(_configObj);
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  // Resets the ConfigurationList selection to the first item (Namespace)
  public void setConfigurationListDefault() {
    // Selecting index 0 fires the selection listener, which redraws the current object under List
    // of Namespaces.
    _configList.setSelectedIndex(0);
  }

  /**
   * Keeps the last '#'-separated token. A null name is logged and returned unchanged. A string
   * made only of '#' gives no tokens and is also returned unchanged, and a trailing '#' is
   * ignored, so abc# gives abc.
   */
  protected String getShortName(String name) {
    if (name != null) {
      StringTokenizer t = new StringTokenizer(name, "#");
      while (t.hasMoreTokens()) {
        name = t.nextToken();
      }
    } else {
      System.out.println(">>Error!. Name is null<<");
    }
    return name;
  }

  /**
   * Both values are written by the dialog's OK handler before it checks them, so they hold the
   * last OK attempt, even one rejected for an empty field. They are null until OK is first
   * pressed.
   */
  public String getUsername() {
    return _username;
  }

  public String getPassword() {
    return _psswd;
  }

  /**
   * Sets only the label's text. Callers decide the status, and initialize passes true.
   */
  public void setStatusLabel(boolean isDSStatusActive) {
    if (isDSStatusActive) {
      _statusLabel.setText("Active");
    } else {
      _statusLabel.setText("Inactive");
    }
    _resultsConfigPanel.revalidate();
  }

  /**
   * Animates the progress monitor: each tick sets the bar to i and counts 0 to 99, then wraps to
   * 0. ProgressMonitor closes itself once progress reaches its maximum of 100, so staying at 99 or
   * below keeps it open. Cancelling only closes the monitor and stops the timer; the worker keeps
   * running.
   */
  class TimerListener implements ActionListener {

    private int i = 0;

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (_progressMonitor.isCanceled()) {
        _progressMonitor.close();
        _timer.stop();
      } else {
        _progressMonitor.setProgress(i);
        if (i < 99) {
          i++;
        } else {
          i = 0;
        }
      }
    }
  }

  /**
   * A modal login form. Its text fields and the values it produces are fields of the enclosing
   * tab, so text typed earlier is still there the next time a dialog opens.
   */
  private class AuthenticationDialog extends JDialog {

    // Dimensions for initial window size
    private static final int INITIAL_WINDOW_WIDTH = 300;
    private static final int INITIAL_WINDOW_HEIGHT = 150;

    public AuthenticationDialog() {
      createGUI();
    }

    public void createGUI() {

      // make the dialog modal
      setModal(true);

      setTitle("Add your Username and Password");
      setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
      //Center the window
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // The window is centred horizontally and put a quarter of the way down. On a 1920x1080
      // screen, x = (1920-300)/2 = 810 and y = (1080-150)/4 = 232. The height is 150+24 = 174.
      int x = (screen.width - INITIAL_WINDOW_WIDTH) / 2;
      int y = (screen.height - INITIAL_WINDOW_HEIGHT) / 4;
      setBounds(x, y, INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + 24);

      // set default layout
      getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      // users info panel
      JPanel upPanel = new JPanel(new GridBagLayout());

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0.5;
      gbc.weighty = 0.5;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTH;
      getContentPane().add(upPanel, gbc);

      gbc = new GridBagConstraints();
      JLabel nameLabel = new JLabel("User Name:", SwingConstants.RIGHT);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.insets = new Insets(5, 5, 5, 5);
      gbc.anchor = GridBagConstraints.EAST;
      upPanel.add(nameLabel, gbc);
      // The label is tied to the shared username field, which every dialog adds back into its own
      // panel.
      nameLabel.setLabelFor(_usernameTextField);

      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(5, 5, 5, 5);
      upPanel.add(_usernameTextField, gbc);

      gbc = new GridBagConstraints();
      JLabel passwLabel = new JLabel("Password:", SwingConstants.RIGHT);
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.insets = new Insets(5, 5, 5, 5);
      gbc.anchor = GridBagConstraints.EAST;
      upPanel.add(passwLabel, gbc);
      passwLabel.setLabelFor(_passwField);

      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(5, 5, 5, 5);
      upPanel.add(_passwField, gbc);
      _passwField.setEchoChar('*');

      // main button's panel
      gbc = new GridBagConstraints();
      JPanel bPanel = new JPanel();

      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 0.2;
      gbc.weighty = 0.2;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.CENTER;
      getContentPane().add(bPanel, gbc);

      // bPanel uses JPanel's default FlowLayout, which ignores the gbc argument, so the buttons
      // are laid out left to right.
      bPanel.add(_okBtn = new JButton("OK"), gbc);
      _okBtn.setMnemonic('o');
      _okBtn.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          _username = _usernameTextField.getText();
          _psswd = new String(_passwField.getPassword());
          // An empty field opens an error box and leaves the dialog open. Only a complete entry
          // disposes it, which ends the blocking setVisible call in the login handler.
          if (_username == null || _psswd == null || _username.isEmpty() || _psswd.isEmpty()) {
            JFrame f = new JFrame();
            JOptionPane.showMessageDialog(f,
                    "One or more fields are empty",
                    "Error Message",
                    JOptionPane.ERROR_MESSAGE);
          } else {
            System.out.println(">>Username from Dlg: " + _username);
            // close dialog.
            dispose();
          }
        }
      });
      bPanel.add(_clearBtn = new JButton("Clear"), gbc);
      _clearBtn.setMnemonic('c');
      _clearBtn.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          _usernameTextField.setText("");
          _passwField.setText("");
          _usernameTextField.requestFocus();
        }
      });

      // handle window closing stuff
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // Closing the window does not touch _username or _psswd, so the caller reads whatever
          // they held before.
          dispose();
          setVisible(false);
        }
      });
    }

    public String getUserId() {
      return _username;
    }

    public String getPassword() {
      return _psswd;
    }
  }

  /**
   * Created once for the tab and shared by every AuthenticationDialog, so the typed password stays
   * until Clear is pressed.
   */
  protected JPasswordField _passwField = new JPasswordField(35);
  protected JTextArea _descArea;
  protected JTextField _fileTextField;
  protected JTextField _usernameTextField = new JTextField(35);
  protected JTextField _userTextField;
  protected JList _configList;
  /**
   * Starts at the first category label and is replaced by the list's selection listener.
   */
  protected String _configSelection = "List of Namespaces";
  protected String _psswd = null;
  protected String _servletURL = null;
  protected String _username = null;
  /**
   * Both are replaced on each load. TimerListener and the worker's finished method read them
   * through these fields.
   */
  private javax.swing.ProgressMonitor _progressMonitor;
  private boolean done;
  private javax.swing.Timer _timer;
  protected JButton _clearBtn;
  protected JButton _okBtn;
  /**
   * The configuration currently shown. It is replaced by getDefaultView, View From File and
   * loadConfigurationFromFile, and Load View replays it.
   */
  protected ConfigurationObject _configObj;
  protected JLabel _statusLabel;
  protected JList _configResList;
  protected DefaultListModel _configListModel, _configResListModel;
  protected JPanel _configTab;
  protected JPanel _resultsConfigPanel;
  /**
   * Static, so all instances share it. It starts as the working directory and then holds the full
   * path of the last file chosen for viewing, loading or saving.
   */
  protected static String _configPath = ".";
}
