package kaos.policy.enforcement.test;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.agent.service.ServiceFailure;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.policy.guard.ActionPermission;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.query.PolicyDisclosure;
import kaos.xmlschema.repository.XMLRepository;

/** A panel that lets the user describe an action instance and check
* whether the guard authorizes it.
*/
public class CheckPermissionPanel extends JPanel
{
   public static final String DESCRIPTION = "This query allows you to check if a given action is authorized by policy.";
   
   /**
    * Called with the full policy id when the user follows the link in a denial message. Without a
    * viewer the id is shown as plain text.
    */
   public static interface PolicyViewer
   {
      public void showPolicy( String policyId );
   }

   private PolicyDisclosure _guard;
   private ActionInstanceDescriptionPanel _aidPanel;
   private PolicyViewer _policyViewer;
   
	/** 
	* Remote constructor with a tunnel client to the remote KAoS tunnel server.
   *
	* @param <tunnelClient> - to the remote KAoS tunnel server
	* @param <treeModels> - a Hashtable of tree models
  * @param <guard> - the PolicyDisclosure object
  * @param <parent> - the parent frame
	*/
   public CheckPermissionPanel( TunnelClient tunnelClient, Hashtable treeModels, PolicyDisclosure guard, JFrame parent )
   {
      // The tunnel client serves as all four services. No entity id is given.
      this( 
         tunnelClient,              // KAoSOntologyQueryService
         tunnelClient,              // OntologyRepositoryService
         tunnelClient,              // XMLRepository
         tunnelClient,              // OntologyInterfaces
         null,                      // entityId
         treeModels,                // treeModels
         guard,                     // PolicyDisclosure
         parent );
   }
   
   /** 
	* Constructor using the agent directory service proxy;
   * no ontology repository or XML repository.
   *
	* @param <proxy> - to the agent directory service
	* @param <entityId> - the entity whose action is checked
  * @param <guard> - the PolicyDisclosure object
  * @param <parent> - the parent frame
	*/
   public CheckPermissionPanel( KAoSAgentDirectoryServiceProxy proxy, String entityId, PolicyDisclosure guard, JFrame parent )
   {
      // The proxy serves as both the query service and the ontology interfaces. No repositories
      // and no tree models are given.
      this(
         proxy,             // KAoSOntologyQueryService
         null,              // OntologyRepositoryService
         null,               // XMLRepository
         proxy,            // OntologyInterfaces
         entityId,          // entityId
         null,             // treeModels
         guard,            // PolicyDisclosure
         parent );
   }
   
   /** 
	* Location-neutral constructor.
   *
	* @param <ontologyQueryService>
	* @param <ontologyRepositoryService>
	* @param <xmlRepository>
	* @param <ontologyInterfaces>
	* @param <entityId>
	* @param <treeModels> - a Hashtable of tree models
  * @param <guard> - the PolicyDisclosure object
  * @param <parent> - the parent frame
	*/
   public CheckPermissionPanel( KAoSOntologyQueryService ontologyQueryService,
                       OntologyRepositoryService ontologyRepositoryService,
                       XMLRepository xmlRepository,
                       OntologyInterfaces ontologyInterfaces,
                       String entityId,
                       Hashtable treeModels,
                       PolicyDisclosure guard,
                       JFrame parent )
   {
      super( new GridBagLayout() );
      _guard = guard;
      
      JButton checkPermissionBtn = new JButton( "Check Permission" );
      checkPermissionBtn.addActionListener(
         new ActionListener() 
         {
            public void actionPerformed( ActionEvent ae )
            {
               doCheckPermissionBtnClicked();
            }
         } );
         
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets( 13, 13, 0, 13 );
      gbc.anchor = GridBagConstraints.CENTER;
      JTextArea descArea = new JTextArea( DESCRIPTION );
      descArea.setEditable( false );
      descArea.setLineWrap( true );
      descArea.setWrapStyleWord( true );
      // The description reads as plain text: it blends into the panel background and uses the
      // label font one point larger.
      descArea.setBackground( getBackground() );
      JLabel l = new JLabel();
      Font f = l.getFont();
      descArea.setFont( new Font( f.getName(), f.getStyle(), f.getSize() + 1 ) );
      add( descArea, gbc );
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.BOTH;
      // Only this row has vertical weight, so the description panel takes all extra height.
      gbc.weighty = 0.5;
      _aidPanel = new ActionInstanceDescriptionPanel( 
         ontologyQueryService, 
         ontologyRepositoryService, 
         xmlRepository, 
         ontologyInterfaces, 
         entityId, 
         treeModels, 
         guard, 
         parent );
      add( _aidPanel, gbc );
      gbc.gridy = 2;
      // With no fill and no horizontal weight, the button keeps its natural size, centred under
      // the panel.
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.insets = new Insets( 5, 13, 13, 13 );
      add( checkPermissionBtn, gbc );
   }
  
   public void setPolicyViewer( PolicyViewer viewer )
   {
      _policyViewer = viewer;
   }
   
   /** Checks the described action with the guard and shows the result */
   private void doCheckPermissionBtnClicked()
   {
      ActionInstanceDescription instance;
      Object message;
      try
      {
         // getAID throws when the description is incomplete, and its message becomes the error
         // text shown.
         instance = _aidPanel.getAID();
         // The allowed message stands only if checkPermission below returns normally. Every denial
         // replaces it.
         message = "Action is allowed";
      }
      catch( Exception xcp )
      {
         JOptionPane.showMessageDialog(
            this,
            xcp.getMessage(),
            "Incomplete Action Instance Description",
            JOptionPane.ERROR_MESSAGE );
         return;
      }
      
      // KAoS returns void if authorized or throws a security exception if not allowed.
      // Tell the user the result:
      try
      {
         _guard.checkPermission( new ActionPermission( "noName", instance ), "whatever" );
      }
      catch( SecurityException xcp )
      {
         // Every SecurityException reaching this point is taken to be a KAoSSecurityException. Any
         // other subtype would fail this cast.
         KAoSSecurityException kse = (KAoSSecurityException) xcp;
         // The order sets precedence: an interrupted check wins over default authorization, which
         // wins over a forbidding policy id.
         if( kse.authorizationCheckInterupted )
         {
            message = "Authorization check was interrupted";
         }
         else if( kse.defaultAuthorization )
         {
            message = "Action is not allowed (by default authorization)";
         }
         else if( kse.forbiddingPolicyId != null )
         {
            if( _policyViewer == null )
            {
               message = "Action is not allowed (by policy " + kse.forbiddingPolicyId + ")";
            }
            else
            {
               // The href carries the full policy id and the link text carries the short name. The
               // hyperlink event's description returns the href, so the viewer gets the full id.
               String s =
                  "Action is not allowed (by policy <a href=" + kse.forbiddingPolicyId + ">" +
                  JenaListCellRenderer.getShortName( kse.forbiddingPolicyId ) + "</a>)";
               JEditorPane editor = new JEditorPane( "text/html", s );
               editor.setEditable( false );
               editor.setBackground( getBackground() );
               editor.addHyperlinkListener(
                  new HyperlinkListener()
                  {
                     public void hyperlinkUpdate( HyperlinkEvent e )
                     {
                        if( e.getEventType().equals( HyperlinkEvent.EventType.ACTIVATED ) )
                        {
                           // close the result dialog before showing the policy
                           JEditorPane editor = (JEditorPane) e.getSource();
                           Container c = editor.getParent();
                           // The loop stops only at a JDialog. This editor is shown only through
                           // showMessageDialog below, which places it inside one.
                           while( !( c instanceof JDialog ) )
                           {
                              c = c.getParent();
                           }
                           JDialog dlg = (JDialog) c;
                           dlg.dispose();
                           _policyViewer.showPolicy( e.getDescription() );
                        }
                     }
                  } );
               // JOptionPane shows a component message as it is, so the link stays clickable.
               message = editor;
            }
         }
         else
         {
            message = "Action is not allowed";
         }
      }
      catch( ServiceFailure sf )
      {
         message = "Service failure: " + sf.getMessage();
         sf.printStackTrace();
      }
      // Every outcome, including denials and failures, is reported in this single information
      // dialog.
      JOptionPane.showMessageDialog(
         this,
         message,
         "Check Permission Result",
         JOptionPane.INFORMATION_MESSAGE );
   }
}
