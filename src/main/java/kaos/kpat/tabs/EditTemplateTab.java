/*
 * Hosts the template editor tab, where a PolicyTemplateEditor sits above OK and Cancel buttons.
 * initialize must run before editTemplate, since it stores the applet, builds the two tree models
 * and creates the editor that editTemplate calls. On OK the editor's result is written with Java
 * serialization to a file named after the template in the current directory, then registered with
 * the applet, and the tab closes. Cancel only closes the tab.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.editor.EditablePolicyTemplate;
import kaos.kpat.policyTemplates.editor.PolicyTemplateEditor;
import kaos.kpat.tunnel.TunnelClient;

public class EditTemplateTab implements TabPanel 
{
   private KPATApplet _kpat;
   private TunnelClient _tunnelClient;
   /**
    * The same two keyed tree models the policy editor builds, passed to the editor when it is
    * created.
    */
   private Hashtable _treeModels = new Hashtable();
   private PolicyTemplateFactory _templateFactory;
   private JPanel _displayComponent;
   private PolicyTemplateEditor _templateEditor;

   public void initialize(KPATApplet kpat, TunnelClient tunnelClient)
   {
      _kpat = kpat;
      _tunnelClient = tunnelClient;
      _treeModels.put("Domain View", kpat.newDomainTree().getModel());
      _treeModels.put("Actor Classes", kpat.newActorClassTree().getModel());
      _templateFactory = _kpat.getTemplateFactory();
      
      _displayComponent = BuildTemplateEditorPanel();
   }

   public String getName() { return "Template Editor"; }

   public Component getDisplayComponent() { return _displayComponent; }

   /**
    * Passes the template straight to the editor; _templateEditor is null until initialize has run.
    */
   public void editTemplate(EditablePolicyTemplate template)
   {
      _templateEditor.editTemplate(template);
   }
   
   private JPanel BuildTemplateEditorPanel()
   {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
   
      // Created here, so initialize must fill _treeModels and _templateFactory before calling this
      // builder.
      _templateEditor = new PolicyTemplateEditor(_templateFactory, _tunnelClient, _treeModels);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = new Insets(5,5,0,5);
      panel.add(_templateEditor, gbc);
   
      JPanel okCancel = new JPanel();
      JButton okBtn = new JButton("OK");
      okBtn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent ae)
         {
            doTemplateEditorOKBtnClicked();
         }
      });
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            doTemplateEditorCancelBtnClicked();
         }
      });
      okCancel.add(okBtn);
      okCancel.add(cancelBtn);
   
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.insets = new Insets(5,5,5,5);
      gbc.gridy = 1;
      panel.add(okCancel, gbc);
   
      return panel;
   }
   
   /**
    * TemplateBuildingNotCompleted from getResult shows an error dialog and keeps the tab open. An
    * IOException while writing is only reported; the template is still added and the tab closed.
    */
   private void doTemplateEditorOKBtnClicked()
   {
      try
      {
         PolicyTemplate template = _templateEditor.getResult();
         
         try
         {
             // For a template named Foo the file is ./Foo.template, and an existing file with that
             // name is overwritten.
             FileOutputStream fos = new FileOutputStream("." + File.separator + template.getName() + ".template");
             ObjectOutputStream oos = new ObjectOutputStream(fos);
   
             oos.writeObject(template);
             // Closing the object stream flushes the serialized bytes before the file stream is
             // closed.
             oos.close();
             fos.close();
         }
         catch(IOException xcp)
         {
             _kpat.showException("Error saving template to disk", xcp);
         }
         _kpat.addTemplate(template);
         
         doTemplateEditorFinished();
      }
      catch(TemplateBuildingNotCompleted xcp)
      {
          String message = xcp.getMessage();
          if (message == null)
             message = "Policy building not completed";
          
          JOptionPane.showMessageDialog(
             _displayComponent, message,
             "Policy Building Not Completed",
             JOptionPane.ERROR_MESSAGE);
          // Skips doTemplateEditorFinished so the user can go on building the template.
          return;
      }
   }
   
   private void doTemplateEditorCancelBtnClicked()
   {
      doTemplateEditorFinished();
   }

   private void doTemplateEditorFinished()
   {
      _kpat.removeTab(this, true);
   }
}
