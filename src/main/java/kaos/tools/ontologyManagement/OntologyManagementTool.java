/*
 * Fetches OWL ontologies and everything they import from the web into one in-memory table that
 * maps each URL to its text. It saves that table to disk as a serialized snapshot, reloads it, and
 * answers HTTP GET requests on a port with the stored text. main() calls getDefaultNamespaces() to
 * fill the list of default URLs, then init(String[]). With no arguments, init builds a two-tab
 * Swing window: one tab gathers and saves, the other loads and serves. With -ontology and
 * -autoStart arguments, init loads a snapshot and starts the static server loop without that
 * window. The static _ontologyFilesHashtable is the single store: gathering, snapshot loading and
 * the Clear button write it, and both server loops and the list double-click read it.
 */
package kaos.tools.ontologyManagement;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import jtp.ReasoningException;

import kaos.core.util.Logger;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.SwingWorker;
import kaos.ontology.DefaultOntologies;
import kaos.ontology.repository.OntologyRepository;

/**
 * This presents a simple implementation of a Proxy Server for serving OWL ontologies. 
 * Ontologies files handled by the proxy have to be compressed in a HashTable and then 
 * saved to a file, loading the file or creating the file will be enough to begin serving.
 * </p>
 * <p>
 * gatherOntologies() uses OntologyRepository.loadOntology()
 *  to read the ontology from a namespace and then find it's imports and then recursively call
 *  gatherOntologies() with the imports to continue to load the complete ontology.
 * </p>
 * <p>
 *  The ontology loader is reset after each load -
 *  loadOntologySnapshotFromFile(String) loads a snapshot given on the command line
 * </p>
 */

public class OntologyManagementTool
    {
    /**
     * Each constructor replaces the static table with a new empty one, so building a second
     * instance also empties the table every other instance and autoStartProxy see.
     */
    public OntologyManagementTool()
        {
        _ontologyFilesHashtable = new Hashtable<String, String>();
        }

    /**
     *
     * @param args
     */
    public OntologyManagementTool(String[] args)
        {
        // The arguments are ignored here; init(String[]) is what reads them.
        _ontologyFilesHashtable = new Hashtable<String, String>();
        }

    /**
     * getDefaultNamespaces() must run before init because createGui reads _shortNameVector to fill
     * the combo box, and that vector only exists once getDefaultNamespaces has created it.
     */
    public static void main(String[] args)
        {            
        OntologyManagementTool omt = new OntologyManagementTool();
        omt.getDefaultNamespaces();
        omt.init(args);
        }
    /**
     * Init the part of the gui with out an ontology provided on the command line.
     */
    protected void init()
        {
            _ontDialog = new OntologyDialog();
            setLocation(_ontDialog);
            _ontDialog.setVisible(true);
            // _statusCreateStr collects every status message of the Create tab, and the status
            // area is reset to its whole contents on each update. It is created only on this GUI
            // path.
            _statusCreateStr = new StringBuffer();
        }
    /**
     * Init the part of the gui with the string provided on the command line.
     */
    protected void init( String[] args )
        {
        /*---------------------------------------------------------------------
        * Init the Window and associated parts.  Note that we don't have to put
        * the _ontDialog in a JFrame since it's already a JFrame.
        --------------------------------------------------------------------*/
        if ( args.length == 0 )
            {
            // With no arguments only the window is shown. The snapshot and server options below
            // are skipped.
            init();
            return;
            }

         // Only the first "-ontology" counts, and the argument after it is the snapshot path. For
         // example, "-ontology snap.ont -autoStart 8085" loads snap.ont here, and the next loop
         // starts serving on port 8085.
         for ( int argIndex = 0; argIndex < args.length; argIndex++ )
            {
            if ( !args[argIndex].equalsIgnoreCase( "-ontology" ) )
                {
                continue;
                }
           
            if (_logger.isEnabledFor(4))
                {
                _logger.logMessage("loading " + args[argIndex+1], 4);
                }
            
            // This loads the file into the static table without a file chooser. On this path no
            // window has been built, so an empty-file dialog gets a null parent.
            loadOntologySnapshotFromFile(args[argIndex+1]);
            break;
            } 
            
            // A second pass looks for "-autoStart" independently of the first one, so the options
            // may appear in either order. Only the first occurrence is used.
            for ( int argIndex = 0; argIndex < args.length; argIndex++ )
            {
            if ( !args[argIndex].equalsIgnoreCase( "-autoStart" ) )
                {
                continue;
                }
           
            // A port that is not a whole number throws NumberFormatException here, and then no
            // server is started.
            int port = new Integer(args[argIndex+1]).intValue();
            if (_logger.isEnabledFor(4))
                {
                _logger.logMessage("auto starting on port "+port, 4);
                }
            
            // The static server loop reads the same static table that the snapshot load above has
            // just filled.
            autoStartProxy(port);
            break;
            } 
        }

    protected void getDefaultNamespaces()
        {
        _defaultOntHashtable = new Hashtable<String, String>();
        // Index 0 holds the "Input URL" prompt, and the default URLs follow from index 1 in the
        // order given by DefaultOntologies.
        _shortNameVector = new Vector<String>();

        // The parent is _ontDialog, which is still null when main calls this method before init.
        _progressMonitor = new ProgressMonitor(_ontDialog,
                                  "Loading Default Ontologies",
                                  "standby...", 0, 100);
        _progressMonitor.setProgress(0);

        // The timer fires once a second. Its TimerListener cycles the progress bar, because the
        // bar shows activity rather than a real fraction done.
        _timer = new Timer(1000, new TimerListener());

        final SwingWorker worker = new SwingWorker()
            {
            public Object construct()
                {
                // construct() runs on the SwingWorker's own thread, so the vector and table fill
                // in the background while the timer animates the monitor.
                String[] defOntologies = DefaultOntologies.myDefaultOntologies;
                _shortNameVector.insertElementAt("Input URL",0);
                for ( int i = 0; i < defOntologies.length; i++ )
                    {
                    String s = parseURL(defOntologies[i]);
                    _defaultOntHashtable.put(s,defOntologies[i]);
                    // insertElementAt(i+1) keeps the URLs after the prompt at index 0. For
                    // example, the third default URL lands at index 3.
                    _shortNameVector.insertElementAt(defOntologies[i],i+1);
                    }
                return new Object();
                }
            // finished() closes the monitor and stops the timer once construct has returned.
            public void finished()
                {
                
                _progressMonitor.close();
                _timer.stop();
                }
            };

        worker.start();
        _timer.start();
        }

    protected String parseURL(String urlString)
        {
        String name = null;
        if (urlString != null)
            {
        StringTokenizer t = new StringTokenizer(urlString,"/");
        while (t.hasMoreTokens())
            name = t.nextToken();
        }
        else _createStatusArea.setText (">>Error!. URL is null<<");
        return name;
        }

        /**
       * Gets an Ontology from the Web, then gathers its imports
       * @param urlString URL to be retrieved
       */
    protected void gatherOntologies(String urlString)
        {
        URL url = null;
        // The initial capacity is 50K characters. The StringBuffer grows past that for larger
        // documents.
        StringBuffer buf = new StringBuffer(1024*50);
        int position = 0;

        char[] buffer = new char[1024]; // A small 1K buffer
        int numTotalCharsRead = 0;

     //----- open URL and add contents to buffer ------------
        try
            {
            url = new URL(urlString);
            // setDefault replaces the process-wide Authenticator on every call. java.net asks it
            // for credentials whenever a server demands them, which brings up AuthImpl's dialog.
            Authenticator.setDefault(new AuthImpl());
            _createStatusArea.setText(_statusCreateStr.
                        append("\r\nLoading ontology: "+urlString).toString());
            // The raw text is read here. It is later stored as the table value, separately from
            // the parse done by the repository below.
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            InputStreamReader isr = new InputStreamReader(bis, "UTF-8");

            int numCharsRead;
            // read returns -1 at end of stream, and that ends the loop. Each pass appends exactly
            // the numCharsRead characters just read.
            while ( (numCharsRead = isr.read(buffer, 0, buffer.length)) >= 0 )
                {               
                buf.append(buffer, 0, numCharsRead);

                numTotalCharsRead += numCharsRead;
                }

            try
                {
                    // Moving the caret to the start of the last line makes the scroll pane show
                    // the newest status text. The same step follows every status update in this
                    // class.
                    position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
                    _createStatusArea.setCaretPosition(position);
            } catch (BadLocationException ble){ble.printStackTrace();}

            bis.close();
            }
        catch (IOException e)
            {
                // A bad URL (MalformedURLException is an IOException) or a failed download is
                // reported and the method returns. Such a URL is never added to the table and its
                // imports are not followed.
                System.out.println("*****IOException: "+e.toString());
                _createStatusArea.setText(_statusCreateStr.
                                                    append("  - URL not correct, bad request").toString());
                _createStatusArea.setText(_statusCreateStr.
                                                    append("\r\nException: "+e.toString()).toString()+"\r\n");
            try
                {
                    position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
                    _createStatusArea.setCaretPosition(position);
            } catch (BadLocationException ble){ble.printStackTrace();}

            return;

            }
        
        
        Set myImports=null;
        try
        {
            
            System.out.println("*****Finding Imports in the current ontology");
           
            // The repository parses the same URL to find its owl:imports. The loader is reset
            // afterwards so the next URL in the recursion starts from a fresh loader.
            _myOntologyRepository.loadOntology(urlString,false);
            myImports = _myOntologyRepository.getNamspacesImportedByNamespace(urlString);
            _myOntologyRepository.resetOntologyLoader(null);
            
            printDebugString(".getOntology: " + urlString + " imports " + myImports, 5);
           
        }
        catch(ReasoningException re)    
        {
            // The text downloaded but did not parse as an ontology. It is not stored and its
            // imports are not followed.
            System.out.println("-->>ReasoningException: "+re.toString());
            _createStatusArea.setText(_statusCreateStr.
                                                append("  - URL loaded but ontology not correct").toString());
            _createStatusArea.setText(_statusCreateStr.
                                                append("\r\nException: "+re.toString()).toString());
            
            try
            {
                position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
                 _createStatusArea.setCaretPosition(position);
            }
            catch (BadLocationException blex)
                    {   blex.printStackTrace();   }
            return;
        }
        
        catch (Exception e)
        {
            System.out.println("-->>Exception: "+e.toString());
            _createStatusArea.setText(_statusCreateStr.
                                               append("\r\n  - URL not loaded correctly the second time").toString());
            _createStatusArea.setText(_statusCreateStr.
                                                append("\r\nException: "+e.toString()).toString());
           
            try
            {
                position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
                _createStatusArea.setCaretPosition(position);
            }
            catch (BadLocationException blex)
                    { blex.printStackTrace();   }
            
            return;
        }   //end catch
            
        // The text is stored only after both the download and the parse have succeeded. The URL
        // string as given is the key, which is also what a proxy request line must carry to be
        // found.
        updateOntologyHashtable(urlString,buf);
        printDebugString(".getOntology:  _ontologyFilesHashtable - " + _ontologyFilesHashtable.keySet(), 5);
            
        _createStatusArea.setText(_statusCreateStr.
                                                                     append(" - Successful").toString());

        try {
            position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
            _createStatusArea.setCaretPosition(position);
            } catch (BadLocationException blex)
                { blex.printStackTrace();   }

        // Each import not already in the table is gathered recursively. Because the current URL is
        // stored before this loop runs, cycles end: if A imports B and B imports A, gathering B
        // finds A already present and skips it.
        Iterator myImportsIterator = myImports.iterator();
        while(myImportsIterator.hasNext())
            {
            String currentImport = (String) myImportsIterator.next();
            if(_ontologyFilesHashtable.containsKey(currentImport))
                {continue;}
            else
                {gatherOntologies(currentImport);}
            }               
        }

    /**
     * The chooser starts at the last chosen path and offers the .ont filter.
     */
    protected void saveOntologySnapshot()
        {
        boolean creatSuccess = false;
        JFileChooser chooser = new JFileChooser(_configPath);
        ExampleFileFilter configFilter = new ExampleFileFilter();
        configFilter.addExtension("ont");
        configFilter.setDescription("Ontology Files");
        chooser.addChoosableFileFilter(configFilter);
        chooser.setFileFilter(configFilter);


        int returnVal = chooser.showSaveDialog(_ontDialog);
        if(returnVal != JFileChooser.APPROVE_OPTION)
            return;
        String filename = chooser.getSelectedFile().getPath();
        // The suffix is added only when ".ont" appears nowhere in the name. "snap" becomes
        // "snap.ont", while "snap.ontx" is left as it is.
        if(filename.indexOf(".ont") < 0 )
            {
            filename += ".ont";
            }
            // The chosen path becomes the starting point for both save and load choosers, since
            // _configPath is static.
            _configPath = filename;

        try
            {
            FileOutputStream fos = new FileOutputStream(filename);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // An empty table writes nothing, leaves creatSuccess false, and so reports "Unable to
            // create Snapshot". The file itself is still created, because the stream was already
            // opened.
            if(_ontologyFilesHashtable.isEmpty())
            {
                printDebugString("<<Error:The Ontology table is empty>>", 2);
            }
            else
                {                
                // The whole Hashtable of URL-to-text Strings is serialized as one object.
                // openSnapshotStream reads back exactly this shape.
                oos.writeObject(_ontologyFilesHashtable);
                creatSuccess = true;
                }
            oos.close();
        }catch(IOException e)
                {
                creatSuccess = false;
                e.printStackTrace();
                }
       if(creatSuccess)
            {
            // The success message goes to the Create status area unless the Provider tab is the
            // selected one, in which case it goes to the provider list.
            if(_statusCreateStr!=null && !_tabProviderActive)
                {
                _createStatusArea.setText(_statusCreateStr.
                                                append("\r\nSnapshot successfully created").toString());
                }
            else
                    _ontProvListModel.addElement("Snapshot successfully saved");
            }
       else
            {
            _createStatusArea.setText(_statusCreateStr.append("\r\nUnable to create Snapshot").toString());
            }

        try {
            int position =  _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
            _createStatusArea.setCaretPosition(position);
            }
        catch (BadLocationException ble){ble.printStackTrace();}
        }
    /**
     * Add URL of ontologyName and buffer object to _ontologyFilesHashtable
     * @param ontologyName
     * @param buffer
     */
    public void updateOntologyHashtable(String ontologyName, StringBuffer buffer)
        {
        // The value stored is a String copy of the buffer, so later changes to the caller's
        // StringBuffer do not alter the table. Any earlier text under the same URL is replaced.
        _ontologyFilesHashtable.remove(ontologyName);
        _ontologyFilesHashtable.put(ontologyName,buffer.toString());
        }

    protected void loadOntologySnapshotFromFile()
        {
        JFileChooser chooser = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("ont");
        filter.setDescription("Ontologies");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(_ontDialog);
        if(returnVal == JFileChooser.APPROVE_OPTION)
            {
            String filename = chooser.getSelectedFile().getPath();
            _configPath = filename;
            if (_logger.isEnabledFor(4))
                {
                _logger.logMessage("Opening " + filename + "....", 4);
                }

            ObjectInputStream ois = null;

            try
                {
                try
                    {
                    ois = openSnapshotStream(new FileInputStream(filename));
                    // The loaded table replaces the shared static one as a whole. If readObject
                    // throws, this assignment never happens and the previous table stays in place.
                    _ontologyFilesHashtable = (Hashtable) ois.readObject();
                    StringBuffer contents = new StringBuffer();
                    Enumeration en = _ontologyFilesHashtable.keys();
                    while(en.hasMoreElements())
                        {
                        String key = (String)en.nextElement();
                        // Each URL key is appended to the provider list. Earlier list entries are
                        // not cleared, so repeated loads add to what is already shown.
                        _ontProvListModel.addElement(key);

                    }
                    _fileTextField.setText(filename);
                }
            finally
                {
                // The finally block runs on failure as well, so these closing lines appear even
                // when the file could not be read.
                _ontProvListModel.addElement("\r\n");
                _ontProvListModel.addElement("\r\nFinished Loading the Snapshot");
                _ontProvListModel.addElement("\r\n");
                if(ois != null)
                    {
                    ois.close();
                    }
                }
                // getSize()-1 is the index of the last entry, and scrolling to it keeps the newest
                // line visible.
                int position = _ontProvListModel.getSize();
                //Scroll the _ontProvList to make the last entry visible.
                _ontProvList.ensureIndexIsVisible(position-1);
                }
            catch(Exception ex)
                {
                ex.printStackTrace();
                }
            // This also fires when reading failed and the table that was kept was already empty.
            if(_ontologyFilesHashtable.isEmpty())
                {
                JOptionPane.showMessageDialog(_ontDialog,
                                    "The File is Empty!",
                                    "Error loading the ontology file",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    /**
     * Loads a snapshot from the given file path without the file chooser,
     * for use from the command line.
     */
    protected void loadOntologySnapshotFromFile(String filename)
        {
         if (_logger.isEnabledFor(4))
                {
                _logger.logMessage("Opening " + filename + "....", 4);
                }

            ObjectInputStream ois = null;

            try
                {
                try
                    {
                    // This has the same restricted stream and table replacement as the chooser
                    // version, but it does not update the list or the file field, which may not
                    // exist on the command-line path.
                    ois = openSnapshotStream(new FileInputStream(filename));
                    _ontologyFilesHashtable = (Hashtable) ois.readObject();
                }
            finally
                {
                if(ois != null)
                    {
                    ois.close();
                    }
                }
                }
            catch(Exception ex)
                {
                ex.printStackTrace();
                }
            if(_ontologyFilesHashtable.isEmpty())
                {
                JOptionPane.showMessageDialog(_ontDialog,
                                    "The File is Empty!",
                                    "Error loading the ontology file",
                            JOptionPane.ERROR_MESSAGE);
                }
        }

    /**
     * Opens a stream over a snapshot file; a snapshot holds a Hashtable of Strings.
     */
    private ObjectInputStream openSnapshotStream(InputStream in) throws IOException
        {
        // resolveClass is consulted for each class descriptor in the stream. Any name other than
        // Hashtable or String throws InvalidClassException before that class is loaded, and the
        // loading methods catch and print it.
        return new ObjectInputStream(in)
            {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                String name = desc.getName();
                if (!name.equals(Hashtable.class.getName()) && !name.equals(String.class.getName()))
                    {
                    throw new InvalidClassException(name, "unexpected class in ontology snapshot");
                    }
                return super.resolveClass(desc);
                }
            };
        }

    // set location of the given frame at the 1/3 of the screen size
    public void setLocation(JFrame f)
        {
        // The window is placed so that its top-left corner is a third of the way in. For a
        // 1920x1080 screen and a preferred size of 700x650, x = 640 - 233 = 407 and y = 360 - 216
        // = 144, using integer division on each term.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        Dimension dd = f.getPreferredSize();
        int width = d.width / 3 - dd.width / 3;
        int height = d.height / 3 - dd.height / 3 ;
        f.setLocation(width, height);
        }
     /**
     * Starts serving the loaded ontologies on the given port.
     * @param port a port number
     */
		public void startProxy(int port)
        {
        //Create a swingworker for this proxy's serve algorithm
        final int iport=port;
        // construct() runs the serve loop on the worker's own thread. finished() runs after
        // construct returns and re-enables the controls the Start button disabled.
        _worker = new SwingWorker()
            {
            public Object construct()
                {

                ServerSocket sock = null;
                try
                    {
                    _ontProvListModel.addElement("Waiting for requests..."+"\n");

                    //Create a ServerSocket at specified port
                    _servSock = sock = new ServerSocket(iport);

                    // Connections are served one at a time. The next accept happens only after the
                    // current socket is closed.
                    while(true)
                        {
                        Socket s = null;
						
                        //Wait for connection from client 
						s = _servSock.accept();
                        InputStream iStream = s.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(iStream));


                        OutputStream oStream = s.getOutputStream();
                        BufferedWriter socketOut =
                             new BufferedWriter(new OutputStreamWriter(oStream));

                        String strRequest;
                        // The first line is the HTTP request line. The remaining header lines are
                        // read only while more input is already buffered, so the loop does not
                        // wait for the client.
                        String inStr = in.readLine();
                    
                        //keep the first line and skip the remaining request lines
                        strRequest = inStr;
                        while(inStr != null)
                            {
                            if(in.ready()==true){inStr = in.readLine();}
                            else {inStr= null;}
                            }
                      // Interpret request
                    boolean valid = false;
                        if(strRequest != null && strRequest.startsWith("GET"))
                        {
                        strRequest = strRequest.substring(4);
                            if(strRequest.indexOf(" ") > -1)
                                {
                                strRequest = strRequest.substring(0,strRequest.indexOf(" "));
                                }
                            String requestedFile = null;
                            // requestedFile is the last segment with ".owl" added if it is
                            // missing, for example "onto.owl". It is used only for the log line
                            // and to require a "/". The table is looked up by the full path
                            // string.
                            if(strRequest.lastIndexOf("/") > -1)
                                {
                                requestedFile = strRequest.substring(strRequest.lastIndexOf("/") + 1);
                                if(requestedFile.endsWith(".owl") == false)
                                    {
                                    requestedFile += ".owl";
                                    }
                                }
                            if(requestedFile != null )
                                {
                                BufferedReader fileIn = null;
                                try
                                    {     String sf = (String) _ontologyFilesHashtable.get( strRequest );
                                        // For a key not in the table, get returns null and
                                        // StringReader throws NullPointerException. The empty
                                        // catch swallows it, fileIn stays null, and the request
                                        // falls through to the 404 reply.
                                        StringReader sr = new StringReader(sf);
                                    fileIn = new BufferedReader(sr);
                                        
                                    }
                                    catch (Exception ex)   { }

                                if(fileIn != null)
                                {
                                socketOut.write("HTTP/1.0 200 OK\r\nContent-Type: application/rdf+xml\r\n\r\n");
                                System.err.println("GET request for " + strRequest + " is " + requestedFile);
                                String inLine = fileIn.readLine();
                                    while(inLine != null)
                                    {
                                    socketOut.write(inLine + "\n");
                                    inLine = fileIn.readLine();
                                        // valid becomes true only after at least one line has been
                                        // written, and only a true value skips the 404 block
                                        // below.
                                        valid = true;
                                    }
                                socketOut.flush();

                                }
                            }
                        }

                    // Return error page if file not found...........
                        if(valid == false)
                        {
                        _ontProvListModel.addElement("GET request for: " + strRequest + "\r\n"
                            + "URL Not Found\n");
                        System.err.println("GET request for: " + strRequest + " File not Found");
                        socketOut.write("HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\n\r\n");
                        socketOut.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\n");
                        socketOut.write("<HTML><HEAD>\n");
                        socketOut.write("<TITLE>404 Not Found</TITLE>\n");
                        socketOut.write("</HEAD><BODY>\n");
                        socketOut.write("<H1>Not Found</H1>\n");
                        socketOut.write("The requested URL " + strRequest + " was not found by the Proxy.<P>");
                        socketOut.write("<HR>\n");
                        socketOut.write("<ADDRESS>kaos.tools.ontologyManagement.OntologyManagementTool at localhost:"+iport+"</ADDRESS>\n");
                        socketOut.write("</BODY></HTML>\n");
                        socketOut.flush();
                        }else {_ontProvListModel.addElement("GET request for: " + strRequest + "\r\n"
                     + " Successful\n");}

                    // Any exception on a connection leaves the while loop through the outer catch.
                    // That catch closes the server socket and returns, which ends serving and
                    // triggers finished().
                    s.close();
                    }
                }
                catch(Exception ex)
                    {
                      // This is also the path taken when Stop closes _servSock while accept() is
                      // waiting.
                      _ontProvListModel.addElement("Stop waiting for requests \n\n");
                    try { if(sock != null) sock.close(); } catch (IOException ioe) { }
                    return new Object();
                    }
                }
            public void finished()
                {
                _stopButton.setEnabled (false);
                _startButton.setEnabled (true);
                _portTextField.setEnabled (true);
                _fileTextField.setEnabled (true);
                _loadButton.setEnabled (true);
                }
            };
        _worker.start();
        
        }
		
	 /**
	  * This is the command-line server. It is static and so reads only the static table, and it
	  * touches no GUI component, because no window may exist. Its socket is local, so nothing
	  * outside this method can close it.
	  */
	 public static void autoStartProxy(int port)
        {
        //Create a swingworker for this proxy's serve algorithm
        final int iport=port;
        SwingWorker worker = new SwingWorker()
            {
            public Object construct()
                {

                ServerSocket servSock = null;
                try
                    {
                    //Create a ServerSocket at specified port
                    servSock = new ServerSocket(iport);

                    while(true)
                        {
                        Socket s = null;
						
                        //Wait for connection from client 
						s = servSock.accept();
                        // Each connection has its own try/finally. An IOException on one client is
                        // printed, the socket is closed, and the loop goes on to the next accept.
                        try
                        {
                        InputStream iStream = s.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(iStream));


                        OutputStream oStream = s.getOutputStream();
                        BufferedWriter socketOut =
                             new BufferedWriter(new OutputStreamWriter(oStream));

                        String strRequest;
                        String inStr = in.readLine();
                    
                        //keep the first line and skip the remaining request lines
                        strRequest = inStr;
                        while(inStr != null)
                            {
                            if(in.ready()==true){inStr = in.readLine();}
                            else {inStr= null;}
                            }
                      // Interpret request
                    boolean valid = false;
                        if(strRequest != null && strRequest.startsWith("GET"))
                        {
                        strRequest = strRequest.substring(4);
                            if(strRequest.indexOf(" ") > -1)
                                {
                                strRequest = strRequest.substring(0,strRequest.indexOf(" "));
                                }
                            String requestedFile = null;
                            if(strRequest.lastIndexOf("/") > -1)
                                {
                                requestedFile = strRequest.substring(strRequest.lastIndexOf("/") + 1);
                                if(requestedFile.endsWith(".owl") == false)
                                    {
                                    requestedFile += ".owl";
                                    }
                                }
                            if(requestedFile != null )
                                {
                                BufferedReader fileIn = null;
                                try
                                    { StringBuffer sf = new StringBuffer ((String) _ontologyFilesHashtable.get( strRequest ));
                                      StringReader sr = new StringReader (sf.toString());
                                    fileIn = new BufferedReader(sr);
                                    }
                                    catch (Exception ex)   { }

                                if(fileIn != null)
                                {
                                socketOut.write("HTTP/1.0 200 OK\r\nContent-Type: application/rdf+xml\r\n\r\n");
                                System.err.println("GET request for " + strRequest + " is " + requestedFile);
                                String inLine = fileIn.readLine();
                                    while(inLine != null)
                                    {
                                    socketOut.write(inLine + "\n");
                                    inLine = fileIn.readLine();
                                        valid = true;
                                    }
                                socketOut.flush();

                                }
                            }
                        }

                    // Return error page if file not found...........
                        if(valid == false)
                        {                        
                        System.err.println("GET request for: " + strRequest + " File not Found");
                        socketOut.write("HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\n\r\n");
                        socketOut.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\n");
                        socketOut.write("<HTML><HEAD>\n");
                        socketOut.write("<TITLE>404 Not Found</TITLE>\n");
                        socketOut.write("</HEAD><BODY>\n");
                        socketOut.write("<H1>Not Found</H1>\n");
                        socketOut.write("The requested URL " + strRequest + " was not found by the Proxy.<P>");
                        socketOut.write("<HR>\n");
                        socketOut.write("<ADDRESS>kaos.tools.ontologyManagement.OntologyManagementTool at localhost:"+iport+"</ADDRESS>\n");
                        socketOut.write("</BODY></HTML>\n");
                        socketOut.flush();
                        }
                        }
                    catch(IOException ioe)
                        {
                        ioe.printStackTrace();
                        }
                    finally
                        {
                        s.close();
                        }
                    }
                }
                catch(Exception ex)
                    {                      
                    // Only failures outside a single connection end the loop here, such as a port
                    // already in use or an exception thrown from s.close().
                    ex.printStackTrace();
                    try { if(servSock != null) servSock.close(); } catch (IOException ioe) { }
                    return new Object();
                    }
                }
            public void finished()
                {
                }
            };
        worker.start();
			
        }

	/**
	 * java.net calls this whenever a server asks gatherOntologies' connection for credentials. It
	 * shows an AuthenticationDialog and builds the credentials from its trimmed username and
	 * password.
	 */
	public class AuthImpl extends Authenticator
        {
        protected PasswordAuthentication getPasswordAuthentication ()
        {
        AuthenticationDialog ad = new AuthenticationDialog();
        ad.setVisible(true);
        String user = ad.getUsername().trim();
        String passw = ad.getPassword().trim();

        if(user != null && passw != null)
            {
            char [] pass = passw.toCharArray();
            return new PasswordAuthentication(user,pass );
            }
        else return new PasswordAuthentication(null,null) ;
        }
        }

    /**
     * The counter climbs by one per tick from 0 to 99, then wraps: at i = 99 the bar is set to 99
     * and i goes back to 0. Cancelling closes the monitor and stops the timer, but the worker
     * filling the tables keeps running.
     */
    class TimerListener implements ActionListener
    {
    private int i = 0;
    public void actionPerformed(ActionEvent evt)
        {
        if (_progressMonitor.isCanceled())
            {
            _progressMonitor.close();
            _timer.stop();
            }
        else
            {
            _progressMonitor.setProgress(i);
            if(i < 99)
                {
                ++i;
                }
            else  i= 0;

            }
            
        }
    }
      
    /**
     * The main window. Building it also assigns the shared component fields that the outer class's
     * methods update.
     */
    private class OntologyDialog extends JFrame
        {

        public OntologyDialog()
            {
            createGui();
            // The buttons can only be set after createGui has created them.
            _startButton.setEnabled(true);
            _stopButton.setEnabled(false);
            }
        protected void createGui()
            {
            setResizable(true);
            setTitle("Ontology Management Tool");
            getContentPane().setLayout(new BorderLayout());
            setSize(700,650);
            setFont(new Font("Dialog", Font.BOLD, 12));
            setVisible(false);

            JPanel mainPanel = new JPanel ();
            mainPanel.setLayout (new GridBagLayout());
            getContentPane().add(mainPanel);

            _tabPane = new JTabbedPane();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill =  GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets (5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            mainPanel.add(_tabPane,gbc);
            _tabPane.setFont(new Font("Dialog", Font.BOLD, 12));
            // The listener keeps _tabProviderActive in step with the selected tab.
            _tabPane.addChangeListener(new TabChangeListener());


            //-------Create Snapshot Panel -------------
            _createPanel = new JPanel();
            _createPanel.setLayout(new GridBagLayout());
            _tabPane.addTab("Create Snapshot",_createPanel);
            // TAB_PANE_CREATE must match the order of addTab calls: this tab is added first, so
            // its index is 0.
            _tabPane.setEnabledAt(TAB_PANE_CREATE,true);
            //   Upper Panel configuration and design
            gbc = new GridBagConstraints();
            JPanel upPanel = new JPanel(new GridBagLayout());
            gbc.fill =  GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets (5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 0.3;
            gbc.weighty = 0.3;
            _createPanel.add(upPanel,gbc);

           //   Middle Panel configuration and design

             JPanel midPanel = new JPanel(new GridBagLayout());
             gbc.fill =  GridBagConstraints.BOTH;
             gbc.anchor = GridBagConstraints.NORTH;
             gbc.insets = new Insets (5,5,5,5);
             gbc.gridx = 0;
             gbc.gridy = 1;
             gbc.gridheight = 1;
             gbc.gridwidth = 1;
             gbc.weightx = 0.7;
             gbc.weighty = 0.7;
             _createPanel.add(midPanel,gbc);

           //   Lower Panel configuration and design
            JPanel lowPanel = new JPanel(new GridBagLayout());
            gbc.fill =  GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 0.3;
            gbc.weighty = 0.3;
            _createPanel.add(lowPanel,gbc);

            //  Upper Panel Content: List of Default Ontologies

            gbc = new GridBagConstraints();  
            JLabel createLabel = new JLabel("List of Default Ontologies");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (5,53,5,53);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.5;
            upPanel.add(createLabel,gbc);

            gbc = new GridBagConstraints();
            JComboBox createComboBox = new JComboBox();
            _createComboModel = new DefaultComboBoxModel();
            createComboBox.setModel(_createComboModel);
            // The combo box is editable, so a user may type any URL in place of a default one.
            createComboBox.setEditable(true);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (13,53,13,53);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 0.5;
            
            upPanel.add(createComboBox,gbc);
            // The combo box is filled from the vector exactly once, as it stands when the window
            // is built. Items the worker adds afterwards do not appear.
            Enumeration e = _shortNameVector.elements();
            while(e.hasMoreElements())
                {
                String ontURL = (String)e.nextElement();
                _createComboModel.addElement(ontURL);
                }

            //-------- End Upper Panel Content -------------------

            //  Middle Panel Content: Status Screen

            //Status Screen..................
            gbc = new GridBagConstraints();
            JLabel statusLabel = new JLabel("Status");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (5,13,5,13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.5;
            midPanel.add(statusLabel,gbc);

            //Text area for the status of the ontologies...
            _createStatusArea = new JTextArea();
            // Status text is only ever written by code, never typed.
            _createStatusArea.setEditable(false);
            _createStatusArea.setAutoscrolls(true);
            _createStatusArea.copy();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (5,13,13,13);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 0.7;
            gbc.weighty = 0.7;
            JScrollPane sp = new JScrollPane(_createStatusArea);
            midPanel.add(sp,gbc);
            
            //------- End Middle Panel Content  ---------------

           //  Lower Panel Content: Gather button, Save Snapshot button

            gbc = new GridBagConstraints();
            JButton gatherButton = new JButton("Gather Ontologies");
            gatherButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,13,5,13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = 0.5;
            lowPanel.add(gatherButton, gbc);

            _saveOntologySnapshotButton = new JButton("Save Ontology Snapshot");
            _saveOntologySnapshotButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // Save and Clear stay disabled until the first gather.
            _saveOntologySnapshotButton.setEnabled(false);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,13,5,13);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = 0.5;
            lowPanel.add(_saveOntologySnapshotButton,gbc);

            _clearButton = new JButton("Clear List");
            _clearButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            _clearButton.setEnabled(false);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,13,5,13);
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.ipady =10;
            gbc.weightx = 0.5;
            lowPanel.add(_clearButton,gbc);

           //--------  End Lower Panel Content --------------


            //--------- Listeners for the Create Snapshot tab -----------------------------------------------------
            createComboBox.addItemListener(new ItemListener()
                {
                public void itemStateChanged(ItemEvent e)
                    {
                    JComboBox src = (JComboBox)e.getSource();
                    int index = src.getSelectedIndex();
                    // Whatever is selected or typed becomes the gather target. Picking the "Input
                    // URL" prompt itself leads to a MalformedURLException in gatherOntologies and
                    // a "URL not correct" status.
                    _defOntName = (String) src.getSelectedItem();
                    }
                });

            gatherButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    // _defOntName stays null until the combo box first reports a selection change,
                    // so pressing Gather right away only shows an error.
                    if(_defOntName == null)
                        {
                        _createStatusArea.setText("Invalid URL: "+_defOntName);
                        return;
                        }
                    _statusCreateStr.append("Request for URL: "+_defOntName+"\r\nIn process...");
                    _createStatusArea.setText(_statusCreateStr.toString());
                    setCursorToWait(true);
                    if(_defOntName.trim() == null)
                        return;
                    // gatherOntologies runs on the event thread inside this listener, including
                    // the whole recursive fetch of imports, before the buttons below are enabled.
                    gatherOntologies(_defOntName.trim());
                    setCursorToWait(false);
                    _saveOntologySnapshotButton.setEnabled(true);
                    _clearButton.setEnabled(true);
                    try
                        {
                        int position = _createStatusArea.getLineStartOffset (_createStatusArea.getLineCount()-1);
                        _createStatusArea.setCaretPosition(position);
                        }
                    catch (BadLocationException ble){ble.printStackTrace();}
                    }
                });

            _saveOntologySnapshotButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    saveOntologySnapshot();
                    }
                });
            _clearButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    // This empties the shared table that Save writes and both servers read.
                    _ontologyFilesHashtable.clear();
                    _createStatusArea.setText(null);
                    }
                });

      //------- Ontology Provider Panel --------------------------------------------------------------------------

            _ontProvPanel = new JPanel(new GridBagLayout());
            _ontProvPanel.setFont(new Font("Dialog", Font.BOLD, 12));
            _tabPane.addTab("Ontology Provider",_ontProvPanel);
            // TAB_PANE_PROVIDER is 1 because this tab is added second.
            _tabPane.setEnabledAt(TAB_PANE_PROVIDER,true);

        //-- layout panels
            //   Upper Panel configuration and design
            gbc = new GridBagConstraints();
            JPanel uppPanel = new JPanel(new GridBagLayout());
            gbc.fill =  GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets (5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 3;
            gbc.weightx = 0.3;
            gbc.weighty = 0.3;
            _ontProvPanel.add(uppPanel,gbc);

          //   Middle Panel configuration and design
             JPanel middPanel = new JPanel(new GridBagLayout());
             gbc.fill =  GridBagConstraints.BOTH;
             gbc.anchor = GridBagConstraints.CENTER;
             gbc.insets = new Insets (5,5,5,5);
             gbc.gridx = 0;
             gbc.gridy = 1;
             gbc.gridheight = 1;
             gbc.gridwidth = 1;
             gbc.weightx = 1.0;
             gbc.weighty = 1.0;
             _ontProvPanel.add(middPanel,gbc);

           //   Lower Panel configuration and design
            JPanel lowwPanel = new JPanel(new GridBagLayout());
            gbc.fill =  GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 0.1;
            gbc.weighty = 0.1;
            _ontProvPanel.add(lowwPanel,gbc);

        //  Upper Panel Content: Port#, Ontology Snapshot

            // Port's label and text fields
            gbc = new GridBagConstraints();
            JLabel portLabel = new JLabel ("Port Number:");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets (5,53,5,0);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.weightx = 0.3;
            uppPanel.add (portLabel,gbc);

            _portTextField = new JTextField();
            // This is the default port shown to the user. Start reads whatever is in the field
            // when it is pressed.
            _portTextField.setText("8085");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets (5,0,5,80);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.weightx = 0.5;
            _portTextField.setEnabled(true);
            uppPanel.add(_portTextField,gbc);

            //  Ontology Snapshot label and text field
            gbc = new GridBagConstraints();
            JLabel fileLabel = new JLabel("Ontology Snapshot:");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5,53,5,0);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 0.2;
            uppPanel.add(fileLabel,gbc);

            _fileTextField = new JTextField();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets (5,0,5,13);
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.weightx = 0.6;
            _fileTextField.setEnabled(true);
            uppPanel.add(_fileTextField,gbc);

            // Load Snapshot button
            _loadButton = new JButton("Load Snapshot");
            _loadButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,8,5,53);
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.ipady = 5;
            gbc.weightx = 0.2;
            gbc.gridwidth = 1;
            _loadButton.setEnabled(true);
            uppPanel.add(_loadButton,gbc);

        //------- End Upper Panel Content ---------------


        //  Middle Panel Content: Status Screen

            gbc = new GridBagConstraints();
            JLabel ontStatusLabel = new JLabel("Status:");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (5,13,5,13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.5;
            middPanel.add(ontStatusLabel,gbc);

            //Displays the loaded ontologies and the provider status
            _ontProvListModel = new DefaultListModel();
            // The list shows both table keys and status lines. Only entries that are keys in the
            // table open an editor on double-click.
            _ontProvList = new JList (_ontProvListModel);
            _ontProvList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _ontProvList.addListSelectionListener(new OntologyListSelectionListener());

            //Put the ontology list in a scroll pane
            JScrollPane sp2 =  new JScrollPane();
            sp2.getViewport().add(_ontProvList);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets (5,13,13,13);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            middPanel.add(sp2,gbc);

        //------- Lower Panel Content: Start Proxy and Stop Proxy Buttons

            gbc = new GridBagConstraints();
            _startButton = new JButton("Start");
            _startButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,53,5,13);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = 0.5;
            lowwPanel.add(_startButton, gbc);

            // Stop Proxy Button
            _stopButton = new JButton("Stop");
            _stopButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets (5,13,5,53);
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = 0.5;
            lowwPanel.add(_stopButton, gbc);

        //---------- End Lower Panel Content --------------

         //--------- Listeners for the Ontology Providerr tab -----------------------------------------------------

            _ontProvList.addMouseListener(new MouseAdapter()
                {
                public void mouseClicked(MouseEvent me)
                    {
                    // A double-click uses the list entry's text as the table key.
                    if(me.getClickCount()==2)
                        {
                        int listIndex = _ontProvList.getSelectedIndex();
                        if(listIndex >= 0)
                            {
                            String urlStr = (String) _ontProvListModel.getElementAt(listIndex);
                            String content = (String) _ontologyFilesHashtable.get(urlStr);
                            // status lines in the list have no ontology to edit
                            if(content != null)
                                {
                                StringBuffer sb = new StringBuffer(content);

                                // The editor receives a copy of the stored text, its URL and this
                                // tool instance. It is not given the table entry itself.
                                OntologyEditorDialog oed = new OntologyEditorDialog(sb,urlStr,_thisTool);
                                oed.setVisible(true);
                                }
                            }
                        }
                    }
                });
            _loadButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    loadOntologySnapshotFromFile();
                    }
                });

            _startButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    // An empty field shows an error dialog. Text that is not a number makes
                    // parseInt throw NumberFormatException.
                    String portStr = _portTextField.getText().trim();
                    if(portStr.length() != 0 && portStr != null )
                        {
                        int port = Integer.parseInt( portStr );
                        startProxy (port);
                        // While serving, the port, file and load controls are disabled. The
                        // worker's finished() re-enables them when the loop ends.
                        _stopButton.setEnabled(true);
                        _startButton.setEnabled(false);
                        _portTextField.setEnabled(false);
                        _fileTextField.setEnabled(false);
                        _loadButton.setEnabled(false);
                        }
                    else
                        {
                        JOptionPane.showMessageDialog(_ontDialog,
                                    "Please write a Port Number!",
                                    "Error Port number field empty",
                                JOptionPane.ERROR_MESSAGE);
                        _startButton.setEnabled (true);
                        }
                    }
                });
            _stopButton.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    try 
                        {
                        // Closing the server socket makes the worker's pending accept() throw,
                        // which ends the serve loop. If Start was never pressed, _servSock is null
                        // and the message is added to the list instead.
                        _servSock.close ();
                       }
                    catch (Exception exc) {
                        _ontProvListModel.addElement ("Stop getting requests: \n"+ exc);
                        }
                        _stopButton.setEnabled (false);
                        _startButton.setEnabled (true);
                        _portTextField.setEnabled (true);
                        _fileTextField.setEnabled (true);
                        _loadButton.setEnabled (true);
                    }
                });

    //        Exit when the window close button is pressed
            addWindowListener(new WindowAdapter()
                {
                // Closing the window exits the JVM, which also stops any running server thread.
                public void windowClosing(WindowEvent e)
                    {
                    // for generic application - exit system when window closed
                    System.exit(0);
                    }  // end windowClosing listener
                });  // end of anonymous window adapter class

            }   //end createGui
    }// end _ontDialog

    /**
     * Only the content pane's cursor changes, so window borders keep their own cursor.
     */
    protected void setCursorToWait( boolean wait )
        {
        if (wait)
            {
            _ontDialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        else
            {
            _ontDialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

    /**
     * saveOntologySnapshot reads the flag set here to decide where to report its result. Hiding
     * _createPanel when the Provider tab is selected follows the same index check.
     */
    private class TabChangeListener implements ChangeListener
        {
        public void stateChanged(ChangeEvent e)
            {
            int index = _tabPane.getSelectedIndex();
            if(index == TAB_PANE_CREATE)
                {
                _createPanel.setVisible(true);
                _tabProviderActive = false;
                }
            else if(index == TAB_PANE_PROVIDER)
                {
                _createPanel.setVisible(false);
                _tabProviderActive = true;
                }
            }
        }
    /**
     * This only prints a line when the list selection becomes empty. Double-click handling is done
     * by the mouse listener in createGui.
     */
    private class OntologyListSelectionListener implements ListSelectionListener
    {
    public void valueChanged(ListSelectionEvent lse)
                {
                JList list = (JList) lse.getSource();
                if (list.isSelectionEmpty())
                    { System.out.println("<There is no selection"); }
                }
    }


    /**
     * Print the debug string.
     *
     */
    private void printDebugString(String msg, int loggerDisplayLevel)
        {
        // The message is prefixed with the class name and logged at the given level.
        _logger.logMessage("**** "+this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
        }
    /**
     * Anonymous listeners use this reference because inside them "this" refers to the listener,
     * not to the tool.
     */
    private OntologyManagementTool _thisTool = this;

    /**
     * The field is static so the static autoStartProxy can read the same table that
     * loadOntologySnapshotFromFile(String) fills. Keys are URL strings and values are the ontology
     * text.
     */
    protected static Hashtable _ontologyFilesHashtable;
    /**
     * This maps the last path segment of each default URL to the full URL, as filled by
     * getDefaultNamespaces.
     */
    protected Hashtable _defaultOntHashtable;
    /**
     * startProxy assigns this socket and the Stop button closes it.
     */
    protected ServerSocket _servSock;
    protected SwingWorker _worker;
    protected Vector _shortNameVector;
    /**
     * This repository parses each gathered URL to find its imports, and its loader is reset after
     * every parse.
     */
    protected OntologyRepository _myOntologyRepository = new OntologyRepository(false);

    private ProgressMonitor _progressMonitor;
    private boolean done;

    /**
     * The timer drives TimerListener once a second until the default list is filled or the monitor
     * is cancelled.
     */
    private Timer _timer;

    private Logger _logger = Logger.getLogger(this);
    // Indices of the tabs in _tabPane
    private static final int TAB_PANE_CREATE = 0; // "Create Onto Snapshot"
    /**
     * Both tab indices must stay in the order in which createGui adds the tabs.
     */
    private static final int TAB_PANE_PROVIDER = 1; // "Onto Provider"

    // Default configuration pathname
    protected static String _configPath = ".";
    /**
     * This is true while the Provider tab is selected. It decides whether save results go to the
     * list or to the status area.
     */
    protected boolean _tabProviderActive = false;


    // Additional UI components
    protected DefaultComboBoxModel _createComboModel;
    /**
     * This list model holds both the loaded URLs and the server's status lines, in the order they
     * were added.
     */
    protected DefaultListModel _ontProvListModel;
    protected JButton _clearButton;
    protected JButton _loadButton;
    protected JButton _saveOntologySnapshotButton;
    protected JButton _startButton;
    protected JButton _stopButton;
    protected JList _ontProvList;
    protected JPanel _createPanel;
    protected JPanel _ontProvPanel;
    protected JTabbedPane _tabPane;
    protected OntologyDialog _ontDialog;
    /**
     * This is the URL the Gather button fetches. It is null until the combo box reports a
     * selection.
     */
    protected String _defOntName = null;
    /**
     * This is null unless init() has run, and it grows for as long as the window stays open.
     */
    protected StringBuffer _statusCreateStr = null;
    protected StringBuffer _statusProvStr = null;
    
    protected JTextArea _createStatusArea;

    /**
     * This field shows the path of the last snapshot loaded through the chooser.
     */
    protected JTextField _fileTextField;
    protected JTextField _portTextField;
}
