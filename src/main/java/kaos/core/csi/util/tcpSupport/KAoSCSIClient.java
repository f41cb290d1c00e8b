package kaos.core.csi.util.tcpSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;

/**
 * This class implements a Swing client interface to demonstrate how one can send
 * requests and receive responses from a configurable client application.<p>
 *
 * A model for the request-reply style of communication is shown in the
 * ClientCommHandler class.  Essentially, requests (read 'actions') in the form
 * of XML Strings are written to the remote server, which in turn parses the
 * XML and passes that to the application layer interface for further
 * interpretation.<p>
 *
 * Responses received from the server are posted to the console.<p>
 *
 * To run the client application, enter the following from a command prompt:<p>
 *
 *     java kaos.core.csi.util.tcpSupport.KAoSCSIClient &lt;hostname&gt; &lt;portnumber&gt;
 *
 *
 *@see     ClientCommHandler
 */
public class KAoSCSIClient implements ResponseReceiver {
  protected ClientCommHandler         _clientHandler;
  protected JTextField                _x;
  protected JTextField                _y;
  protected JTextField                _regField;
  protected JTextField                _commandField;
  protected JTextField                _getPoseField;
  protected JTextField                _authorizationField;
  protected JTextField                _obligationField;
  /**
   * "1" sends the file content; any other value sends only the file name. Both constructors start
   * with "1".
   */
  protected String                    _xmlTransmission;
  /**
   * Set by testFileSend; receiveResponse measures the end-to-end duration from it when
   * "ENDED-TEST" arrives.
   */
  private long                        _startTime;



  /**
   * The constructor takes a host name for the remote server and a port on
   * which to connect to the same.  Also, a set of three XML file names that
   * are shown as the initial values of the "Register", "Command" and
   * "Get Pose" fields of the GUI.<p>
   *
   * The "Command", "Get Pose" and "Register" buttons each send the XML file
   * (or file name) named in the field beside them to the server.
   */
  public KAoSCSIClient(String i_host, int i_port, String i_xmlRegisterName,
                                        String i_xmlCommandName,
                                        String i_xmlGetPoseFileName) throws Exception {
    Socket                        socket;
    // Connecting comes first, so an unreachable host throws from the constructor and no window is
    // built.
    socket = new Socket(i_host, i_port);
    // create a client comm handler and set the local instance as the client
    // response handler.
    _clientHandler = new ClientCommHandler(socket, this);
    // The reading thread starts before the GUI exists; receiveResponse, which it calls, touches
    // only _startTime.
    _clientHandler.start();
    _xmlTransmission = "1";
    // The Authorize and Get Obligations fields get null here and are shown empty.
    buildGUI( i_xmlRegisterName, i_xmlCommandName, i_xmlGetPoseFileName, null, null );
  }
  
  
  /**
   * The alternate constructor, which also sets the initial file names of the
   * "Authorize" and "Get Obligations" fields.
   */
  public KAoSCSIClient(String i_host, int i_port, 
                                  String i_xmlRegisterName,
                                  String i_xmlCommandName,
                                  String i_xmlGetPoseFileName,
                                  String i_xmlAuthorizeFileName,
                                  String i_xmlGetObligationFileName) throws Exception {
    Socket                        socket;
    socket = new Socket(i_host, i_port);
    // create a client comm handler and set the local instance as the client
    // response handler.
    _clientHandler = new ClientCommHandler(socket, this);
    _clientHandler.start();
    _xmlTransmission = "1";
    buildGUI( i_xmlRegisterName, i_xmlCommandName, i_xmlGetPoseFileName,
                               i_xmlAuthorizeFileName, i_xmlGetObligationFileName );
  }
  
  /**
   * The receiveResponse method here provides a convenient location to process
   * responses to requests sent to remote servers.<p>
   * 
   * The ClientCommHandler calls this method when a response message has been
   * received; the message is posted to the console, and the end of a test
   * run is reported with its duration.
   *
   * @param i_msg  the response received from the server
   */
  public void receiveResponse(String i_msg) {
    String                ended = "ENDED-TEST";
    long                        endTime;

    // Called on the connection's reading thread, not the Swing event thread. Only the exact marker
    // is timed; feedback blocks are printed as received.
    if ( i_msg.equals(ended) ) {
      endTime = System.currentTimeMillis();
      System.out.println("\n  **** ENTIRE test duration:  "+(endTime - _startTime)+"ms\n");
    } else System.out.println(i_msg);
  }

  /**
   *  Set the xmlTransmission type ("1" means send the XML file content as a
   *  String rather than the file name for subsequent parsing on the program
   *  at the other end of the connection).
   *
   *@param  i_xml  The new xMLTransmission value
   */
  public void setXMLTransmissionType(String i_xml) {
    // Any value other than "1" selects file-name transmission with the header
    // "XML-TRANSMISSION-0".
    _xmlTransmission = i_xml;
  }


  /**
   * This somewhat long method assembles the GUI necessary to take commands
   * from the GUI buttons and post them to the connection.<p>
   *
   * Note that these types of messages could also be sent from within the code
   * itself.
   */
  private void buildGUI( String i_xmlFileName,
                                      String i_commdFileName,
                                      String i_getPoseFileName,
                                      String i_xmlAuthorizeFileName,
                                      String i_xmlGetObligationFileName) {
    JButton           sendBtn;
    JButton           registerBtn;
    JButton           getPoseBtn;
    JButton           authorizeBtn;
    JButton           obligationBtn;
    GridBagConstraints    gbc;
    JFrame                    f;
    JPanel              panel;

    panel = new JPanel();
    gbc = new GridBagConstraints();
    panel.setLayout(new GridBagLayout());
    panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

    sendBtn = new JButton("Command");
    sendBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent i_ae) {
          String         transmissionString;
          System.out.println("\n  Command file name: "+_commandField.getText());
          // Runs on the Swing event thread, so in content mode the file is read here. The whole
          // message goes in one sendString call, which is synchronized, so it is not interleaved
          // with other sends.
          transmissionString = getTransmissionString(_commandField.getText());
          System.out.println("\n  Transmission content:\n "+transmissionString+"\n");
          if ( transmissionString != null) {
            _clientHandler.sendString(transmissionString);
          }
        }
    });
    _x = new JTextField("4.0");
    _y = new JTextField("4.0");

    getPoseBtn = new JButton("Get Pose");
    getPoseBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent i_ae) {
          String         transmissionString;
          System.out.println("\n  GetPose file name: "+_getPoseField.getText());
          transmissionString = getTransmissionString(_getPoseField.getText());
          System.out.println("\n  Transmission content:\n "+transmissionString);
          if ( transmissionString != null) {
            _clientHandler.sendString(transmissionString);
          }
        }
    });

    registerBtn = new JButton("Register");
    registerBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent i_ae) {
          String         transmissionString;
          System.out.println("\n  Registration file name: "+_regField.getText());
          transmissionString = getTransmissionString(_regField.getText());
          System.out.println("\n  Transmission content:\n "+transmissionString);
          if ( transmissionString != null ) {
            _clientHandler.sendString(transmissionString);
          }
        }
    });
    
    authorizeBtn = new JButton("Authorize");
    authorizeBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent i_ae) {
          String         transmissionString;
          System.out.println("\n  Authorization file name: "+_authorizationField.getText());
          transmissionString = getTransmissionString(_authorizationField.getText());
          System.out.println("\n  Transmission content:\n "+transmissionString);
          if ( transmissionString != null ) {
            _clientHandler.sendString(transmissionString);
          }
        }
    });
    
    obligationBtn = new JButton("Get Obligations");
    obligationBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent i_ae) {
          String         transmissionString;
          System.out.println("\n  Obligation file name: "+_obligationField.getText());
          transmissionString = getTransmissionString(_obligationField.getText());
          System.out.println("\n  Transmission content:\n "+transmissionString);
          if ( transmissionString != null ) {
            _clientHandler.sendString(transmissionString);
          }
        }
    });

    // Created after the listeners are attached, but before the window is shown, so no click can
    // reach a listener while a field is still null.
    _regField = new JTextField( i_xmlFileName );
    _commandField = new JTextField( i_commdFileName );
    _getPoseField = new JTextField( i_getPoseFileName );
    _authorizationField = new JTextField( i_xmlAuthorizeFileName );
    _obligationField = new JTextField( i_xmlGetObligationFileName );

    // assemble the different components using a GridBagLayout
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(sendBtn, gbc);
    gbc.gridx++;
    panel.add(_commandField, gbc);

    gbc.gridx = 0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(getPoseBtn, gbc);
    gbc.gridx++;
    panel.add(_getPoseField, gbc);

    gbc.gridx = 0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(registerBtn, gbc);
    gbc.gridx++;
    panel.add(_regField, gbc);
    
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(authorizeBtn, gbc);
    gbc.gridx++;
    panel.add(_authorizationField, gbc);
    
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(obligationBtn, gbc);
    gbc.gridx++;
    panel.add(_obligationField, gbc);

    f = new JFrame("Java TCP Client");
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent i_e) {
        // Ending the JVM here also ends the daemon reading thread.
        System.exit(0);
      }
    });
    f.getContentPane().add(panel, "Center");
    f.pack();
    f.setVisible(true);
  }


  /**
   *  Builds the string to send for the given XML file: the transmission
   *  header followed by either the file content or the file name.
   *
   *@param  i_string  the XML file name
   *@return           the string to transmit, or null if the content is missing
   */
  private String getTransmissionString(String i_string) {
    String                  transmissionString = null;

    // If the translator yields null, nothing is sent and null is returned.
    if ( _xmlTransmission.equals("1") ) {
      transmissionString =
      XMLToCSITranslator.getXMLFileAsString(i_string);
    } else {
      transmissionString = i_string;
    }
    if ( transmissionString == null ) {
      System.out.println("\n\t*** Transmission content is null! "+
                                       "Unable to complete request.");
      return null;
    }
    // Content mode gives "XML-TRANSMISSION-1\n" followed by the file text; name mode gives e.g.
    // "XML-TRANSMISSION-0\nreg.xml". The server reads only one line after a "0" header, so a name
    // must fit on one line.
    return getTransmissionHeader() + "\n" + transmissionString;
  }


  /**
   *  Gets the transmissionHeader attribute of the KAoSCSIClient object
   *
   *@return    The transmissionHeader value
   */
  private String getTransmissionHeader() {
    String                  transmissionHeader;

    if ( _xmlTransmission.equals("1") ) {
      // Both headers are 18 characters: the server checks the 17-character prefix, then the type
      // character at index 17.
      transmissionHeader = "XML-TRANSMISSION-1";
    } else {
      transmissionHeader = "XML-TRANSMISSION-0";
    }
    return transmissionHeader;
  }

  /**
   * Note: This method is used to fire off the registration file test - the
   * file is the one named in the "Register" field.<p>
   *
   * The transmission is either the "full XML file" or "parsed on the
   * server".  In the former case, the actual file contents are sent to the
   * server and are passed to the parser for subsequent interpretation.
   * In the latter case, just the XML file name is actually sent as a String
   * to the server and the server loads and is then responsible for parsing
   * the file located at an XML file location corresponding to the name
   * received.
   */
  public void testFileSend(int i_testCount) {
    String                  type;
    String                  transmissionString;

    if ( _xmlTransmission.equals("1") ) {
       type = "XML file content will be transmitted";
    } else {
       type = "XML file name will be transmitted; file will be parsed on server side.";
    }
    // Built once and sent unchanged on every iteration, so file reading is not part of the timed
    // loop.
    transmissionString = getTransmissionString(_regField.getText());
    if ( transmissionString == null ) return;
    System.out.println("\n"+
              "  Registration file name: "+ _regField.getText() +"\n"+
                       "  Transmission type: "+type + "\n" +
                       "  Test count: "+i_testCount + "\n"+
                       "  String to transmit: \n"+transmissionString);

    //1. Send a message to server to start test
    _clientHandler.sendString("START-TEST");

    //2. fire away (store start time for process)!
    _startTime = System.currentTimeMillis();
    // A count of 0 or less sends only the start and end markers.
    for(int i=0; i < i_testCount;i++) {
      _clientHandler.sendString(transmissionString);
    }
    //3. Send a message to server to end test
    _clientHandler.sendString("END---TEST");
    // This covers only handing the lines to the stream; the full round trip is printed when
    // "ENDED-TEST" comes back.
    long timeEnd = System.currentTimeMillis();
    System.out.println("\n      *** testFileSend: Client ended "+
                                            "sending strings.  Duration: "+
                                            (timeEnd - _startTime)+"ms\n");
  }


  /**
   * Starts the application.<p>
   * The initial file names of the GUI fields are taken from the properties
   * xml.command, xml.register, xml.get.pose, xml.authorize and
   * xml.get.obligations; xml.transmit.file.name sets the transmission type.
   *
   * @param args  host and port; with a third argument a test run of 10
   *      sends is made, with a fourth argument that many sends are made.
   */
  public static void main(String[] args) {
    KAoSCSIClient             cc;
    String                          times = null;
    int                             howManyTimes;
    String                  commandFileDefault;
    String                  registerFileDefault;
    String                  getPoseFileDefault;
    String                  authorizeDefault;
    String                  getobligationDefault;
    String                  xmlFileNameTransmission;
    
    commandFileDefault = System.getProperty("xml.command");
    // Unset properties become empty fields rather than null text.
    if ( commandFileDefault == null ) commandFileDefault = "";
    registerFileDefault = System.getProperty("xml.register");
    if ( registerFileDefault == null ) registerFileDefault = "";
    getPoseFileDefault = System.getProperty("xml.get.pose");
    if ( getPoseFileDefault == null ) getPoseFileDefault = "";
    authorizeDefault = System.getProperty("xml.authorize");
    if ( authorizeDefault == null ) authorizeDefault = "";
    getobligationDefault = System.getProperty("xml.get.obligations");
    if ( getobligationDefault == null ) getobligationDefault = "";
    xmlFileNameTransmission = System.getProperty("xml.transmit.file.name");

    if (args.length < 2) {
        System.out.println("Usage: host port");
        return;
    }
    try {
      // A non-numeric port makes parseInt throw; it is caught below, only printed, and no window
      // appears.
      cc = new KAoSCSIClient(args[0], Integer.parseInt(args[1]),
                             registerFileDefault, commandFileDefault, getPoseFileDefault,
                                                    authorizeDefault, getobligationDefault);
      if ( xmlFileNameTransmission != null ) {
        cc.setXMLTransmissionType(xmlFileNameTransmission);
      }

      // Exactly three arguments run 10 sends, whatever the third one says. Exactly four use
      // args[3], falling back to 10 if it is not a number. Five or more run no test.
      if ( args.length == 3 ) {
        cc.testFileSend(10);
      } else if ( args.length == 4 ) {
        times = args[3];
        howManyTimes = 10;
        // try to get an integer from the times String
        try {
          howManyTimes = Integer.parseInt(args[3]);
        } catch(Exception e) {
          e.printStackTrace();
        }
        // main returns after the test, but the open window keeps the JVM running until it is
        // closed.
        cc.testFileSend(howManyTimes);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
