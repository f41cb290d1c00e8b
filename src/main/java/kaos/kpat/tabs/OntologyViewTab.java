/*
 * Shows the ontology namespaces held by the server in a two-column table and lets the user browse,
 * filter, load and save them. The constructor builds every widget through createGui, and
 * initialize then supplies the applet and tunnel client and fills the table through
 * updateNamespaces, so the buttons and listeners only reach the server after initialize has run.
 * Selecting a row calls getNamespaceInformation, which fills the four result lists on the right of
 * the split pane with that namespace's classes, properties, instances and imports. Ticking the
 * second column adds or removes the namespace from the server's filtered set. Everything goes
 * through one shared map from displayed namespace text to the full name the server returned.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.models.ModelNamespace;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.DefaultOntologies;

/**
 * This tab displays the ontology information in the server.  One can
 * observe the list of namespaces, select each and browse their contents
 * like classes and properties for now.
 *
 */
public class OntologyViewTab implements TabPanel {


  /**
   * <p for="OntologyViewTab">Constructor </p>
   */
  public OntologyViewTab () {
    // Builds widgets only; no server call is made here because _tunnelClient stays null until
    // initialize runs.
    createGui();
  }

  /**
   * <p for="OntologyViewTab">Initializes the tab </p>
   */
  public void initialize(KPATApplet app,TunnelClient tunnelClient) {
    // Stores the collaborators before updateNamespaces runs, since it and every button handler
    // call _tunnelClient; _frame later becomes the owner of the load dialog.
    _applet = app;
    _tunnelClient = tunnelClient;
    _frame = app.getAppletFrame();
    updateNamespaces();
  }

  /**
   * <p for="OntologyViewTab">Returns the title of the tab </p>
   */
  public String getName() {
    return "Ontology View";
  }

  /**
   * <p for="OntologyViewTab">Returns the main panel of the tab </p>
   */
  public Component getDisplayComponent() {
    return _splitPane;
  }

  /**
   * <p for="OntologyViewTab">Creates the panels and widgets for the tab </p>
   */
  protected void createGui() {

    // This vector is the model's backing store, so updateNamespaces edits it directly and then
    // fires a change event; each element is one row held as a two-element Vector of namespace
    // object and Boolean.
    _namespListVector = new Vector();
    _model = new NamespaceTableModel(_namespListVector);
    _namespTable = new JTable(_model);
    // AbstractTableModel names its columns "A", "B", ... by default, so these lookups find columns
    // 0 and 1 and give them visible headers.
    _namespTable.getColumn("A").setHeaderValue("Namespace List");
    _namespTable.getColumn("B").setHeaderValue("Filtered");

    //Adjusting the column widths
    for(int i = 0; i < 2;i++){
      // The widths are preferred sizes only; the table's auto-resize shares out the real width, so
      // column 0 gets nearly all of it and the checkbox column stays narrow.
      TableColumn  tableMod = _namespTable.getColumnModel().getColumn(i);
      if (i == 0) {
        tableMod.setPreferredWidth(110);
      }
      else if ( i == 1) {
        tableMod.setPreferredWidth(4);
      }

    }

    JScrollPane scrollPaneNamespaces = new JScrollPane(_namespTable);
    scrollPaneNamespaces.getViewport().setBackground( _namespTable.getBackground());


    //Selecting cells of the table
    _namespTable.setCellSelectionEnabled(true);
    _namespTable.setShowGrid(true);
    _namespTable.setShowHorizontalLines(false);
    _namespTable.setShowVerticalLines(false);
    _namespTable.setColumnSelectionAllowed(false);
    // Clicks select whole rows, which the selection and filter handlers both depend on because
    // they read the selected row.
    _namespTable.setRowSelectionAllowed(true);

    // Column 0 reports String as its class, so this renderer draws the namespace column even
    // though its cells hold ModelNamespace objects; column 1 reports Boolean and keeps the default
    // checkbox renderer.
    _namespTable.setDefaultRenderer(String.class,new NamespaceTableCellRenderer());

    // A list's selection model is borrowed only so the table gets a multiple-interval model with
    // the selection handler already attached; the JList itself is never shown.
    JList list = new JList();
    ListSelectionModel lsm =  list.getSelectionModel();
    lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    lsm.addListSelectionListener(new TableListSelectionHandler());
    _namespTable.setSelectionModel(lsm);


    /*
     * Allows filtering capabilities.
     */
    _namespTable.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        // Only cell updates in column 1 count as filter toggles; fireTableDataChanged reports all
        // columns (-1), so refilling or clearing the table never reaches the server through here.
        if (e.getColumn() != 1) {
          return;
        }
        TableModel model = (TableModel) e.getSource();
        // The row comes from the table's current selection, not from the event, so the ticked
        // checkbox is expected to be in the selected row.
        int row = _namespTable.getSelectedRow();
        int col = _namespTable.getSelectedColumn();
        Object data =  model.getValueAt(row,0);
        String dataStr = data.toString();
        // Maps the displayed text back to the server's full namespace name, which is what the
        // filter calls take.
        String longStr = (String) _longNamesHashtable.get(dataStr);
        Boolean bol  = (Boolean) model.getValueAt(row,1);
        // The value has already been stored by setValueAt, so false means the box was just cleared
        // and the namespace leaves the filtered set, while true adds it; server errors are only
        // printed and the checkbox keeps its new state.
        if (!bol.booleanValue()){
          try {
            _tunnelClient.removeFilteredNamespace(longStr);
          }  catch( Exception ex){
            ex.printStackTrace();
          }

        }
        else{
          try {
            _tunnelClient.addFilteredNamespace(longStr) ;
          } catch(Exception exe) {
            exe.printStackTrace();
          }
        }

      }

    } );



    /*
     * Creates a button for saving the namespace
     */
    JButton saveNamespaceBtn = new JButton("Save Namespace");
    // Copies each web-hosted namespace document from the server's list into a local file named
    // after the last path segment.
    saveNamespaceBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        Set namespaces = null;
        try {
          // If the namespace list cannot be fetched, nothing is saved.
          namespaces = _tunnelClient.getAllNamespaces();
        } catch(Exception xcp) {
          xcp.printStackTrace();
          return;
        }

        Iterator it = namespaces.iterator();
        while (it.hasNext()) {
          try {
            String namespaceStr = (String)it.next();
            System.out.println("--->>namespaceStr: "+namespaceStr);
            // Only names containing "http" are fetched; every other entry is skipped.
            if (namespaceStr.indexOf("http") < 0) {
              continue;
            }

            URL url = new URL(namespaceStr);
            // The file name is the last segment of the URL path; for example, a path of
            // "/dir/name.owl" yields "name.owl", and the file is created relative to the working
            // directory, replacing any file with that name.
            String filename = url.getFile();
            int idx = filename.lastIndexOf("/");
            if (idx >= 0) {
              filename = filename.substring(idx + 1);
            }

            // Copies the stream in 2000-byte chunks until read returns -1.
            InputStream is = url.openStream();
            byte[] bytes = new byte[2000];
            File f = new File(filename);
            FileOutputStream fos = new FileOutputStream(f);
            int len;
            while ( (len = is.read(bytes)) > -1) {
              fos.write(bytes, 0, len);
            }
            is.close();
            fos.close();
            System.out.println("wrote a file: "+f.getCanonicalPath()+
                               " "+f.getName());
          } catch(Exception xcp) {
            // Each namespace has its own try block, so one failed download is printed and the loop
            // carries on with the rest.
            xcp.printStackTrace();
          }
        }
      }
    });



    /*
     * The loadNamespaceBtn button allows one to load a namespace
     * from a dialog.
     */
    JButton loadNamespaceBtn = new JButton("Load Namespace");
    // Opens a modal dialog for one namespace, then loads it on a SwingWorker while a progress
    // monitor and timer show activity.
    loadNamespaceBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        LoadNamespaceDialog dlg = new LoadNamespaceDialog();
        dlg.setTitle("Load Namespace");
        // showDialog blocks until the dialog hides and returns OK_SELECTED only when a non-empty
        // namespace was entered and its load button pressed.
        int selection = dlg.showDialog();
        if (selection == LoadNamespaceDialog.OK_SELECTED) {
          // The monitor's range is 0 to 100, matching the 0 to 99 values TimerListener cycles
          // through.
          _progressMonitor = new ProgressMonitor(_namespaceTab,"Loading Ontologies","standby...",0,100);
          _progressMonitor.setProgress(0);
          // Ticks once a second; it is started only after the worker, and it is stopped by
          // finished, by a load error or by cancelling.
          _timer = new Timer(1000, new TimerListener());

          // Declared final so the worker's anonymous class can read it; the dialog fills it with
          // at most one namespace.
          final Vector namespaces = dlg.getNamespaces();
          SwingWorker worker = new SwingWorker () {
              public Object construct() {

                Iterator namespaceIt = namespaces.iterator();
                while (namespaceIt.hasNext()) {
                  try {
                    String s = (String)namespaceIt.next();
                    // The monitor is handed to the tunnel client together with the namespace and
                    // the true flag, so the load call can use the same progress display.
                    _tunnelClient.loadOntology(s,true,_progressMonitor);
                  } catch(Exception xcp) {
                    // A failed load closes the monitor and stops the timer, but the loop still
                    // tries any remaining namespaces.
                    _progressMonitor.close();
                    _timer.stop();
                    xcp.printStackTrace();
                  }
                }
                return new Object();
              }

              // Runs once construct has returned: it rereads the namespace list so new ontologies
              // appear, closes the progress display and calls the applet's doDiscard.
              public void finished() {
                updateNamespaces();
                _progressMonitor.close();
                _timer.stop();
                _applet.doDiscard();
              }
            };
          worker.start();
          _timer.start();
        }
      }
    });

    
    // Left-hand panel: the scrolling namespace table fills the centre and the load and save
    // buttons sit below it.
    _namespaceTab = new JPanel();
    _namespaceTab.setLayout(new BorderLayout());
    _namespaceTab.setForeground(Color.WHITE);
    _namespaceTab.add(BorderLayout.CENTER, scrollPaneNamespaces);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(loadNamespaceBtn);
    buttonPanel.add(saveNamespaceBtn);
    _namespaceTab.add(BorderLayout.SOUTH, buttonPanel);

    /*
     * Panels for displaying the list of classes, properties, imported and instances.
     */
    _resultsNamespaceInfoPanel = new JPanel(new GridBagLayout());

    // Each of the four result lists lives in its own titled panel, stacked in rows 0 to 3 of the
    // results panel.
    JPanel classPanel = new JPanel(new GridBagLayout());
    classPanel.setBorder(new TitledBorder(new EtchedBorder()," List of Classes ",TitledBorder.LEFT,TitledBorder.TOP));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx= 1.0d;
    gbc.weighty= 1.0d;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(5,5,5,5);
    // Each titled panel has weight 1.0 in both directions, so the four panels split the height
    // equally and fill the width.
    _resultsNamespaceInfoPanel.add(classPanel,gbc);

    gbc = new GridBagConstraints();
    _classListModel = new DefaultListModel();
    _classList = new JList(_classListModel);
    JScrollPane  cPane = new JScrollPane(_classList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    // The wider side insets keep the list clear of the titled border.
    gbc.insets = new Insets(5,13,5,13);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.5d;
    gbc.weighty = 0.5d;
    classPanel.add(cPane,gbc);


    JPanel propPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    propPanel.setBorder(new TitledBorder(new EtchedBorder()," List of Properties ",TitledBorder.LEFT,TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx= 1.0d;
    gbc.weighty= 1.0d;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(5,5,5,5);
    _resultsNamespaceInfoPanel.add(propPanel,gbc);

    gbc = new GridBagConstraints();
    _propListModel = new DefaultListModel();
    _propList = new JList(_propListModel);
    JScrollPane  pPane = new JScrollPane(_propList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets = new Insets(5,13,5,13);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.5d;
    gbc.weighty = 0.5d;
    propPanel.add(pPane,gbc);


    JPanel instPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    instPanel.setBorder(new TitledBorder(new EtchedBorder()," List of Instances Defined ",TitledBorder.LEFT,TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx= 1.0d;
    gbc.weighty= 1.0d;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(5,5,5,5);
    _resultsNamespaceInfoPanel.add(instPanel,gbc);


    gbc = new GridBagConstraints();
    _instListModel = new DefaultListModel();
    _instList = new JList(_instListModel);
    JScrollPane  iPane = new JScrollPane(_instList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets = new Insets(5,13,5,13);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.5d;
    gbc.weighty = 0.5d;
    instPanel.add(iPane,gbc);


    JPanel impPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    impPanel.setBorder(new TitledBorder(new EtchedBorder()," List of Imported Namespaces ",TitledBorder.LEFT,TitledBorder.TOP));
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx= 1.0d;
    gbc.weighty= 1.0d;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(5,5,5,5);
    _resultsNamespaceInfoPanel.add(impPanel,gbc);


    gbc = new GridBagConstraints();
    _impListModel = new DefaultListModel();
    _impList = new JList(_impListModel);
    JScrollPane  ipPane = new JScrollPane(_impList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets = new Insets(5,13,5,13);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.5d;
    gbc.weighty = 0.5d;
    impPanel.add(ipPane,gbc);



    /*
     * The panel with the two panels will be added to a SplitPane and 
     * displayed in the parent panel.
     */
    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Starts the divider 300 pixels from the left, giving the namespace table that much width.
    _splitPane.setDividerLocation(300);
    // With HORIZONTAL_SPLIT the top and bottom components are placed left and right, so the table
    // is on the left and the results on the right.
    _splitPane.setTopComponent(_namespaceTab);
    _splitPane.setBottomComponent(_resultsNamespaceInfoPanel);
  }

  /*
   * This method updates the namespaces in the list. The list namepaces obtained
   * can be filtered.
   */
  public void updateNamespaces() {
    // Any exception ends the loop early, but the table is still notified below, so it shows
    // whatever rows were built before the failure.
    try {
      // reset previous contents if any
      if(_namespTable != null && _namespTable.getRowCount() > 0) {
        // Old rows are dropped so the list is rebuilt from the server rather than appended to.
        _namespListVector.removeAllElements();
      }

      // Filtered names are fetched first so each row's checkbox state can be set as it is built.
      Set filtNamsp = _tunnelClient.getFilteredNamespaces();
      Set namespaces = _tunnelClient.getAllNamespaces();


      int i = 0;
      Iterator namespacesIt = null;
      namespacesIt = namespaces.iterator();
      String name = null;

      while (namespacesIt.hasNext()) {
        name = (String)namespacesIt.next();
        //Takes care of blank namespaces.
        ModelNamespace namespace ;
        // A blank server name becomes a namespace shown as "Empty", while the map keeps the real
        // blank string as its full name.
        if(name.equals(""))
          namespace = new ModelNamespace("Empty");
        else
          namespace = new ModelNamespace(name) ;
        String namespStr = namespace.toString().trim();
        // The first mapping for a display string is kept; entries are never removed from this map,
        // so names seen in earlier refreshes stay resolvable.
        if(!_longNamesHashtable.containsKey(namespStr)) {
          _longNamesHashtable.put(namespStr,name);
        }

        // Every row ends with exactly two cells: the namespace object, then a Boolean saying
        // whether it is filtered.
        Vector row = new Vector();
        row.add(namespace);
        //List of filtered namespaces
        if(!filtNamsp.isEmpty() ) {
          // Linear scan of the filtered set; a match appends true and stops the scan.
          Iterator filtIt =  filtNamsp.iterator();
          while( filtIt.hasNext() ) {
            String filtName = (String)filtIt.next();
            if(name.equals(filtName)) {
              row.add(new Boolean(true));
              break;
            }
          }
          // Still one cell after the scan means no match, so false is added as the second cell.
          if(row.size() == 1 ) {
            row.insertElementAt(new Boolean(false),1);
          }
        }
        else {
          row.add(new Boolean(false));
        }

        // Because i starts at 0 and counts up, rows keep the iteration order of the server's set.
        _namespListVector.insertElementAt(row,i++);

      }

    } catch(Exception xcp) {
      xcp.printStackTrace();
    }
    // One data-changed event repaints the whole table; its column index is -1, so the filter
    // listener ignores it.
    _model.fireTableDataChanged();
    _namespTable.revalidate();
  }


  /*
   * This method retrieves the information on the selected namespace
   */
  protected void getNamespaceInformation(String node) {

    // Each query runs in its own try block, so a failure in one list shows a "No data n" entry
    // there without stopping the others.
    if (node == null)
      return;
    //Removing any prior information
    _classListModel.removeAllElements();
    _propListModel.removeAllElements();
    _instListModel.removeAllElements();
    _impListModel.removeAllElements();

    // The selected row's text is rebuilt into a ModelNamespace and trimmed the same way
    // updateNamespaces built its map keys; a key with no map entry leaves longStr null, the
    // equalsIgnoreCase calls then throw, and all four lists show their "No data" entries.
    ModelNamespace nodeNamespace = new ModelNamespace(node);
    String namespStr = nodeNamespace.toString().trim();
    String longStr = (String)_longNamesHashtable.get(namespStr);

    try{
      // A full name of "Empty" in any case is sent to the server as the blank namespace.
      if(longStr.equalsIgnoreCase("Empty"))
        longStr = "";
      //class information
      Set classSet = _tunnelClient.getClassesDefInNamespace(longStr);
      String[] strArray = null ;
      // An empty result shows a placeholder line so the list is never left blank.
      if(classSet.size() == 0){
        _classListModel.addElement("Class is empty");
      }
      else {
        strArray = getStringArray(classSet);
        for(int j = 0; j <  strArray.length; j++) {
          _classListModel.addElement(strArray[j]);
        }
      }
    }
    catch(Exception e1) {
      _classListModel.addElement("No data 1");
    }

    try{
      //Properties information
      if(longStr.equalsIgnoreCase("Empty"))
        longStr = "";
      // Each later block repeats the "Empty" check; after the first block has run it finds "" and
      // changes nothing.
      Set propSet = _tunnelClient.getPropertiesDefInNamespace(longStr);
      String[] strArray = null ;
      if(propSet.size() == 0){
        _propListModel.addElement("Prop is empty");
      }
      else {
        strArray = getStringArray(propSet);
        for(int j = 0; j <  strArray.length; j++) {
          _propListModel.addElement(strArray[j]);
        }
      }
    }
    catch(Exception e2) {
      _propListModel.addElement("No data 2");
    }

    try{
      //Instances information
      if(longStr.equalsIgnoreCase("Empty"))
        longStr = "";
      Set instSet = _tunnelClient.getInstancesDefInNamespace(longStr);
      String[] strArray = null ;
      if(instSet.size() == 0){
        _instListModel.addElement("Instance is empty");
      }
      else {
        strArray = getStringArray(instSet);
        for(int j = 0; j <  strArray.length; j++) {
          _instListModel.addElement(strArray[j]);
        }
      }
    }
    catch(Exception e3) {
      _instListModel.addElement("No data 3");
    }

    try{
      //Imported Namespaces
      if(longStr.equalsIgnoreCase("Empty"))
        longStr = "";
      Set impSet = _tunnelClient.getNamspacesImportedByNamespace(longStr);
      String[] strArray = null ;
      if(impSet.size() == 0){
        _impListModel.addElement("Import is empty");
      }
      else {
        strArray = getStringArray(impSet);
        for(int j = 0; j <  strArray.length; j++) {
          _impListModel.addElement(strArray[j]);
        }
      }
    }
    catch(Exception e4) {
      _impListModel.addElement("No data 4");
    }

    // The lists were changed through their models, so revalidating the panel lets the layout
    // respond to any change in their preferred sizes.
    _resultsNamespaceInfoPanel.revalidate();
  }

  /**
   * <p for="OntologyViewTab">Returns the panel for space where results will be shown </p>
   */
  public JPanel getResultsPanel() {
    return _resultsNamespaceInfoPanel;
  }

  /**
   * <p for="OntologyViewTab">Returnsthe namespace panel </p>
   */
  public JPanel getNamespaceTab() {
    return _namespaceTab;
  }

  /*
   * Private method used to retirieve a set to be displayed as a string array.
   */
  private String[] getStringArray(Set namespaceSet) {
    // Copies the set in iteration order into an array of exactly its size; every element must be a
    // String or the cast throws.
    String[] strArray = new String[namespaceSet.size()];
    int i = 0;
    Iterator it = namespaceSet.iterator();
    while(it.hasNext()) {
      strArray[i] = (String)it.next();
      i++;
    }
    return strArray;
  }

  private void removeNamespaceInfo() {
    // Greys out all four result lists; the selection handler turns them back on for a row that has
    // text.
    _classList.setEnabled(false);
    _propList.setEnabled(false);
    _impList.setEnabled(false);
    _instList.setEnabled(false);

  }

  /**
   * Maps a namespace's trimmed display text to the full name the server uses; filtering, the info
   * lookup and the tooltips all rely on it.
   */
  protected Hashtable _longNamesHashtable = new Hashtable();
  protected JList _classList;
  protected DefaultListModel _classListModel;
  protected JList _propList;
  protected DefaultListModel _propListModel;
  protected JList _impList;
  protected DefaultListModel _impListModel;
  protected JList _instList;
  protected DefaultListModel _instListModel;
  protected JPanel  _namespaceTab;
  protected JPanel _resultsNamespaceInfoPanel;
  protected JTable _namespTable ;
  protected NamespaceTableModel _model;
  protected ProgressMonitor _progressMonitor;
  protected Timer _timer;

  protected TunnelClient _tunnelClient;
  /**
   * The same Vector object held by _model, so changes here show in the table after a fire call.
   */
  protected Vector _namespListVector;
  private KPATApplet _applet;

  /*
   * Split Panel
   */
  protected JSplitPane _splitPane;

  /**
   * Owner window for the modal load dialog, set in initialize.
   */
  private JFrame _frame;




  /**
   * Drives the progress monitor with a counter that goes 0, 1, ..., 99 and then back to 0, so the
   * bar keeps moving for as long as loading runs.
   */
  class TimerListener implements ActionListener {
    private int i = 0;

    public void actionPerformed(ActionEvent evt) {
      // Cancelling the monitor closes it and stops this timer.
      if (_progressMonitor.isCanceled()) {
        _progressMonitor.close();
        _timer.stop();
      } else {
        _progressMonitor.setProgress(i);
        if (i<99)
          i++;
        else
          i=0;
      }
    }
  }



  /*
   * Class for handling the selection of the namespace
   */

  public class TableListSelectionHandler implements ListSelectionListener {
    /**
     * Runs on each change to the table's selection model and refills the result lists from the row
     * found by getSelectedRow.
     */
    public void valueChanged(ListSelectionEvent evt) {
      ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
      if (lsm.isSelectionEmpty()) {
        System.out.println("No element was selected.");
      } else {
        int row = _namespTable.getSelectedRow();
        int col = _namespTable.getSelectedColumn();

        // Column 0 holds the namespace object, whose text is both the display name and the lookup
        // key.
        Object data = _model.getValueAt(row,0);
        if(data.toString() == null) {
          removeNamespaceInfo();
        }
        else {     //Enabling values
          _classList.setEnabled(true);
          _propList.setEnabled(true);
          _instList.setEnabled(true);
          _impList.setEnabled(true);
        }
        // Called for any non-empty selection, after the lists have been switched on or off.
        getNamespaceInformation(data.toString());
      }
    }


  }

  /*
   * The model for the table of namespaces
   *
   */

  private class NamespaceTableModel extends AbstractTableModel  {

    /**
     * Backing rows, shared with the tab's _namespListVector rather than copied.
     */
    protected Vector _namespList;
    public NamespaceTableModel(Vector namespList) {
      _namespList = namespList;
    }

    /**
     * A null vector counts as zero rows.
     */
    public int getRowCount() {
      int count = -1;
      if(_namespList != null){
        count = _namespList.size();
      }
      else
        count = 0;
      return count;
    }

    /**
     * These classes choose the renderers: String for column 0 selects the custom renderer, Boolean
     * for column 1 gives a checkbox.
     */
    public Class getColumnClass(int c) {
      if(c == 0)
        return (new String()).getClass();
      else if (c ==1)
        return (new Boolean(false)).getClass();
      else
        return null;
    }

    public int getColumnCount(){
      return 2;
    }

    public boolean isCellEditable(int row,int col){
      //Only the filtered namespace can be edited.
      if (col == 1)
        return true;
      else
        return false;
    }

    /**
     * Returns null when there is no backing vector; otherwise it reads the given cell from the
     * row's inner Vector.
     */
    public Object getValueAt(int row,int column) {
      if ( _namespList == null ) {
        return null;
      }
      else{
        Object obj =  ((Vector)_namespList.get(row)).get(column);
        return obj;
      }

    }

    /**
     * Replaces the cell by removing and reinserting at the same index, so the row keeps its two
     * cells in order.
     */
    public void setValueAt(Object value,int row,int col) {
      Vector rowVec = (Vector)_namespList.get(row);
      rowVec.removeElementAt(col);
      rowVec.insertElementAt(value,col);
      // This single-cell event carries the column index, which is how a checkbox edit in column 1
      // reaches the filter listener.
      fireTableCellUpdated(row, col);

    }


    /**
     * Both removal helpers fire a whole-table change, which the filter listener ignores.
     */
    public void removeNamespaceAtRow(int row) {
      _namespList.removeElementAt(row);
      fireTableDataChanged();
    }

    // convenience method to clear the content of the table and model
    public void removeAllNamespaces() {
      _namespList.removeAllElements();
      fireTableDataChanged();
    }


  }


  /*
   * Class for renderer
   */

  public class NamespaceTableCellRenderer extends JLabel implements TableCellRenderer {
    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public NamespaceTableCellRenderer() {
      // Need to ensure that the background of this label is rendered
      // Otherwise the label will be transparent.
      setOpaque(true);
    }

    /**
     * Reuses one label for every cell; the label is opaque, so the background set here is painted.
     */
    public Component getTableCellRendererComponent(
						   JTable table, Object value,
						   boolean isSelected,
						   boolean hasFocus, int row,
						   int column) {

      // The cell text is the namespace's toString, and the same string is the map key used to find
      // the tooltip.
      String key = value.toString();
      String longName = (String)_longNamesHashtable.get(key);
      setText(key);
      // The tooltip shows the server's full name; with no map entry the tooltip is null and none
      // appears.
      String tip = longName;
      setToolTipText(tip);
      if (isSelected) {
	setBackground(table.getSelectionBackground());
	setForeground(table.getSelectionForeground());
      } else {
	setBackground(table.getBackground());
	setForeground(table.getForeground());
      }
      setFont(new Font("Dialog",Font.PLAIN,11));

      return this;
    }
  }


  /**
   * Popup dialog displayed for selecting a namespace to load
   */
  private class LoadNamespaceDialog extends JDialog {

    /**
     * Values showDialog can return; the dialog starts at CANCEL_SELECTED and changes it only on a
     * successful load press.
     */
    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 0;

    private static final int INITIAL_WINDOW_WIDTH = 800;
    private static final int INITIAL_WINDOW_HEIGHT = 400;


    public LoadNamespaceDialog() {
      super (_frame);
      setModal(true);
      setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the window horizontally and puts it a quarter of the way down; on a 1920 by 1080
      // screen x is (1920 - 800) / 2 = 560 and y is (1080 - 400) / 4 = 170. pack() at the end then
      // resizes the dialog to its preferred size and keeps this position.
      int x = (screen.width - INITIAL_WINDOW_WIDTH) / 2;
      int y = (screen.height - INITIAL_WINDOW_HEIGHT) / 4;
      setBounds(x, y, INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + 24);

      JLabel directionsLbl = new JLabel("Please enter a namespace OR choose from the list:");
      _namespaceFld = new JTextField();
      JButton loadFromTextFldBtn = new JButton("Load Namespace");
      loadFromTextFldBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          String namespace = _namespaceFld.getText().trim();
          if (namespace.length() == 0) {
            JOptionPane.showMessageDialog(_namespaceTab,
                                          "Please enter a namespace",
                                          "Invalid input",JOptionPane.ERROR_MESSAGE);
            return;
          }

          // Adds the trimmed text as the only namespace, marks the dialog as confirmed and hides
          // it, which lets the blocked showDialog call return.
          _namespaces.add(namespace);
          _selection = OK_SELECTED;
          hide();
        }
      });

      // The pick list is filled from the built-in default ontologies, one entry per array element.
      String[] s = DefaultOntologies.myDefaultOntologies;
      Vector v = new Vector();
      for (int i=0; i < s.length; i++) {
        v.add(s[i]);
      }

      _namespaceList = new JList(v);
      _namespaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane defaultNamespaceScrollPane = new JScrollPane(_namespaceList);
      // Choosing an entry only copies it into the text field; the load button must still be
      // pressed, so an edited or typed value is what gets loaded.
      _namespaceList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
          String namesp = (String)_namespaceList.getSelectedValue();
          _namespaceFld.setText(namesp);
        }
      });

      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Hides without touching _selection, so showDialog returns CANCEL_SELECTED; closing the
          // window also leaves it unchanged.
          hide();
        }
      });

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.NORTHWEST;
      getContentPane().setLayout(gbl);
      gbc.insets = new Insets(13,13,5,13);
      gbc.gridx = 0; gbc.gridy=0; gbc.gridwidth =2;
      getContentPane().add(directionsLbl, gbc);
      gbc.gridy++;
      gbc.insets = new Insets(13,13,5,13);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth=2;
      getContentPane().add(_namespaceFld, gbc);
      gbc.gridy++;
      getContentPane().add(defaultNamespaceScrollPane, gbc);

      JPanel btnPanel = new JPanel(new GridBagLayout());
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbc.insets = new Insets(13,13,13,13);
      gbc.gridwidth=2;
      gbc.gridx=0; gbc.gridy++;
      getContentPane().add(btnPanel, gbc);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbc.insets = new Insets(13,13,13,23);
      gbc.gridx = 0; gbc.gridy = 0;
      gbc.ipadx = 15;
      btnPanel.add(loadFromTextFldBtn, gbc);

      gbc.insets = new Insets(13,23,13,13);
      gbc.gridy = 0;  gbc.gridx=1;
      gbc.ipadx = 15;
      btnPanel.add(cancelBtn, gbc);

      // Sizes the dialog to its components' preferred sizes.
      pack();
    }

    /**
     * Because the dialog is modal, show() blocks until hide() is called, so _selection already
     * holds the user's choice when it is returned.
     */
    public int showDialog() {
      show();
      return _selection;
    }
    public Vector getNamespaces() {
      return _namespaces;
    }

    /**
     * Starts empty for each new dialog and gets one entry only when the load button accepts
     * non-empty text.
     */
    private Vector _namespaces = new Vector();
    private JTextField _namespaceFld;
    private JList _namespaceList;
    /**
     * Defaults to cancel so that any way of closing other than a valid load press counts as a
     * cancel.
     */
    private int _selection = CANCEL_SELECTED;
  }


}
