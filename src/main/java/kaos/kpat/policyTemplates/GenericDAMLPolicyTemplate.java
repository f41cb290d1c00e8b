/*
 * Builds and reads back a single policy through a Swing form. The form covers the subject, the
 * modality, the controlled action class and its context, an optional trigger for obligations, and
 * an optional history and/or state condition. getResult checks the fields in a fixed order, then
 * assembles a KAoSPolicyBuilderImpl and wraps the resulting ontology container in a PolicyMsg
 * inside a PolicyTemplateResult. editPolicy does the reverse: it unpacks that container back into
 * the widgets. The text of _idValueLbl is shared state, because the nested panels read it to name
 * their generated classes. Every properties panel registers with _peerRVMCoordinator. The
 * _stateSet flag makes createPolicy and editPolicy do only a partial refresh. initialize must run
 * before any other method, because it creates every widget those methods touch.
 */
package kaos.kpat.policyTemplates;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.SituationConcepts;
import kaos.policy.history.ActionHistoryBuilder;
import kaos.policy.information.OntologyConditionContainer;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.obligation.ObligationConstraintsBuilder;
import kaos.policy.state.KAoSConditionStateBuilder;
import kaos.policy.util.ConditionBuildingNotCompleted;
import kaos.policy.util.KAoSConditionBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.policy.util.PolicyBuildingNotCompleted;

/**
 * GenericDAMLPolicyTemplate provides the policy template for the
 * generic OWL editor.  Policy templates define display components for
 * editing information about a policy.  
 */

public class GenericDAMLPolicyTemplate extends PolicyTemplate {

   /**
    * Returned by getName, and written into every PolicyMsg built by getResult as the template that
    * produced it.
    */
   public static final String NAME = "Generic OWL Editor";
   private static final String DESCRIPTION = "Generic editor for OWL policies";

   // policy definition UI fields
   private JComboBox _actionBox;
   /**
    * Item 0 is the "Select..." placeholder, and items 1 to 4 are the four modalities. getResult
    * and editPolicy translate by these exact indices, and the item listener treats 3 and 4 as
    * obligations, so reordering the items breaks all three places.
    */
   private JComboBox _modalityBox;
   /**
    * Built as a MySubjectButton, so each setSubject call also rebuilds _actionBox with the actions
    * available to that subject.
    */
   private ClassBuilderUtils.SubjectButton _subjectBtn;
   private JTextField _nameFld;
   /**
    * Holds the current policy id. getResult, ConditionPanel, StatePanel and HistoryPanel read its
    * text to build policy-specific class names, so it must be set before any of them produce
    * results.
    */
   private JLabel _idValueLbl;
   private JTextArea _descriptionArea;
   private JTextField _priorityFld;
   private boolean _isSubjectClass;
   private JPanel _policyPanel;
   /**
    * Used to fetch, per subject id, the set of action classes that fill each action combo box.
    */
   private TunnelClient _tunnelClient;
   /**
    * Holds the context properties of the controlled action. getResult adds the performedBy
    * restriction to its result.
    */
   private ClassBuilderUtils.ActionClassPropertiesPanel _controlsPanel;
   /**
    * Shown only for the obligation modalities. getResult uses its visibility to decide whether
    * trigger data goes into the policy.
    */
   private ObligationPanel _obligationPanel;
   /**
    * Subject tree models handed to every subject button, including those inside the history and
    * obligation panels.
    */
   private Hashtable _treeModels;
   private static JFrame _frame;

   /**
    * Does no work; all widgets are created later in initialize.
    */
   public GenericDAMLPolicyTemplate() {
   }

   /**
    * Creates every widget and lays out the form, keeping the tunnel client and tree models for the
    * nested panels. The two item listeners refer to _controlsPanel and _obligationPanel, which are
    * only assigned further down. That works because the listeners run on later selection changes,
    * not while they are being registered.
    */
   public void initialize(TunnelClient tunnelClient, Hashtable subjectTreeModels,
                          PolicyTemplateFactory factory) {
      _treeModels = subjectTreeModels;
      _tunnelClient = tunnelClient;

      _policyPanel = new JPanel(new GridBagLayout());
      JLabel idLbl = new JLabel("Policy ID:");
      _idValueLbl = new JLabel();
      JLabel nameLbl = new JLabel("Policy Name:");
      _nameFld = new JTextField();
      JLabel descriptionLbl = new JLabel("Description:");
      _descriptionArea = new JTextArea();
      _descriptionArea.setRows(2);
      _descriptionArea.setLineWrap(true);
      _descriptionArea.setWrapStyleWord(true);
      JScrollPane descriptionAreaSP = new JScrollPane(_descriptionArea);
      JLabel priorityLbl = new JLabel("Priority:");
      _priorityFld = new JTextField();
      _conditionPanel = new ConditionPanel();
      _subjectBtn = new MySubjectButton(_treeModels);
      _actionBox = new JComboBox();
      _actionBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ie) {
            // Index -1 occurs after removeAllItems empties the box, and index 0 is the placeholder
            // label. Both clear the controls panel's action, so a non-ActionClassDescription item
            // is never cast.
            if(_actionBox.getSelectedIndex() <= 0) {
               _controlsPanel.setAction(null);
            }
            else {
               _controlsPanel.setAction((ActionClassDescription)_actionBox.getSelectedItem());
            }
         }
      });
      _actionBox.setRenderer(new ClassBuilderUtils.ActionCellRenderer());
      _modalityBox = new JComboBox();
      _modalityBox.addItem("Select...");
      _modalityBox.addItem("authorized");
      _modalityBox.addItem("not authorized");
      _modalityBox.addItem("obligated");
      _modalityBox.addItem("not obligated");
      _modalityBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ie) {
            // Indices 3 ("obligated") and 4 ("not obligated") show the trigger editor; anything
            // lower hides it. Because getResult tests that visibility, changing the modality here
            // also decides whether trigger classes are emitted.
            if(_modalityBox.getSelectedIndex() > 2) {
               _obligationPanel.setVisible(true);
            }
            else {
               _obligationPanel.setVisible(false);
            }
         }
      });
      // Passes the literal string and the "Control" label through unchanged to the shared
      // properties-panel helper.
      _controlsPanel = new ClassBuilderUtils.ActionClassPropertiesPanel("coginst_ToClassRestriction",
                                                      _tunnelClient, "Control");

      _controlsPanel.setBorder(new TitledBorder(" Control Action Context "));
      _obligationPanel = new ObligationPanel();
      _obligationPanel.setVisible(false);

      // The controls panel and the trigger panel register with one coordinator up front. Condition
      // panels add and remove themselves later. getResult stores the coordinator's combined
      // container as the policy-level RVM.
      _peerRVMCoordinator = new ClassBuilderUtils.PeerRVMCoordinator();
      _peerRVMCoordinator.addPanel(_controlsPanel);
      _peerRVMCoordinator.addPanel(_obligationPanel._propertiesPanel);

      // Lays out the sentence fragment "<subject> is <modality>" left to right at columns 10, 20
      // and 30 of one row.
      JPanel subjectModalityPanel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx = 10;
      gbc.gridy = 10;
      gbc.insets = new Insets(0, 0, 0, 0);
      subjectModalityPanel.add(_subjectBtn, gbc);
      gbc.gridx = 20;
      gbc.insets = new Insets(0, 5, 0, 0);
      subjectModalityPanel.add(new JLabel("is"), gbc);
      gbc.gridx = 30;
      subjectModalityPanel.add(_modalityBox, gbc);
      
      // Reuses gbc, so gridy is still 10 from the previous row. This row reads "to perform
      // <action> with context:". The trailing label takes the extra horizontal space so the combo
      // box keeps its preferred width.
      JPanel actionPanel = new JPanel(new GridBagLayout());
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx = 10;
      gbc.insets = new Insets(0, 0, 0, 0);
      actionPanel.add(new JLabel("to perform"), gbc);
      gbc.gridx = 20;
      gbc.insets = new Insets(0, 5, 0, 0);
      actionPanel.add(_actionBox, gbc);
      gbc.gridx = 30;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      actionPanel.add(new JLabel("with context:"), gbc);
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.NONE;
      

      // Labels go in column 10, rows 10 to 13, anchored to the top right so they line up against
      // the values in column 11. Only gridx and gridy differ from the earlier settings that gbc
      // still carries.
      gbc.gridx = 10;
      gbc.insets = new Insets(13, 13, 0, 0);
      gbc.anchor = GridBagConstraints.NORTHEAST;
      _policyPanel.add(idLbl, gbc);
      gbc.gridy = 11;
      gbc.insets = new Insets(10, 13, 0, 0);
      _policyPanel.add(nameLbl, gbc);
      gbc.gridy = 12;
      _policyPanel.add(descriptionLbl, gbc);
      gbc.gridy = 13;
      _policyPanel.add(priorityLbl, gbc);

      // Value column 11 fills horizontally with weightx 1.0, so the fields stretch while the label
      // column stays at its preferred width.
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx = 11;
      gbc.gridy = 10;
      gbc.insets = new Insets(13, 10, 0, 13);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      _policyPanel.add(_idValueLbl, gbc);
      gbc.insets = new Insets(10, 10, 0, 13);
      gbc.gridy = 11;
      _policyPanel.add(_nameFld, gbc);
      // Priority is added at row 13 before the description at row 12. That ordering lets the
      // description alone pick up weighty 0.25 and BOTH fill, because those are set only after
      // this add.
      gbc.gridy = 13;
      _policyPanel.add(_priorityFld, gbc);
      gbc.gridy = 12;
      gbc.weighty = 0.25;
      gbc.fill = GridBagConstraints.BOTH;
      _policyPanel.add(descriptionAreaSP, gbc);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      // The condition panel spans both columns at row 14, below the four labelled fields.
      gbc.gridx = 10;
      gbc.gridwidth = 2;
      gbc.gridy = 14;
      gbc.insets = new Insets(10, 13, 0, 13);
      _policyPanel.add(_conditionPanel, gbc);

      // Inside this bordered panel, row 0 holds the two sentence fragments side by side, row 1 the
      // controls panel and row 2 the obligation panel. Rows 1 and 2 share the vertical space.
      JPanel policyStatementPanel = new JPanel(new GridBagLayout());

      policyStatementPanel.setBorder(new TitledBorder(" Policy Statement "));
      // gbc still carries the settings of the outer grid, so each field is reset before it is
      // reused for this inner grid.
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(1, 5, 0, 0);
      policyStatementPanel.add(subjectModalityPanel, gbc);
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      policyStatementPanel.add(actionPanel, gbc);
      gbc.gridwidth = 2;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = new Insets(5, 5, 5, 5);
      policyStatementPanel.add(_controlsPanel, gbc);
      gbc.gridy = 2;
      policyStatementPanel.add(_obligationPanel, gbc);

      // The statement panel keeps the BOTH fill and weights of 1.0 set just above, so it takes
      // whatever room is left at the bottom of the form.
      gbc.gridx = 10;
      gbc.gridwidth = 2;
      gbc.gridy = 15;
      gbc.insets = new Insets(10, 13, 13, 13);
      _policyPanel.add(policyStatementPanel, gbc);

   }

   public String getName() {
      return NAME;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   /**
    * This method creates a PolicyTemplateResult which represents the
    * policies created or modified using this template.
    */
   public PolicyTemplateResult getResult() throws PolicyBuildingNotCompleted {
      // Convenience form that resolves template bindings, which is the usual case when the host
      // wants the finished policy.
      return getResult(true);
   }

   /**
    * This method creates a PolicyTemplateResult which represents the
    * policies created or modified using this template.
    *
    * @param   resolveBindings   If true, templated class builders will have their bindings
    *                            resolved.
    */
   public PolicyTemplateResult getResult(boolean resolveBindings) throws PolicyBuildingNotCompleted {

      // Checks, in order: name, priority, modality, subject, action and condition. The first
      // failure throws PolicyBuildingNotCompleted carrying a user-facing message. After that, the
      // builder is filled and the policy is wrapped as one PolicyMsg. resolveBindings is passed
      // through to the controls panel and the trigger panel.
      KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
      String actionString = "";
      String targetString = "";

      //check name
      String name = _nameFld.getText().trim();
      if(name.length() == 0) {
         throw new PolicyBuildingNotCompleted("Please enter a name for the policy");
      }

      //check priority
      int p = -1;
      // Integer.parseInt does not trim, so "abc", " 5" and an empty field all leave p at -1, as
      // does "-3" after parsing. All of these are rejected below; "0" and "12" pass.
      try {
         p = Integer.parseInt(_priorityFld.getText());
      }
      catch(NumberFormatException nfe) {
      }
      if(p < 0) {
         throw new PolicyBuildingNotCompleted("Please enter an integer >= 0 for priority");
      }

      // Index 0 is "Select...", so only an actual modality (1 to 4) passes this check.
      if(_modalityBox.getSelectedIndex() <= 0) {
         throw new PolicyBuildingNotCompleted("Please select the modality of the policy");
      }

      //check subject
      SubjectMsg subject = _subjectBtn.getSubject();
      // Stays null for authorization policies. It is filled only in the obligation branches below.
      SubjectMsg subjectOfObligation = null;
      if(subject == null) {
         throw new PolicyBuildingNotCompleted("Please select the subject of the policy");
      }

      //check action class
      if(_actionBox.getSelectedIndex() <= 0) {
         throw new PolicyBuildingNotCompleted("Please select the type of action");
      }

      //check condition
      KAoSConditionBuilder condition = null;
      // The result is null when no history or state panel exists. Any incompleteness in the
      // condition is re-thrown under the policy exception type, keeping the message text.
      try {
         condition = _conditionPanel.getCondition();
      }
      catch(ConditionBuildingNotCompleted cbnc) {
         throw new PolicyBuildingNotCompleted(cbnc.getMessage());
      }
      
      // Called outside the try below, so a PolicyBuildingNotCompleted from the controls panel
      // reaches the caller unchanged.
      KAoSClassBuilderImpl controls = _controlsPanel.getResult(resolveBindings);

      // PolicyBuildingNotCompleted raised inside this block is re-thrown. Any other exception is
      // printed and the method falls through to return null.
      try {
         //check modality
         String modality = null;
         // Index 0 was rejected above, so modality is never null by the time it reaches the
         // builder.
         int index = _modalityBox.getSelectedIndex();
         if(index == 1) {
            modality = PolicyConcepts.PosAuthorizationPolicy();
         }
         else if(index == 2) {
            modality = PolicyConcepts.NegAuthorizationPolicy();
         }
         else if(index == 3) {
            modality = PolicyConcepts.PosObligationPolicy();
            // The obligation subject is taken straight from the trigger button. If it is missing,
            // _obligationPanel.getResult rejects the policy further down, because the panel is
            // visible for this modality.
            subjectOfObligation = _obligationPanel._subjectBtn.getSubject();
         }
         else if(index == 4) {
            modality = PolicyConcepts.NegObligationPolicy();
            subjectOfObligation = _obligationPanel._subjectBtn.getSubject();
         }
         damlPolicyBuilder.setPolicyIDAndModalityType(_idValueLbl.getText(), modality);
         damlPolicyBuilder.setPolicyName(_nameFld.getText().trim());
         damlPolicyBuilder.setPriority(p);

         // The cast relies on the index check above; only real action descriptions follow the
         // placeholder.
         ActionClassDescription acd = (ActionClassDescription)_actionBox.getSelectedItem();
         String action = acd.getActionClassName();
         // A subject with scope "Actor Class" restricts performedBy to that class. Any other scope
         // adds the subject as a performedBy instance. For a complemented instance, the complement
         // is taken within Agent when the scope is "Agent" and within Actor otherwise.
         // HistoryPanel and ObligationPanel repeat this same block.
         if(subject.getScope().equals("Actor Class")) {
            controls.setPropertyRangeClass(ActionConcepts.performedBy(),
                                           subject.getId());
            if(subject.isComplement()) {
               controls.makeRangeComplement(ActionConcepts.performedBy(),
                                            ActorConcepts.Actor());
            }
         }
         else {
            controls.addPropertyRangeInstance(ActionConcepts.performedBy(),
                                              subject.getId());
            if(subject.isComplement()) {
               String parentClass = ActorConcepts.Actor();
               if(subject.getScope().equals("Agent"))
                  parentClass = ActorConcepts.Agent();
               controls.makeRangeComplement(ActionConcepts.performedBy(),
                                            parentClass);
            }
         }
         String description = _descriptionArea.getText().trim();
         damlPolicyBuilder.setPolicyDesc(description);
         // Visible exactly when the modality is index 3 or 4. The trigger's getResult runs before
         // getObligationConstraints, so a missing constraint, subject or action is reported before
         // the constraint combo box is read.
         if(_obligationPanel.isVisible()) {
            damlPolicyBuilder.setTriggerActionClass(_obligationPanel.getResult(resolveBindings));
            damlPolicyBuilder.setTriggerActionRVMContainer(_obligationPanel.getRVMContainer());
            damlPolicyBuilder.setObligationConstraints(_obligationPanel.getObligationConstraints());
         }
         damlPolicyBuilder.setControlsActionClass(controls);
         damlPolicyBuilder.setControlsActionRVMContainer(_controlsPanel.getRVMContainer());

         // Set only when a condition exists; with no history or state panel the policy has no
         // condition class.
         if(condition != null) {
            damlPolicyBuilder.setConditionActionClass(condition);
         }

         // The policy-level RVM comes from the peer coordinator, so it covers whichever control,
         // trigger, history and state panels are registered at this moment.
         OntologyPolicyContainer damlPolicy = damlPolicyBuilder.getPolicy();
         damlPolicy.setPolicyRVM(_peerRVMCoordinator.getRVMContainer());

         // The primary subject must come first, because editPolicy reads firstElement() as the
         // policy subject. The obligation subject, when present, is second.
         Vector subjects = new Vector();
         subjects.addElement(subject);
         if(subjectOfObligation != null) {
            subjects.addElement(subjectOfObligation);
         }

         // The action class name from the selected description is stored on the message, together
         // with the id shown in the label and the trimmed name and description.
         PolicyMsg policyMsg = new PolicyMsg(_idValueLbl.getText(), name, description,
                                             action, "", subjects, true);
         policyMsg.setModality(modality);
         // The priority is stored as the field's raw text. The text parsed successfully above, so
         // it is a plain non-negative integer string such as "7".
         policyMsg.setPriority(_priorityFld.getText());
         // The ontology container travels as the ONTOLOGY_CONTENT attribute. editPolicy insists
         // that this is the first attribute when it reads the policy back.
         policyMsg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT",
                                                 damlPolicy, true));

         policyMsg.setUsedPolicyTemplate(getName());
         // The instance id lets editPolicy pick out this template's policy from a multi-policy
         // result during a state refresh.
         policyMsg.setTemplateInstanceId(getInstanceId());

         Vector policies = new Vector(1);
         policies.addElement(policyMsg);
         return (new PolicyTemplateResult(null, policies));
      }
      catch(Exception e) {
         if(e instanceof PolicyBuildingNotCompleted) {
            throw (PolicyBuildingNotCompleted)e;
         }
         e.printStackTrace();
      }
      // Reached only when an exception other than PolicyBuildingNotCompleted was caught above, so
      // callers must be ready for a null result.
      return null;
   }

   /**
    * Instructs policy template to create an initialized structure for creating
    * a new policy
    * @param   optionalSubject   If not null, this subject will be pre-selected in the 
    *                            selected subject field
    */
   public void createPolicy(SubjectMsg optionalSubject) throws Exception {
      // A fresh id is generated and pushed to the controls and obligation panels on every call,
      // even when _stateSet causes the early return below.
      String policyId = "urn:KAoS#policy-"+UniqueIdentifier.GenerateUID();
      _idValueLbl.setText(policyId);
      _controlsPanel.setPolicyId(policyId);
      _obligationPanel.setPolicyId(policyId);

      // When true, the template is being refreshed from saved state, so the user's fields are left
      // untouched.
      if(_stateSet) {
         return;
      }
      _nameFld.setText("");
      _descriptionArea.setText("");
      _priorityFld.setText("");
      // Moving back to index 0 from an obligation modality fires the item listener, which hides
      // the obligation panel. That in turn keeps trigger data out of getResult.
      _modalityBox.setSelectedIndex(0);
      // Clearing the trigger subject also empties the trigger's action box and resets its
      // constraint combo box.
      _obligationPanel.setObligation(null);
      // Passing null leaves the action box holding only the "[no subject selected]" label.
      initValuesForSubject(optionalSubject);
      _peerRVMCoordinator.setRVMContainer(new KAoSRoleValueMapContainer());  // initialize the RVM container - empty since in creation mode
      // Removes any history or state panels and unregisters them from the peer coordinator, so the
      // fresh RVM container is not shared with stale panels.
      _conditionPanel.clearCondition();
   }

   /**
    * Used by policy template host to provide the policy template with a valid
    * PolicyTemplateResult that should be edited using this template.
    * @param   existingPolicy    Existing policy to be edited
    */
   public void editPolicy(PolicyTemplateResult existingPolicy)
   throws Exception {

      // During a state refresh, the policy is located by this template's instance id, and the
      // absence of a match is an error. Otherwise the first policy in the result is edited.
      PolicyMsg policy = null;
      if(_stateSet) {
         Iterator it = existingPolicy._policies.iterator();
         while(it.hasNext()) {
            PolicyMsg pol = (PolicyMsg)it.next();
            if(getInstanceId().equals(pol.getTemplateInstanceId())) {
               policy = pol;
               break;
            }
         }
         if(policy == null) {
            throw new Exception("Could not find policy generated by this template (perhaps the template has changed?)");
         }
      }
      else {
         policy = (PolicyMsg)existingPolicy._policies.firstElement();
      }

      // getResult always writes ONTOLOGY_CONTENT as the first attribute. Any other first attribute
      // means the policy came from elsewhere and is rejected.
      AttributeMsg attrib = (AttributeMsg)policy.getAttributes().firstElement();
      if(!attrib.getName().equals("ONTOLOGY_CONTENT")) {
         throw new Exception("First attribute of policy is not ONTOLOGY_CONTENT");
      }
      OntologyPolicyContainer damlPolicy = (OntologyPolicyContainer)attrib.getValue();
      KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
      // Rebuilds the policy, control action and optional trigger class builders from the stored
      // models. hasTrigger records whether a trigger model existed, for the obligation branch
      // below.
      damlPolicyBuilder.readPolicyFromModel(damlPolicy.getPolicyModel());
      damlPolicyBuilder.readControlActionFromModel(damlPolicy.getControlActionModel(),
                                                   damlPolicy.getControlsClassName());
      SerializableOntModelImpl trigger = damlPolicy.getTriggerActionModel();
      boolean hasTrigger = false;
      if(trigger != null) {
         damlPolicyBuilder.readTriggerActionFromModel(trigger,
                                                      damlPolicy.getTriggerClassName());
         hasTrigger = true;
      }

      // The id, name and description are refreshed on both the full and the partial path.
      _idValueLbl.setText(policy.getId());
      _controlsPanel.setPolicyId(policy.getId());
      _nameFld.setText(policy.getName());
      _descriptionArea.setText(policy.getDescription());

      // if processing a state change, just re-set the values of the TCRs, otherwise
      // fill in all fields
      if(_stateSet) {
         // update TCR values here
         KAoSClassBuilderImpl controlsClass = damlPolicyBuilder.getControlsActionClass();
         // In the partial path, only the controls panel's bindings are walked. For each role, the
         // bound TemplateComponentReference is found by label in _tcrs and given the role's
         // current range values from the stored controls class. A label that matches no known
         // reference aborts with an exception.
         Hashtable controlsBindings = _controlsPanel.getBindings();
         Iterator it = controlsBindings.keySet().iterator();
         while(it.hasNext()) {
            String role = (String)it.next();
            ClassBuilderUtils.PropertiesPanel.SerializableTCRBinding binding = (ClassBuilderUtils.PropertiesPanel.SerializableTCRBinding)controlsBindings.get(role);
            TemplateComponentReference tcr = null;
            Iterator it2 = _tcrs.iterator();
            while(it2.hasNext()) {
               TemplateComponentReference ref = (TemplateComponentReference)it2.next();
               if(binding._tcrLabel.equals(ref.getLabel())) {
                  tcr = ref;
                  break;
               }
            }
            if(tcr == null) {
               throw new Exception("Could not find tcr with label "+binding._tcrLabel);
            }
            Vector values = new Vector();
            // A class-based range yields a single TargetClassValue. An instance-based range yields
            // one TargetInstanceValue per instance, so a role restricted to two instances pushes
            // two values.
            if(controlsClass.isPropertyRangeBasedOnClass(role)) {
               String value = controlsClass.getBasePropertyRangeClass(role);
               ClassBuilderUtils.TargetClassValue tcv = new ClassBuilderUtils.TargetClassValue(value);
               values.add(tcv);
            }
            else {
               String[] instances = controlsClass.getPropertyRangeInstance(role);
               for(int i = 0; i < instances.length; i++) {
                  values.add(new ClassBuilderUtils.TargetInstanceValue(instances[i]));
               }
            }
            tcr.setSelectedValues(values);
         }
         return;
      }

      // The subject is the first element, matching the order in which getResult stores it.
      // initValuesForSubject also rebuilds _actionBox, so it must run before the action lookup
      // below.
      SubjectMsg subject = (SubjectMsg)policy.getSubjects().firstElement();
      initValuesForSubject(subject);
      _priorityFld.setText(String.valueOf(damlPolicyBuilder.getPriority()));

      String modalityType = damlPolicyBuilder.getModalityType();
      // An unrecognised modality leaves index 0 ("Select..."). Setting the index fires the
      // modality listener, which shows or hides the obligation panel to match.
      int index = 0;
      if(modalityType.equals(PolicyConcepts.PosAuthorizationPolicy())) {
         index = 1;
      }
      else if(modalityType.equals(PolicyConcepts.NegAuthorizationPolicy())) {
         index = 2;
      }
      else if(modalityType.equals(PolicyConcepts.PosObligationPolicy())) {
         index = 3;
      }
      else if(modalityType.equals(PolicyConcepts.NegObligationPolicy())) {
         index = 4;
      }
      _modalityBox.setSelectedIndex(index);

      KAoSClassBuilderImpl controls = damlPolicyBuilder.getControlsActionClass();
      // The loop starts at 1 to skip the placeholder. If the stored action is not offered for this
      // subject, the method prints a message and returns early, so the controls, trigger,
      // condition and policy RVM are not loaded.
      String action = controls.getImmediateBaseClass();

      index = -1;
      for(int i = 1; i < _actionBox.getItemCount(); i++) {
         ActionClassDescription acd = (ActionClassDescription)_actionBox.getItemAt(i);
         if(acd.getActionClassName().equals(action)) {
            index = i;
            break;
         }
      }
      if(index == -1) {
         System.err.println("Action type "+action+" is not an available action for subject "+subject.getId());
         return;
      }
      _actionBox.setSelectedIndex(index);
      _controlsPanel.setProperties(controls);
      _controlsPanel.setRVMContainer(damlPolicy.getControlRVM());

      // Obligation constraints are read only when a trigger model existed, since they accompany
      // obligations. Without a trigger, the obligation panel is cleared.
      if(hasTrigger) {
         _obligationPanel.setObligation(damlPolicyBuilder.getTriggerActionClass());
         _obligationPanel.setRVMContainer(damlPolicy.getTriggerRVM());
         damlPolicyBuilder.readObligationConstraintsFromModel(damlPolicy.getObligationConstraintsModel(),
                                                              damlPolicy.getObligationConstraintsClassName());
         _obligationPanel.setObligationConstraints(damlPolicyBuilder.getObligationConstraints());
      }
      else {
         _obligationPanel.setObligation(null);
      }
      // The trigger panel receives the policy id only after its contents are set. The controls
      // panel already received it when the id label was filled in.
      _obligationPanel.setPolicyId(policy.getId());

      // Fill in the condition for the policy (if any)
      OntologyConditionContainer condition = damlPolicy.getCondition();
      // setCondition clears any existing condition panels first. With no stored condition, the
      // panel returns to the "always applies" state.
      if(condition != null) {
         damlPolicyBuilder.readConditionFromConditionContainer(condition);
         _conditionPanel.setCondition(damlPolicyBuilder.getConditionActionClass());
      }
      else {
         _conditionPanel.clearCondition();
      }

      // Fill in the RVM for the policy
      KAoSRoleValueMapContainer container = damlPolicy.getPolicyRVM();
      // Older or incomplete containers may have no policy RVM. An empty container keeps the
      // coordinator from holding a null.
      if(container == null) {
         container = new KAoSRoleValueMapContainer();
      }
      _peerRVMCoordinator.setRVMContainer(container);
   }

   public Component getDisplayComponent() {
      return _policyPanel;
   }

   /**
    * This method fills in the appropriate fields of this policy template
    * GUI for the given subject.
    */
   private void initValuesForSubject(SubjectMsg subject) {
      // On the MySubjectButton, setting the subject also repopulates _actionBox; a null subject
      // leaves only the "[no subject selected]" label.
      _subjectBtn.setSubject(subject);
   }

   /**
    * This method is invoked by the host when a new TemplateComponentReference
    * is added.
    */
   public void addTemplateComponentReference(TemplateComponentReference tcr) {
      // Kept in _tcrs so editPolicy can find references by label, and forwarded to both properties
      // panels so they can offer it for binding. The trigger panel is forwarded to only when it
      // exists.
      _tcrs.add(tcr);
      _controlsPanel.addTemplateComponentReference(tcr);
      if(_obligationPanel != null) {
         _obligationPanel._propertiesPanel.addTemplateComponentReference(tcr);
      }
   }

   /**
    * This method is invoked by the host when an existing TemplateComponentReference
    * is removed.
    */
   public void removeTemplateComponentReference(TemplateComponentReference tcr) {
      _tcrs.remove(tcr);
      _controlsPanel.removeTemplateComponentReference(tcr);
      if(_obligationPanel != null) {
         _obligationPanel._propertiesPanel.removeTemplateComponentReference(tcr);
      }
   }

   /**
    * This method is invoked by the host when the set of available
    * TemplateComponentReferences changes.
    */
   public void setTemplateComponentReferences(List refs) {
      // Copies the list into a new Vector, so later host changes to refs do not alter _tcrs, and
      // passes the list on to both properties panels.
      _tcrs = new Vector(refs);
      _controlsPanel.setTemplateComponentReferences(refs);
      if(_obligationPanel != null) {
         _obligationPanel._propertiesPanel.setTemplateComponentReferences(refs);
      }
   }

   /**
    * This method is invoked by the host when the containing template state
    * changes (usually, because of a change in one of the TemplateComponents
    * bound to a TemplateComponentReference).  When passed a null value, a new
    * state should be initialized as if for a new policy (see createPolicy()), otherwise
    * the parameter is usually passed a value returned by getTemplateState(), such as
    * in response to a selected subject change, the policy template updates
    * its contents as if editPolicy() had been called with the current policy.
    * @param   state   Information needed to set template state (see description for more information).
    */
   public void setTemplateState(Object state) throws Exception {

      // A null state means create mode: _stateSet is cleared first, so createPolicy resets every
      // field instead of returning early.
      if(state == null) {
         _stateSet = false;
         createPolicy(null);
         return;
      }
      // The cast assumes the object came from getTemplateState. The instance id is restored from
      // it before the policy is edited.
      MyStateObject stateObj = (MyStateObject)state;
      _instanceId = stateObj._instanceId;
      // _stateSet is false while editPolicy runs, so every field is filled from the first policy.
      // Bindings are applied next, and only then is _stateSet set, so later calls take the partial
      // refresh path.
      _stateSet = false;
      editPolicy(stateObj._result);
      setBindings(stateObj._bindings);
      _stateSet = true;
   }

   /**
    * Method called to return an object representing the current state of the
    * template.  Object will be passed back to the template in response to setTemplateState()
    * when template state changes, such as to edit a different policy, or respond
    * to a TemplateComponent change.  On a TemplateComponent change, object will be
    * passed back via setTemplateState().
    */
   public Object getTemplateState() throws PolicyBuildingNotCompleted {

      // Uses getResult(false) so template bindings stay unresolved in the saved state. Incomplete
      // forms throw here. A null result is still stored if getResult hit an unexpected exception.
      PolicyTemplateResult result = getResult(false);
      Hashtable bindings = getBindings();   // save TCR binding information
      MyStateObject stateObj = new MyStateObject(result, bindings, getInstanceId());
      return stateObj;
   }

   private Vector _targetClassMenus = new Vector();
   private Vector _targetInstanceMenus = new Vector();
   // Vector of TemplateComponentReference's 
   private Vector _tcrs = new Vector();

   private ClassBuilderUtils.PeerRVMCoordinator _peerRVMCoordinator;
   /**
    * True once setTemplateState has restored a saved state. It changes createPolicy to skip its
    * field reset and editPolicy to refresh only binding values.
    */
   private boolean _stateSet = false;
   /**
    * Created in initialize before the subject button, and consulted by getResult, createPolicy and
    * editPolicy.
    */
   private ConditionPanel _conditionPanel;

   /**
    * Returns a Hashtable keyed by the controls and trigger keywords, whose
    * values are the TCR bindings of the corresponding properties panel.
    */
   private Hashtable getBindings() {

      // Two entries, keyed by the controls and trigger keywords. setBindings reads the same keys
      // back and skips any that are missing.
      Hashtable bindings = new Hashtable();
      bindings.put(PolicyConcepts.controls, _controlsPanel.getBindings());
      bindings.put(PolicyConcepts.trigger, _obligationPanel._propertiesPanel.getBindings());
      return bindings;
   }



   /**
    * Restores the bindings saved by getBindings into the matching panels. A missing entry leaves
    * that panel's bindings as they are.
    */
   private void setBindings(Hashtable bindings) {

      Hashtable controlsBindings = (Hashtable)bindings.get(PolicyConcepts.controls);
      if(controlsBindings != null) {
         _controlsPanel.setBindings(controlsBindings);
      }
      Hashtable triggerBindings = (Hashtable)bindings.get(PolicyConcepts.trigger);
      if(triggerBindings != null) {
         _obligationPanel._propertiesPanel.setBindings(triggerBindings);
      }
   }

   /**
    * Serializable bundle returned by getTemplateState and handed back to setTemplateState. It
    * holds the unresolved result, the binding tables for controls and trigger, and the template
    * instance id.
    */
   public static class MyStateObject implements Serializable {
      public PolicyTemplateResult _result;
      public Hashtable _bindings;
      public String _instanceId;

      public MyStateObject(PolicyTemplateResult result, Hashtable bindings, String instanceId) {
         _result = result;
         _bindings = bindings;
         _instanceId = instanceId;
      }
   }

   /**
    * Ties the top-level subject button to the top-level _actionBox. Every subject change rebuilds
    * the action list, which is why the listeners and lookups treat index 0 as "no action" and
    * start their loops at 1.
    */
   private class MySubjectButton extends ClassBuilderUtils.SubjectButton {

      public MySubjectButton(Hashtable treeModels) {
         super(treeModels);
      }

      public void setSubject(SubjectMsg subject) {
         super.setSubject(subject);
         // Emptying the box fires the item listener with index -1, so the controls panel loses its
         // action before the new list is filled.
         _actionBox.removeAllItems();
         if(subject == null) {
            _actionBox.addItem(new JLabel("[no subject selected]"));
            return;
         }
         _actionBox.addItem(new JLabel("Select..."));
         try {
            // Actions are fetched by the new subject's id and sorted with ACDCollator. If the
            // fetch fails, the exception is printed and only the placeholder remains.
            Set actions = _tunnelClient.getActions(subject.getId());
            Vector actionsV = new Vector();
            actionsV.addAll(actions);
            Collections.sort(actionsV, new ClassBuilderUtils.ACDCollator());
            Iterator actionsIt = actionsV.iterator();
            while(actionsIt.hasNext()) {
               _actionBox.addItem(actionsIt.next());
            }
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
      }
   }

   /**
    * Edits the properties of the state class used in a condition. Its properties panel is fixed to
    * the State base class and registers with the peer coordinator through ConditionPanel.
    */
   private class StatePanel extends JPanel {

      private JLabel _label;
      protected ClassBuilderUtils.ClassPropertiesPanel _propertiesPanel;

      public StatePanel() {

         super(new GridBagLayout());

         _propertiesPanel = new ClassBuilderUtils.ClassPropertiesPanel(_tunnelClient);
         _propertiesPanel.setBaseClass(SituationConcepts.State());
         _propertiesPanel.setOntologicalType("State");
         _propertiesPanel.setBorder(new TitledBorder(" State Context "));
         _label = new JLabel("State has properties");

         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         add(_label, gbc);
         gbc.gridy = 1;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.insets = new Insets(5, 0, 0, 0);
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         add(_propertiesPanel, gbc);
      }

      public void setLabel(String label) {
         _label.setText(label);
      }

      /**
       * A failure to load the properties is printed, not thrown, so the panel may show partial
       * state.
       */
      public void setState(KAoSClassBuilderImpl state) {
         try {
            _propertiesPanel.setProperties(state);
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
      }

      public void setRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
         _propertiesPanel.setRVMContainer(rvmContainer);
      }

      /**
       * The class name is derived from the policy id in _idValueLbl, so the id must be set first.
       * Property errors are printed and the builder is still returned.
       */
      public KAoSConditionStateBuilder getResult(boolean resolveBindings) throws PolicyBuildingNotCompleted {
         KAoSConditionStateBuilder builder = new KAoSConditionStateBuilder(ClassBuilderUtils.generateClassNameForPolicy
                                                                       ("State", "State", _idValueLbl.getText()));
         try {
            builder.addImmediateBaseClass(SituationConcepts.State());
            _propertiesPanel.getProperties(builder, resolveBindings);
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
         return builder;
      }

      public KAoSRoleValueMapContainer getRVMContainer() {
         return _propertiesPanel.getRVMContainer();
      }
   }

   /**
    * Edits a history condition: an actor has performed an action at least N times with a given
    * context. The statement row, subject button and action combo box have the same roles as in the
    * main form.
    */
   private class HistoryPanel extends JPanel {

      private ClassBuilderUtils.ActionClassPropertiesPanel _propertiesPanel;
      private ClassBuilderUtils.SubjectButton _subjectBtn;
      private JLabel _subjectLbl;
      private JCheckBox _subjectComplementBox;
      private JComboBox _actionBox;
      private String _policyId;
      /**
       * Minimum occurrence count; getResult parses it and setHistory fills it.
       */
      private JTextField _cardinalityFld;

      public HistoryPanel() {

         super(new GridBagLayout());

         // Resolves to the nested MySubjectButton declared inside this class, so it rebuilds this
         // panel's own _actionBox rather than the form's.
         _subjectBtn = new MySubjectButton(_treeModels);

         _subjectComplementBox = new JCheckBox();

         _actionBox = new JComboBox();
         _actionBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
               // Same rule as the main action box: index -1 or the placeholder clears the action,
               // and any other index is an ActionClassDescription.
               if(_actionBox.getSelectedIndex() <= 0) {
                  _propertiesPanel.setAction(null);
               }
               else {
                  _propertiesPanel.setAction((ActionClassDescription)_actionBox.getSelectedItem());
               }
            }
         });
         _actionBox.setRenderer(new ClassBuilderUtils.ActionCellRenderer());

         _propertiesPanel = new ClassBuilderUtils.ActionClassPropertiesPanel("coginst_ToClassRestriction",
                                                     _tunnelClient, "History");
         _propertiesPanel.setBorder(new TitledBorder(" History Action Context "));
         System.out.println("Title border type: "+new TitledBorder("hap").getBorder().getClass().getName());

         _cardinalityFld = new JTextField(2);
         GridBagConstraints gbc = new GridBagConstraints();

         gbc.gridx = 0;
         gbc.gridy = 0;

         JPanel statementPanel = new JPanel(new GridBagLayout());
         _subjectLbl = new JLabel("Actor");
         gbc.anchor = GridBagConstraints.NORTHWEST;
         statementPanel.add(_subjectLbl, gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(0, 5, 0, 0);
         statementPanel.add(_subjectBtn, gbc);
         JLabel actionLbl = new JLabel("has performed");
         gbc.gridx = 2;
         statementPanel.add(actionLbl, gbc);
         gbc.gridx = 3;
         statementPanel.add(_actionBox, gbc);
         JLabel cardinalityLbl = new JLabel("at least");
         gbc.gridx = 4;
         statementPanel.add(cardinalityLbl, gbc);
         gbc.gridx = 5;
         statementPanel.add(_cardinalityFld, gbc);
         JLabel propertiesLbl = new JLabel("times with context:");
         gbc.gridx = 6;
         statementPanel.add(propertiesLbl, gbc);
         
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.insets = new Insets(0, 0, 0, 0);
         add(statementPanel, gbc);
         gbc.gridy = 1;
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.insets = new Insets(5, 0, 0, 0);
         add(_propertiesPanel, gbc);
      }

      public void setPolicyId(String policyId) {
         _policyId = policyId;
         _propertiesPanel.setPolicyId(policyId);
      }

      public void setActorLabel(String label) {
         _subjectLbl.setText(label);
      }

      /**
       * Null clears the subject, which empties the action box. Otherwise the subject is rebuilt
       * from the performedBy range. A class range gives scope "Actor Class", and an instance range
       * takes the first instance with a scope that getResult treats as an instance.
       */
      public void setHistory(ActionHistoryBuilder builder) {
         if(builder == null) {
            _subjectBtn.setSubject(null);
            return;
         }
         try {
            _cardinalityFld.setText(""+builder.getMinCardinality());
            KAoSClassBuilderImpl actionClass = builder.getRegisteredActionClass();
            String subjectId;
            String scope;
            // The subject is set before the action is looked up, because setting it repopulates
            // _actionBox with that subject's actions.
            if(actionClass.isPropertyRangeBasedOnClass(ActionConcepts.performedBy())) {
               subjectId = actionClass.getBasePropertyRangeClass(ActionConcepts.performedBy());
               scope = "Actor Class";
            }
            else {
               subjectId = actionClass.getPropertyRangeInstance(ActionConcepts.performedBy())[0];
               scope = "not actor class";
            }
            SubjectMsg subject = new SubjectMsg(subjectId, subjectId, scope);
            subject.setComplement(actionClass.isRangeComplement(ActionConcepts.performedBy()));
            _subjectBtn.setSubject(subject);
            String action = actionClass.getImmediateBaseClass();
            int index = -1;
            for(int i = 1; i < _actionBox.getItemCount(); i++) {
               ActionClassDescription acd = (ActionClassDescription)_actionBox.getItemAt(i);
               if(acd.getActionClassName().equals(action)) {
                  index = i;
                  break;
               }
            }
            // An action not offered for this subject is reported and loading stops, leaving the
            // properties and RVM unset.
            if(index == -1) {
               System.err.println("Action type "+action+" is not an available action for subject "+subject.getId());
               return;
            }
            _actionBox.setSelectedIndex(index);
            _propertiesPanel.setProperties(actionClass);
            // Starts empty and stays empty if the builder cannot supply a registered-action RVM
            // container.
            KAoSRoleValueMapContainer rvm = new KAoSRoleValueMapContainer();  // empty for history part
            try {
               rvm = builder.getRegisteredActionRVMContainer();
            }
            catch(Exception xcp) {  // leave empty if not available
            }
            _propertiesPanel.setRVMContainer(rvm);
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
      }

      /**
       * Checks cardinality, subject and action in that order. The input is trimmed before
       * Integer.valueOf, so " 3 " gives 3 and "0" passes, while "", "x" and "-1" all fail the
       * check below.
       */
      public ActionHistoryBuilder getResult(boolean resolveBindings) throws PolicyBuildingNotCompleted {
         // Parse the cardinality 
         int cardinality = -1;
         try {
            cardinality = Integer.valueOf(_cardinalityFld.getText().trim());
         }
         catch(NumberFormatException xcp) {
         }
         if(cardinality < 0) {
            throw new PolicyBuildingNotCompleted("Please enter a positive integer for history cardinality");
         }

         //check the subject
         SubjectMsg subject = _subjectBtn.getSubject();
         if(subject == null) {
            throw new PolicyBuildingNotCompleted("Please select subject for history action");
         }

         //check the action
         if(_actionBox.getSelectedIndex() <= 0) {
            throw new PolicyBuildingNotCompleted("Please select action for history action");
         }

         // Applies the same performedBy restriction as the main getResult. Any exception while
         // adding it is printed, and the builder is still used.
         KAoSClassBuilderImpl classBuilder = _propertiesPanel.getResult(resolveBindings);
         try {
            if(subject.getScope().equals("Actor Class")) {
               classBuilder.setPropertyRangeClass(ActionConcepts.performedBy(),
                                                  subject.getId());
               if(subject.isComplement()) {
                  classBuilder.makeRangeComplement(ActionConcepts.performedBy(),
                                                   ActorConcepts.Actor());
               }
            }
            else {
               classBuilder.addPropertyRangeInstance(ActionConcepts.performedBy(),
                                                     subject.getId());
               if(subject.isComplement()) {
                  String parentClass = ActorConcepts.Actor();
                  if(subject.getScope().equals("Agent"))
                     parentClass = ActorConcepts.Agent();
                  classBuilder.makeRangeComplement(ActionConcepts.performedBy(),
                                                   parentClass);
               }
            }
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }

         // The history class name is derived from the policy id, so histories of different
         // policies get distinct names.
         ActionHistoryBuilder history = new ActionHistoryBuilder(ClassBuilderUtils.generateClassNameForPolicy
                                                                 ("ActionHistory", "Condition", 
                                                                  _idValueLbl.getText()));
         try {
            history.setRegisteredAction(classBuilder);
            history.setMinCardinality(cardinality);
            history.setRegisteredActionRVMContainer(_propertiesPanel.getRVMContainer());
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }

         return(history);
      }

      /**
       * Shadows the outer MySubjectButton, so a subject change here refills HistoryPanel's
       * _actionBox. The actions are fetched with the inherited _subject id, not the parameter.
       */
      private class MySubjectButton extends ClassBuilderUtils.SubjectButton {

         public MySubjectButton(Hashtable treeModels) {
            super(treeModels);
         }

         public void setSubject(SubjectMsg subject) {
            super.setSubject(subject);
            _actionBox.removeAllItems();
            if(subject == null) {
               _actionBox.addItem(new JLabel("[no subject selected]"));
               return;
            }
            _actionBox.addItem(new JLabel("Select..."));
            try {
               Set actions = _tunnelClient.getActions(_subject.getId());
               Vector actionsV = new Vector();
               actionsV.addAll(actions);
               Collections.sort(actionsV, new ClassBuilderUtils.ACDCollator());
               Iterator actionsIt = actionsV.iterator();
               while(actionsIt.hasNext()) {
                  _actionBox.addItem(actionsIt.next());
               }
            }
            catch(Exception xcp) {
               xcp.printStackTrace();
            }
         }
      }
   }

   /**
    * Edits an obligation's trigger: "subject to constraint <C> when <subject> performs <action>
    * with context". The main getResult asks it for the trigger class, its RVM container and the
    * constraint builder whenever it is visible.
    */
   private class ObligationPanel extends JPanel {

      private ClassBuilderUtils.ActionClassPropertiesPanel _propertiesPanel;
      private ClassBuilderUtils.SubjectButton _subjectBtn;
      private JCheckBox _subjectComplementBox;
      private JComboBox _actionBox;
      /**
       * Holds "Select..." at index 0 followed by the constraint class names. The chosen string is
       * used directly as the constraint's base class.
       */
      private JComboBox _obligationConstraintBox;
      private String _policyId;

      public ObligationPanel() {

         super(new GridBagLayout());

         // Resolves to the nested MySubjectButton declared in ObligationPanel, which refills this
         // panel's action box and also resets the constraint combo box when the subject is
         // cleared.
         _subjectBtn = new MySubjectButton(_treeModels);

         _subjectComplementBox = new JCheckBox();

         _actionBox = new JComboBox();
         _actionBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
               if(_actionBox.getSelectedIndex() <= 0) {
                  _propertiesPanel.setAction(null);
               }
               else {
                  _propertiesPanel.setAction((ActionClassDescription)_actionBox.getSelectedItem());
               }
            }
         });
         _actionBox.setRenderer(new ClassBuilderUtils.ActionCellRenderer());

         _propertiesPanel = new ClassBuilderUtils.ActionClassPropertiesPanel("coginst_ToClassRestriction",
                                                     _tunnelClient, "Trigger");
         _propertiesPanel.setBorder(new TitledBorder(" Trigger Action Context "));

         GridBagConstraints gbc = new GridBagConstraints();
         JPanel constraintPanel = new JPanel(new GridBagLayout());
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         JLabel constraintLbl = new JLabel("subject to constraint");
         constraintPanel.add(constraintLbl, gbc);

         // The constraint names go in as plain strings, so setObligationConstraints can reselect
         // one by equality with a stored base-class name.
         Vector obligationConstraints = new Vector();
         obligationConstraints.add("Select...");
         obligationConstraints.add(PolicyConcepts.StartAfterRefActionEnd());
         obligationConstraints.add(PolicyConcepts.StartBeforeRefActionEnd());
         obligationConstraints.add(PolicyConcepts.StartBeforeRefActionStart());
         obligationConstraints.add(PolicyConcepts.FinishBeforeRefActionEnd());
         obligationConstraints.add(PolicyConcepts.FinishBeforeRefActionStart());
         _obligationConstraintBox = new JComboBox(obligationConstraints);
         _obligationConstraintBox.setRenderer(new ClassBuilderUtils.ActionCellRenderer());
         gbc.gridx = 1;
         gbc.insets = new Insets(0, 5, 0, 0);
         constraintPanel.add(_obligationConstraintBox, gbc);
         gbc.gridx = 0;
         gbc.insets = new Insets(0, 0, 0, 0);
         add(constraintPanel, gbc);

         // A fresh constraints object is used for the second row group. The subject sentence sits
         // beside the constraint panel on row 0, and the properties panel spans both columns on
         // row 1.
         gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;

         JPanel subjectPanel = new JPanel(new GridBagLayout());
         JLabel subjectLbl = new JLabel("when");
         gbc.anchor = GridBagConstraints.NORTHWEST;
         subjectPanel.add(subjectLbl, gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(0, 5, 0, 0);
         subjectPanel.add(_subjectBtn, gbc);
         JLabel actionLbl = new JLabel("performs");
         gbc.gridx = 2;
         subjectPanel.add(actionLbl, gbc);
         gbc.gridx = 3;
         subjectPanel.add(_actionBox, gbc);
         JLabel propertiesLbl = new JLabel("with context:");
         gbc.gridx = 4;
         gbc.weightx = 1.0;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         subjectPanel.add(propertiesLbl, gbc);
         gbc.weightx = 1.0;
         gbc.gridx = 1;
         gbc.insets = new Insets(0, 5, 0, 0);
         add(subjectPanel, gbc);
         gbc.gridy = 1;
         gbc.gridx = 0;
         gbc.gridwidth = 2;
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.insets = new Insets(5, 0, 0, 0);
         add(_propertiesPanel, gbc);
      }

      public void setPolicyId(String policyId) {
         _policyId = policyId;
         _propertiesPanel.setPolicyId(policyId);
      }

      /**
       * Null clears the subject, which also resets the constraint combo box to "Select...".
       * Otherwise the subject is rebuilt from performedBy and the matching action is selected, in
       * the same way as HistoryPanel.setHistory.
       */
      public void setObligation(KAoSClassBuilderImpl obligation) {
         if(obligation == null) {
            _subjectBtn.setSubject(null);
            return;
         }
         try {
            String subjectId;
            String scope;
            if(obligation.isPropertyRangeBasedOnClass(ActionConcepts.performedBy())) {
               subjectId = obligation.getBasePropertyRangeClass(ActionConcepts.performedBy());
               scope = "Actor Class";
            }
            else {
               subjectId = obligation.getPropertyRangeInstance(ActionConcepts.performedBy())[0];
               scope = "not actor class";
            }
            SubjectMsg subject = new SubjectMsg(subjectId, subjectId, scope);
            subject.setComplement(obligation.isRangeComplement(ActionConcepts.performedBy()));
            _subjectBtn.setSubject(subject);
            String action = obligation.getImmediateBaseClass();
            int index = -1;
            for(int i = 1; i < _actionBox.getItemCount(); i++) {
               ActionClassDescription acd = (ActionClassDescription)_actionBox.getItemAt(i);
               if(acd.getActionClassName().equals(action)) {
                  index = i;
                  break;
               }
            }
            if(index == -1) {
               System.err.println("Action type "+action+" is not an available action for subject "+subject.getId());
               return;
            }
            _actionBox.setSelectedIndex(index);
            _propertiesPanel.setProperties(obligation);
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
      }

      public KAoSRoleValueMapContainer getRVMContainer() {
         return _propertiesPanel.getRVMContainer();
      }

      public void setRVMContainer(KAoSRoleValueMapContainer container) {
         _propertiesPanel.setRVMContainer(container);
      }

      /**
       * Checks the constraint, then the subject, then the action, so a missing constraint is
       * reported first. It then adds the performedBy restriction exactly as the main getResult
       * does.
       */
      public KAoSClassBuilderImpl getResult(boolean resolveBindings) throws PolicyBuildingNotCompleted {
         //check obligation constraint
         if(_obligationConstraintBox.getSelectedIndex() <= 0) {
            throw new PolicyBuildingNotCompleted("Please select the obligation constraint");
         }

         //check the subject
         SubjectMsg subject = _subjectBtn.getSubject();
         if(subject == null) {
            throw new PolicyBuildingNotCompleted("Please select subject for trigger action");
         }

         //check the action
         if(_actionBox.getSelectedIndex() <= 0) {
            throw new PolicyBuildingNotCompleted("Please select action for trigger action");
         }

         KAoSClassBuilderImpl classBuilder = _propertiesPanel.getResult(resolveBindings);
         try {
            if(subject.getScope().equals("Actor Class")) {
               classBuilder.setPropertyRangeClass(ActionConcepts.performedBy(),
                                                  subject.getId());
               if(subject.isComplement()) {
                  classBuilder.makeRangeComplement(ActionConcepts.performedBy(),
                                                   ActorConcepts.Actor());
               }
            }
            else {
               classBuilder.addPropertyRangeInstance(ActionConcepts.performedBy(),
                                                     subject.getId());
               if(subject.isComplement()) {
                  String parentClass = ActorConcepts.Actor();
                  if(subject.getScope().equals("Agent"))
                     parentClass = ActorConcepts.Agent();
                  classBuilder.makeRangeComplement(ActionConcepts.performedBy(),
                                                   parentClass);
               }
            }
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
         return(classBuilder);
      }

      /**
       * Assumes a constraint other than "Select..." is selected. The main getResult calls
       * getResult first, which guarantees that. The class name combines the base class,
       * "ObligationConstraint" and the id last passed to setPolicyId.
       */
      public ObligationConstraintsBuilder getObligationConstraints() {
         String baseClass = (String)_obligationConstraintBox.getSelectedItem();
         String className = ClassBuilderUtils.generateClassNameForPolicy(baseClass, "ObligationConstraint", _policyId);
         ObligationConstraintsBuilder builder = new ObligationConstraintsBuilder(className);
         try {
            builder.addImmediateBaseClass(baseClass);
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
         return builder;
      }

      /**
       * setSelectedItem matches by equals. A base-class name that is not in the list leaves the
       * current selection unchanged.
       */
      public void setObligationConstraints(ObligationConstraintsBuilder constraints) {
         try {
            _obligationConstraintBox.setSelectedItem(constraints.getImmediateBaseClass());
         }
         catch(Exception xcp) {
            xcp.printStackTrace();
         }
      }

      private class MySubjectButton extends ClassBuilderUtils.SubjectButton {

         public MySubjectButton(Hashtable treeModels) {
            super(treeModels);
         }

         /**
          * Besides rebuilding the action list, clearing the subject resets the constraint combo
          * box to index 0. That is how setObligation(null) also clears the constraint.
          */
         public void setSubject(SubjectMsg subject) {
            super.setSubject(subject);
            _actionBox.removeAllItems();
            if(subject == null) {
               _obligationConstraintBox.setSelectedIndex(0);
               _actionBox.addItem(new JLabel("[no subject selected]"));
               return;
            }
            _actionBox.addItem(new JLabel("Select..."));
            try {
               Set actions = _tunnelClient.getActions(_subject.getId());
               Vector actionsV = new Vector();
               actionsV.addAll(actions);
               Collections.sort(actionsV, new ClassBuilderUtils.ACDCollator());
               Iterator actionsIt = actionsV.iterator();
               while(actionsIt.hasNext()) {
                  _actionBox.addItem(actionsIt.next());
               }
            }
            catch(Exception xcp) {
               xcp.printStackTrace();
            }
         }
      }
   }

   /**
    * This class builds a set of buttons to add/remove component container panels for
    * histories and state conditions.  The display area of the method is meant to be
    * used to display the properties for add state and histories for the history condition
    *
    */

   private class ConditionPanel extends JPanel implements ActionListener {

      /**
       * Buttons, popup menus and the optional history and state panels that make up the condition
       * editor. Each add item is disabled while its panel exists, and each remove item only while
       * it exists, so there is at most one panel of each kind.
       */
      private JButton _addConditionBtn;
      private JButton _removeConditionBtn;
      private JButton _showDetailsBtn;
      private JLabel _conditionLbl;
      private JPopupMenu _addConditionMenu;
      private JPopupMenu _removeConditionMenu;
      private HistoryPanel _historyPanel;
      private StatePanel _statePanel;
      private JMenuItem _addStateItem;
      private JMenuItem _addHistoryItem;
      private JMenuItem _removeStateItem;
      private JMenuItem _removeHistoryItem;
      /**
       * Summary texts shown in _conditionLbl for the four combinations: no condition, history
       * only, state only, and both.
       */
      private static final String NO_CONDITION_TEXT = "This policy always applies (no condition)";
      private static final String HISTORY_TEXT = "This policy applies when a history condition is satisfied";
      private static final String STATE_TEXT = "This policy applies when a state condition is satisfied";
      private static final String HISTORY_AND_STATE_TEXT = 
      "This policy applies when a history condition and a state condition are satsified";
      private static final String SHOW_DETAILS_TEXT = "Show Details";
      private static final String HIDE_DETAILS_TEXT = "Hide Details";
      /**
       * State panel headings: the first is used alone, and the second follows a history panel so
       * the two read as one sentence.
       */
      private static final String STATE_LABEL = "This policy applies when the current state has context:";
      private static final String STATE_LABEL_W_HIST = "and when the current state has context:";

      /**
       * Add Condition and Remove Condition open popup menus next to the button. Show Details
       * starts disabled and toggles between the summary label and the detail panels.
       */
      public ConditionPanel() {

         super(new GridBagLayout());

         setBorder(new TitledBorder(" Condition "));

         _conditionLbl = new JLabel("Always Applies (no conditions)");
         _addConditionBtn = new JButton("Add Condition");
         _removeConditionBtn = new JButton("Remove Condition");
         _showDetailsBtn = new JButton("Show Details");
         _showDetailsBtn.setEnabled(false);
         _showDetailsBtn.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                  // The button text decides the direction. When it reads "Show Details", the
                  // panels are shown and the summary label hidden, and the text flips to "Hide
                  // Details"; the reverse happens otherwise.
                  boolean showDetails = _showDetailsBtn.getText().equals(SHOW_DETAILS_TEXT);
                  _conditionLbl.setVisible(!showDetails);
                  if(_historyPanel != null) {
                     _historyPanel.setVisible(showDetails);
                  }
                  if(_statePanel != null) {
                     _statePanel.setVisible(showDetails);
                  }
                  if(showDetails) {
                     _showDetailsBtn.setText(HIDE_DETAILS_TEXT);
                  }
                  else {
                     _showDetailsBtn.setText(SHOW_DETAILS_TEXT);
                  }
               }
         });
         _addConditionMenu = new JPopupMenu();
         _addStateItem = new JMenuItem("State");
         _addStateItem.addActionListener(this);
         _addHistoryItem = new JMenuItem("History");
         _addHistoryItem.addActionListener(this);
         _addConditionMenu.add(_addHistoryItem);
         _addConditionMenu.add(_addStateItem);

         _addConditionBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               JButton btn = (JButton)ae.getSource();
               _addConditionMenu.show(btn, btn.getSize().width, 0);
            }
         });

         _removeConditionMenu = new JPopupMenu();
         _removeStateItem = new JMenuItem("State");
         _removeStateItem.addActionListener(this);
         _removeStateItem.setEnabled(false);
         _removeHistoryItem = new JMenuItem("History");
         _removeHistoryItem.addActionListener(this);
         _removeConditionMenu.add(_removeHistoryItem);
         _removeConditionMenu.add(_removeStateItem);

         _removeConditionBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               JButton btn = (JButton)ae.getSource();
               _removeConditionMenu.show(btn, btn.getSize().width, 0);
            }
         });

         GridBagConstraints gbc = new GridBagConstraints();
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.weightx = 1.0;

         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.insets = new Insets(1, 5, 0, 5);
         add(_conditionLbl, gbc);

         gbc.insets = new Insets(0, 0, 0, 0);
         gbc.fill = GridBagConstraints.NONE;
         gbc.weightx = 0.0;
         JPanel btnPanel = new JPanel(new GridBagLayout());
         btnPanel.add(_addConditionBtn, gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(0, 5, 0, 0);
         btnPanel.add(_removeConditionBtn, gbc);
         gbc.gridx = 2;
         btnPanel.add(_showDetailsBtn, gbc);

         gbc.gridx = 0;
         // Row 5 keeps the buttons below the history panel (row 1) and the state panel (row 2)
         // whenever they are added.
         gbc.gridy = 5;
         gbc.insets = new Insets(5, 5, 5, 5);
         add(btnPanel, gbc);
      }

      /**
       * Handles the four menu items. Adding creates the panel, registers its properties panel with
       * the peer coordinator and places it at its fixed row (history 1, state 2). It shows
       * details, and it updates the summary and state heading for the current combination.
       */
      public void actionPerformed(ActionEvent e) {
         JMenuItem source = (JMenuItem)e.getSource();
         if(source == _addStateItem) {
            _statePanel = new StatePanel();
            if(_historyPanel == null) {  // no history panel, only state panel
               _statePanel.setLabel(STATE_LABEL);
               _conditionLbl.setText(STATE_TEXT);
            }
            else {  // both history and state panel
               _statePanel.setLabel(STATE_LABEL_W_HIST);
               _conditionLbl.setText(HISTORY_AND_STATE_TEXT);
            }
            // The summary is hidden because details are shown right after an add; the button text
            // is set to "Hide Details" to match.
            _conditionLbl.setVisible(false);
            _peerRVMCoordinator.addPanel(_statePanel._propertiesPanel);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(1, 5, 5, 5);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 0;
            gbc.gridy = 2;
            _showDetailsBtn.setEnabled(true);
            _showDetailsBtn.setText(HIDE_DETAILS_TEXT);
            _addStateItem.setEnabled(false);
            _removeStateItem.setEnabled(true);
            add(_statePanel, gbc);
            if(_historyPanel != null) {
               _historyPanel.setVisible(true);
            }
         }
         else if(source == _addHistoryItem) {
            _historyPanel = new HistoryPanel();
            // The history panel takes the current policy id when it is created. A later id change
            // in createPolicy does not reach a history panel that already exists.
            _historyPanel.setPolicyId(_idValueLbl.getText());
            _historyPanel.setActorLabel("This policy applies when");
            if(_statePanel == null) {  // no state panel, only add history panel
               _conditionLbl.setText(HISTORY_TEXT);
            }
            else {  // both state panel and add history panel
               _statePanel.setLabel(STATE_LABEL_W_HIST);
               _conditionLbl.setText(HISTORY_AND_STATE_TEXT);
            }
            _conditionLbl.setVisible(false);
            _peerRVMCoordinator.addPanel(_historyPanel._propertiesPanel);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(1, 5, 5, 5);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 0;
            gbc.gridy = 1;
            _showDetailsBtn.setEnabled(true);
            _showDetailsBtn.setText(HIDE_DETAILS_TEXT);
            _addHistoryItem.setEnabled(false);
            _removeHistoryItem.setEnabled(true);
            add(_historyPanel, gbc);
            if(_statePanel != null) {
               _statePanel.setVisible(true);
            }
         }
         else if(source == _removeHistoryItem) {
            // The panel is unregistered from the coordinator so its RVM no longer feeds the policy
            // RVM. Without a state panel, the form returns to the no-condition summary with
            // details disabled.
            remove(_historyPanel);
            _peerRVMCoordinator.removePanel(_historyPanel._propertiesPanel);
            _historyPanel = null;
            if(_statePanel == null) {  // no state panel, only remove the history panel
               _showDetailsBtn.setEnabled(false);
               _showDetailsBtn.setText(SHOW_DETAILS_TEXT);
               _conditionLbl.setText(NO_CONDITION_TEXT);
               _conditionLbl.setVisible(true);
            }
            else {  // both state panel and history panel 
               _conditionLbl.setText(STATE_TEXT);
               _statePanel.setLabel(STATE_LABEL);
            }
            _addHistoryItem.setEnabled(true);
            _removeHistoryItem.setEnabled(false);
         }
         else if(source == _removeStateItem) {
            // The mirror of history removal. If a history panel remains, the summary switches to
            // the history-only text.
            remove(_statePanel);
            _peerRVMCoordinator.removePanel(_statePanel._propertiesPanel);
            _statePanel = null;
            if(_historyPanel == null) {  // no hist panel, only remove the state panel
               _showDetailsBtn.setEnabled(false);
               _showDetailsBtn.setText(SHOW_DETAILS_TEXT);
               _conditionLbl.setText(NO_CONDITION_TEXT);
               _conditionLbl.setVisible(true);
            }
            else {  // hist panel and state panel
               _conditionLbl.setText(HISTORY_TEXT);
            }
            _addStateItem.setEnabled(true);
            _removeStateItem.setEnabled(false);
         }
      }

      /**
       * This method generates an KAoSConditionBuilder meant to capture the condition
       * defined by the current state of this panel.  This method simply turns
       * the history class and state class from this panel into a KAoSCondition
       * builder.
       *
       * @throws   ConditionBuildingNotCompleted   Thrown if the current condition
       *                                           specified doesn't contain enough information to
       *                                           be turned into a KAoSConditionBuilder
       */
      public KAoSConditionBuilder getCondition() throws ConditionBuildingNotCompleted {
         // Neither panel present means an unconditional policy, so getResult sets no condition
         // class. The sub-builders use resolveBindings false regardless of the caller's setting,
         // and their incompleteness messages are re-thrown as ConditionBuildingNotCompleted.
         if(_historyPanel == null && _statePanel == null) {  // return null when no condition
            return null;
         }
         KAoSConditionBuilder builder = new KAoSConditionBuilder();
         builder.setConditionClassName(ClassBuilderUtils.generateClassNameForPolicy("Condition", "Condition",
                                                                      _idValueLbl.getText()));
         if(_historyPanel != null) {
            try {
               builder.setPertinentHistoryClass(_historyPanel.getResult(false));
            }
            catch(PolicyBuildingNotCompleted pbnc) {
               throw new ConditionBuildingNotCompleted(pbnc.getMessage());
            }
         }
         if(_statePanel != null) {
            try {
               builder.setPertinentStateClass(_statePanel.getResult(false));
               builder.setPertinentStateRVMContainer(_statePanel.getRVMContainer());
            }
            catch(PolicyBuildingNotCompleted pbnc) {
               throw new ConditionBuildingNotCompleted(pbnc.getMessage());
            }
         }
         return builder;
      }

      /**
       * This method sets the state of the current panel according to the
       * contents of the condition builder supplied.
       */
      public void setCondition(KAoSConditionBuilder condition) {

         // Clears first so that no earlier panel stays registered. Loaded panels start hidden
         // behind the summary label, with Show Details enabled, and the add and remove items are
         // updated as they would be after a manual add.
         clearCondition();
         ActionHistoryBuilder history = condition.getPertinentHistoryClass();
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.insets = new Insets(1, 5, 5, 5);
         gbc.fill = GridBagConstraints.BOTH;
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         if(history != null) {
            _historyPanel = new HistoryPanel();
            _historyPanel.setPolicyId(_idValueLbl.getText());
            _historyPanel.setActorLabel("This policy applies when");
            _historyPanel.setHistory(history);
            _conditionLbl.setText(HISTORY_TEXT);
            _conditionLbl.setVisible(true);
            _historyPanel.setVisible(false);
            _peerRVMCoordinator.addPanel(_historyPanel._propertiesPanel);
            add(_historyPanel, gbc);
            _addHistoryItem.setEnabled(false);
            _removeHistoryItem.setEnabled(true);
            _showDetailsBtn.setEnabled(true);
         }
         // The state panel goes on row 2 whether or not a history panel took row 1, so the row
         // order matches the add path.
         gbc.gridy = 2;
         KAoSClassBuilderImpl state = condition.getPertinentStateClass();
         if(state != null) {
            _statePanel = new StatePanel();
            _statePanel.setState(state);
            _statePanel.setRVMContainer(condition.getPertinentStateRVMContainer());
            if(history == null) {  // no history panel, only state panel
               _statePanel.setLabel(STATE_LABEL);
               _conditionLbl.setText(STATE_TEXT);
               _conditionLbl.setVisible(true);
               _showDetailsBtn.setEnabled(true);
            }
            else {  // both hist panel and state panel
               _statePanel.setLabel(STATE_LABEL_W_HIST);
               _conditionLbl.setText(HISTORY_AND_STATE_TEXT);
            }
            _peerRVMCoordinator.addPanel(_statePanel._propertiesPanel);
            _statePanel.setVisible(false);
            add(_statePanel, gbc);
            _addStateItem.setEnabled(false);
            _removeStateItem.setEnabled(true);
         }
      }

      /**
       * This method removes any state and history information currently defined
       * by the panel, setting it back to the default empty "Always Applies" condition.
       */
      public void clearCondition() {
         // Each existing panel is removed from the layout and from the peer coordinator before its
         // field is nulled. Afterwards the menu items allow adding either kind again.
         if(_historyPanel != null) {
            remove(_historyPanel);
            _peerRVMCoordinator.removePanel(_historyPanel._propertiesPanel);
            _historyPanel = null;
         }
         if(_statePanel != null) {
            remove(_statePanel);
            _peerRVMCoordinator.removePanel(_statePanel._propertiesPanel);
            _statePanel = null;
         }
         _conditionLbl.setText(NO_CONDITION_TEXT);
         _conditionLbl.setVisible(true);
         _addHistoryItem.setEnabled(true);
         _addStateItem.setEnabled(true);
         _removeHistoryItem.setEnabled(false);
         _removeStateItem.setEnabled(false);
         _showDetailsBtn.setEnabled(false);
         _showDetailsBtn.setText(SHOW_DETAILS_TEXT);
      }
   }
}
