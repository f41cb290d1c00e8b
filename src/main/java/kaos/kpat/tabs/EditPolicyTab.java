/*
 * Hosts the policy editor tab, where a PolicyTemplate's display component sits in a scroll pane
 * above OK and Cancel buttons. initialize must run first, since it stores the applet and tunnel
 * client, builds the two tree models and creates the GUI that newPolicy and editPolicy fill in.
 * Either of those picks a template, feeds it a subject or an existing policy with its set's
 * sibling policies, shows its panel and enables the buttons. The _editPolicy flag and
 * _currentTemplate they set decide what OK does: it adds or changes the template's returned policy
 * set and policies in the applet, then removes the tab, while Cancel only removes it.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicySet;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateResult;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.util.PolicyBuildingNotCompleted;

public class EditPolicyTab implements TabPanel 
{
   private KPATApplet _kpat;
   private PolicyTemplateFactory _templateFactory;
   private TunnelClient _tunnelClient;
   private JPanel _displayComponent;
   private JButton _policyEditorOKBtn, _policyEditorCancelBtn;
   private JScrollPane _templateComponentSP;
   private JLabel _templateNameValueLbl, _templateDescValueLbl;
   /**
    * Template whose panel is shown; it is set by newPolicy or editPolicy and read by the OK
    * handler.
    */
   private PolicyTemplate _currentTemplate;
   /**
    * True after editPolicy and false after newPolicy; it selects change versus add in the OK
    * handler and which confirmation text is shown.
    */
   private boolean _editPolicy;
   /**
    * Tree models keyed by view title, filled once in initialize and handed to each template's
    * initialize.
    */
   private Hashtable _treeModels = new Hashtable();
   
   public void initialize(KPATApplet kpat, TunnelClient tunnelClient)
   {
      _kpat = kpat;
      _tunnelClient = tunnelClient;
      // Each model comes from a fresh tree the applet builds, and the keys are the fixed names
      // templates receive in the hashtable.
      _treeModels.put("Domain View", kpat.newDomainTree().getModel());
      _treeModels.put("Actor Classes", kpat.newActorClassTree().getModel());
      
      _templateFactory = _kpat.getTemplateFactory();
      
      _displayComponent = buildGUI();
   }

   public String getName() { return "Policy Editor"; }

   public Component getDisplayComponent() { return _displayComponent; }

   /**
    * Builds the template info labels and the editor panel; the editor panel is placed in mainPanel
    * at row 1 and stretched in both directions.
    */
   private JPanel buildGUI()
   {
      JPanel mainPanel = new JPanel(new GridBagLayout());
      
          // Template info panel
      JPanel infoPanel = new JPanel(new GridBagLayout());
      infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED)," Template Information ", 
                                           TitledBorder.LEFT, TitledBorder.TOP));
   
      JLabel nameLbl = new JLabel("Name:");
      JLabel descriptionLbl = new JLabel("Description:");
      _templateNameValueLbl = new JLabel("[No template selected]");
      _templateDescValueLbl = new JLabel();
   
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.insets = new Insets(7,10, 0,5);
      infoPanel.add(nameLbl, gbc);
      gbc.gridy = 1;
      gbc.insets = new Insets(5,10,10,5);
      infoPanel.add(descriptionLbl, gbc);
      
      gbc.gridx = 1; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.weightx = 1.0;
      gbc.gridy = 0;
      gbc.insets = new Insets(7,5,0,10);
      infoPanel.add(_templateNameValueLbl, gbc);
      gbc.insets = new Insets(5,5,10,10);
      gbc.gridy = 1;
      infoPanel.add(_templateDescValueLbl, gbc);
      
          // Policy editor panel
      JPanel policyEditorPanel = new JPanel(new GridBagLayout());
      _templateComponentSP = new JScrollPane();
      // On resize the current view is stretched to the viewport size and revalidated, so the
      // template panel follows the tab's size rather than its preferred size; with no view yet
      // nothing happens.
      _templateComponentSP.addComponentListener(new ComponentAdapter() 
      {
         public void componentResized(ComponentEvent ce)
         {
            Component c = _templateComponentSP.getViewport().getView();
            if (c != null) 
            { 
               c.setSize(_templateComponentSP.getViewport().getSize()); 
               c.validate(); 
            }
         }
      });
      // An empty title is set so newPolicy and editPolicy can cast the border back to TitledBorder
      // and replace the title with the template name.
      _templateComponentSP.setBorder(new TitledBorder(""));
      JPanel okCancelPanel = new JPanel(new GridBagLayout());
      _policyEditorOKBtn = new JButton("OK");
      _policyEditorCancelBtn = new JButton("Cancel");
      // Both buttons stay disabled until newPolicy or editPolicy shows a template, so OK cannot be
      // pressed while _currentTemplate is still null.
      _policyEditorOKBtn.setEnabled(false);
      _policyEditorCancelBtn.setEnabled(false);
      
      gbc = new GridBagConstraints();
      gbc.insets = new Insets(0,0,0,5);
      okCancelPanel.add(_policyEditorOKBtn, gbc);
      gbc.insets = new Insets(0,5,0,0);
      gbc.gridx = 1;
      okCancelPanel.add(_policyEditorCancelBtn, gbc);
      
      _policyEditorOKBtn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent ae)
         {
            doPolicyEditorOKBtnClicked();
         }
      });
      _policyEditorCancelBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            doPolicyEditorCancelBtnClicked();
         }
      });
      
      // Row 0 takes all spare space for the template view, while row 1 keeps the buttons at their
      // own size in the bottom-right corner.
      gbc.gridx = 0; gbc.gridy = 0;
      gbc.fill = GridBagConstraints.BOTH; gbc.weightx = 1.0; gbc.weighty = 1.0;
      gbc.insets = new Insets(5,10,5,10);
      policyEditorPanel.add(_templateComponentSP, gbc);
      gbc.fill = GridBagConstraints.NONE; gbc.weightx = 0.0; gbc.weighty = 0.0;
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbc.insets = new Insets(5,5,10,10);
      policyEditorPanel.add(okCancelPanel, gbc);
      
          // Add to main panel
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.BOTH; gbc.weighty = 1.0;
      gbc.gridy = 1;
      mainPanel.add(policyEditorPanel, gbc);
      
      return mainPanel;
   }
   
   
   /**
    * A lookup exception for templateName is logged at level 2 and not rethrown, and a null name or
    * a null result falls back to the factory's default template. optionalSubj is passed to
    * createPolicy as given. An exception from initialize or createPolicy propagates before the
    * view, buttons and flags change, though the border title has already been replaced.
    */
   public void newPolicy(String templateName, SubjectMsg optionalSubj)
      throws Exception
   {
          // Find/create the template
      PolicyTemplate template = null;
      if (templateName != null)
      {
         try
         {
            template = _templateFactory.newPolicyTemplate(templateName);
         }
         catch(Exception xcp)
         {
            _logger.logMessage("Couldn't find template for name " + templateName + ", continuing anyway",
                               xcp, 2);
         }
      }
      if (template == null)
         template = _templateFactory.newDefaultTemplate();
   
      ((TitledBorder) _templateComponentSP.getBorder()).setTitle(" " + template.getName() + " ");
   
          // Display template panel and start it
      template.initialize(_tunnelClient, _treeModels, _templateFactory);
      template.createPolicy(optionalSubj);
      _templateComponentSP.setViewportView(template.getDisplayComponent());
      _policyEditorOKBtn.setEnabled(true);
      _policyEditorCancelBtn.setEnabled(true);
   
      // Cleared so OK adds, rather than changes, the returned policies and policy set.
      _editPolicy = false;
      _currentTemplate = template;
   }
   
   /**
    * Sends the template a PolicyTemplateResult holding the edited policy first, the other policies
    * of the first set it belongs to that the applet can find, and that set's message. Unlike
    * newPolicy, an exception from newPolicyTemplate propagates to the caller here.
    */
   public void editPolicy(ModelPolicy policy)
      throws Exception
   {
          // Find/create the template
      PolicyTemplate template = null;
      String templateName = policy.getPolicyTemplate();
      if (templateName == null)
      {
         template = _templateFactory.newDefaultTemplate();
      }
      
      template = _templateFactory.newPolicyTemplate(templateName);
      // A null result from the factory falls back to the default template.
      if (template == null)
         template = _templateFactory.newDefaultTemplate();
   
          // Initialize template and set its title
      template.initialize(_tunnelClient, _treeModels, _templateFactory);
      ((TitledBorder) _templateComponentSP.getBorder()).setTitle(" " + template.getName() + " ");
   
          // Put all policies in a vector 
      Vector policies = new Vector();
   
      // The edited policy is always element 0 of the vector given to the template.
      PolicyMsg policyMsg = policy.toPolicyMsg();
      policies.addElement(policyMsg);
   
          // Retrieve policy set and add other policies
      PolicySetMsg policySetMsg = null;
      // Only the first set id is used, so a policy in several sets is edited with that one set;
      // with no set ids, policySetMsg stays null and the template receives the single policy.
      Vector policySetIds = policyMsg.getIncludedInPolicySets();
      if (policySetIds != null)
      {
         String policySetId = ((String) policySetIds.firstElement());
         ModelPolicySet mps = _kpat.getPolicySet(policySetId);
         if (mps == null)
            _logger.logMessage("editPolicy: could not find policy set with id " + policySetId +
                               ", continuing anyway...", 2);
         else
         {
            // Retrieve the policy set and add other policies
            policySetMsg = mps.toPolicySetMsg();
         
            Vector policyIds = mps.getPolicyIDs();
            if (policyIds != null)
            {
               Iterator it = policyIds.iterator();
               while (it.hasNext())
               {
                  String policyId = (String) it.next();
                  // Skips the edited policy itself so it is not added twice; for example a set
                  // with ids A, B, C edited from B yields the vector B, A, C.
                  if (!policyId.equals(policy.getID()))
		  {
                     ModelPolicy mp = _kpat.getPolicy(policyId);
                     if (mp == null)
                        _logger.logMessage("editPolicy: could not find policy with id " + policyId +
                                           ", continuing anyway...", 2);
		     else
                        policies.addElement(mp.toPolicyMsg());
		  }
               }
            }
         }
      }
    
      System.out.println("sending " + policies.size() + " policies to the editor");

          // Init template panel with existing set of policy and valid policy set
          // and display it
      PolicyTemplateResult existing = new PolicyTemplateResult(policySetMsg, policies);
      template.editPolicy(existing);
      _templateComponentSP.setViewportView(template.getDisplayComponent());
      _policyEditorOKBtn.setEnabled(true);
      _policyEditorCancelBtn.setEnabled(true);
   
      _currentTemplate = template;
      // Set so OK calls changePolicy and changePolicySet instead of the add variants.
      _editPolicy = true;
   }
  
   
   /**
    * If getResult throws PolicyBuildingNotCompleted, an error dialog shows its message, or a
    * default text, and the tab stays open for more editing. Otherwise the policy set, if any, is
    * handled before the policies, a confirmation dialog appears, and the tab closes.
    */
   private void doPolicyEditorOKBtnClicked()
   {
      try
      {
         PolicyTemplateResult result = _currentTemplate.getResult();
            
             // Determine if this is an edit or add, and act accordingly
         if (result._optionalPolicySet != null)
         {
            if (_editPolicy)
               _kpat.changePolicySet(new ModelPolicySet(result._optionalPolicySet));
            else 
               _kpat.addPolicySet(new ModelPolicySet(result._optionalPolicySet));
         }

         Iterator it = result._policies.iterator();
         while (it.hasNext())
         {
            PolicyMsg policy = (PolicyMsg) it.next();
            // Each returned message is wrapped in a new ModelPolicy, and when editing, every
            // policy in the result, not only the one opened, goes through changePolicy.
            ModelPolicy mp = new ModelPolicy(policy);

            if (_editPolicy)
               _kpat.changePolicy(mp);
            else 
               _kpat.addPolicy(mp);
         }

         String title;
         String message;
         if (_editPolicy)
         {
            title = "Policy Changed";
            message = "Policy changed, please remember to commit your changes";
         }
         else
         {
            title = "Policy Added";
            message = "Policy added, please remember to commit your changes"; 
         }
            
         // The dialog is modal, so the tab is removed only after the user dismisses it.
         JOptionPane.showMessageDialog(
            _templateComponentSP, 
            message,
            title,
            JOptionPane.INFORMATION_MESSAGE);
      }
      catch(PolicyBuildingNotCompleted xcp)
      {
         String message = xcp.getMessage();
         if (message == null)
            message = "Policy building not completed";
         
         JOptionPane.showMessageDialog(
            _templateComponentSP, message,
            "Policy Building Not Completed",
            JOptionPane.ERROR_MESSAGE);
         // Returning here skips doPolicyEditorFinished, keeping the editor and its state open.
         return;
      }
         
         // Remove policy editor tab from tabbed pane
      doPolicyEditorFinished();
   }
      
      
   private void doPolicyEditorFinished()
   {
      // OK, after a successful result, and Cancel both end here by asking the applet to remove
      // this tab.
      _kpat.removeTab(this, true);
   }
   
   
   private void doPolicyEditorCancelBtnClicked()
   {
      doPolicyEditorFinished();
   }


   
   /**
    * Though declared after the methods, it is initialized at construction, so it is ready before
    * initialize, newPolicy or editPolicy log anything.
    */
   private Logger _logger = Logger.getLogger(EditPolicyTab.class);
}
