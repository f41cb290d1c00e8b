/*
 * Models a user-built policy template that holds an ordered list of template components and a list
 * of subtemplates, and turns the subtemplates' output into either one policy or a policy set. When
 * a component reference is added or removed, the change is passed on to every subtemplate, and
 * each structural setter then notifies the registered listeners in registration order. Only the
 * name, description, components and saved subtemplate states survive serialization. After
 * deserialization, initialize rebuilds the subtemplates from those saved states through the
 * factory, records the default selections and builds the panel. It must therefore run before
 * getResult, editPolicy or getDisplayComponent rely on the panel. createPolicy and editPolicy
 * prepare the template and its subtemplates for a new or an existing policy, and getResult gathers
 * their policies under the name typed in the panel.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateResult;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.util.PolicyBuildingNotCompleted;

public class EditablePolicyTemplate extends PolicyTemplate implements Serializable, Cloneable
{
	public static final String TEMPLATE_PATH_DELIM = ":";

	private String _name = "";
	private String _description = "";
	private List _templateComponents = new ArrayList();
	/**
	 * Each entry is a one-entry Hashtable that maps a subtemplate's name to that subtemplate's
	 * state object. The entries are filled by saveSubtemplateState and read back by initialize.
	 */
	private List _subtemplateStates = new ArrayList();

	/**
	 * Transient fields come back null after deserialization, so initialize recreates _subtemplates
	 * and _listeners before using them.
	 */
	private transient List _subtemplates = new ArrayList();
	private transient List _listeners = new ArrayList();
	private transient PanelForEditablePolicyTemplate _panel;
	/**
	 * The selections captured when initialize runs; createPolicy restores them so each new policy
	 * starts from the same defaults.
	 */
	private transient EditablePolicyTemplate.State _defaultSelections;
	/**
	 * The id of the policy set that is being edited. When it is null, getResult generates a fresh
	 * set id.
	 */
	private transient String _editingPolicySetId;

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies field references only, so the component list is replaced with
		// per-component clones to keep the two templates from sharing components.
		EditablePolicyTemplate clone = (EditablePolicyTemplate)super.clone();

		ArrayList clonedTCs = new ArrayList(_templateComponents.size());
		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			clonedTCs.add(tc.clone());
		}
		clone._templateComponents = clonedTCs;

		// The clone gets its own instance id and empty subtemplate and listener lists. Its
		// saved-state list is a new list, but it holds the same Hashtable entries.
		clone._instanceId = UniqueIdentifier.GenerateUID();
		clone._subtemplates = new ArrayList();
		clone._listeners = new ArrayList();
		clone._subtemplateStates = new ArrayList(_subtemplateStates);

		return clone;
	}

	public void addListener(EditablePolicyTemplateListener ls)
	{
		_listeners.add(ls);
	}

	public void removeListener(EditablePolicyTemplateListener ls)
	{
		_listeners.remove(ls);
	}

	public void setName(String name)
	{
		this._name = name;

		// Listeners are notified only after the field is updated, so a listener that reads getName
		// sees the new value.
		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it.next();
			ls.changeInName(name);
		}
	}

	public void setDescription(String description)
	{
		this._description = description;

		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it.next();
			ls.changeInDescription(description);
		}
	}

	public void addSubtemplate(PolicyTemplate template)
	{
		_subtemplates.add(template);

		// A new subtemplate is told about every component reference that already exists, so its
		// own components can bind to them.
		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof TemplateComponentReference)
				template.addTemplateComponentReference((TemplateComponentReference)tc);
		}
		
		Iterator it1 = _listeners.iterator();
		while(it1.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it1.next();
			ls.changeAddedSubtemplate(template);
		}
	}

	public void removeSubtemplate(PolicyTemplate template)
	{
		_subtemplates.remove(template);

		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof TemplateComponentReference)
			{
				TemplateComponentReference ref = (TemplateComponentReference)tc;

				// Remove all bindings that reference the removed template
				// NB: A new ArrayList is needed because (internally) removeBinding modifies
				// the list we're iterating over.
				Iterator it2 = new ArrayList(ref.getBindings()).iterator();
				while(it2.hasNext())
				{
					TemplateComponentBinding binding = (TemplateComponentBinding)it2.next();
					// Bindings are matched by identity, so only bindings to this exact template
					// object are dropped.
					if(binding.getTemplate() == template)
						ref.removeBinding(binding);
				}
			}
		}
		
		Iterator it1 = _listeners.iterator();
		while(it1.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it1.next();
			ls.changeRemovedSubtemplate(template);
		}
	}

	public void saveSubtemplateState() throws PolicyBuildingNotCompleted, TemplateBuildingNotCompleted
	{
		// The list is rebuilt from scratch. If getTemplateState throws partway through, the list
		// keeps only the states of the subtemplates already visited.
		_subtemplateStates.clear();
		Iterator it = _subtemplates.iterator();
		while(it.hasNext())
		{
			PolicyTemplate template = (PolicyTemplate)it.next();

			// There is exactly one entry, so initialize can recover the name with
			// keySet().iterator().next().
			Hashtable table = new Hashtable(1);
			table.put(template.getName(), template.getTemplateState());
			_subtemplateStates.add(table);
		}
	}

	public void addTemplateComponent(TemplateComponent tempComp)
	{
		_templateComponents.add(tempComp);

		if(tempComp instanceof TemplateComponentReference)
		{
			Iterator it = _subtemplates.iterator();
			while(it.hasNext())
			{
				PolicyTemplate template = (PolicyTemplate)it.next();
				template.addTemplateComponentReference((TemplateComponentReference)tempComp);
			}
		}
		
		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it.next();
			ls.changeAddedTemplateComponent(tempComp);
		}
	}

	public void addTemplateComponent(int index, TemplateComponent tempComp)
	{
		// List.add throws IndexOutOfBoundsException for an index outside 0..size before any
		// subtemplate or listener is touched.
		_templateComponents.add(index, tempComp);

		if(tempComp instanceof TemplateComponentReference)
		{
			Iterator it = _subtemplates.iterator();
			while(it.hasNext())
			{
				PolicyTemplate temp = (PolicyTemplate)it.next();
				temp.addTemplateComponentReference((TemplateComponentReference)tempComp);
			}
		}
		
		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it.next();
			ls.changeAddedTemplateComponent(index, tempComp);
		}
	}

	public void removeTemplateComponent(TemplateComponent tempComp)
	{
		// The component is removed by equals. Subtemplates and listeners are notified even when
		// nothing was removed.
		_templateComponents.remove(tempComp);

		if(tempComp instanceof TemplateComponentReference)
		{
			Iterator it = _subtemplates.iterator();
			while(it.hasNext())
			{
				PolicyTemplate temp = (PolicyTemplate)it.next();
				temp.removeTemplateComponentReference((TemplateComponentReference)tempComp);
			}
		}

		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			EditablePolicyTemplateListener ls = (EditablePolicyTemplateListener)it.next();
			ls.changeRemovedTemplateComponent(tempComp);
		}
	}

	public List getSubtemplates()
	{
		// This returns the live list, so changes made through it bypass subtemplate propagation
		// and listener notification.
		return _subtemplates;
	}

	public List getTemplateComponents()
	{
		return _templateComponents;
	}

	@Override
	public void initialize(TunnelClient tunnelClient,
						   Hashtable    subjectTreeModels,
						   PolicyTemplateFactory factory)
		throws Exception
	{
		// It is possible for these fields not to get initialized after
		// deserialization, so therefore...
		if(_subtemplates == null)
		{
			_subtemplates = new ArrayList();
		}

		if(_listeners == null)
		{
			_listeners = new ArrayList();
		}

		// Subtemplates are rebuilt only when none are in memory but saved states exist. For
		// example, with two saved states, two templates are created by name, initialized, given
		// the component references and then given their saved state. The references are handed
		// over before the state is applied.
		if(_subtemplates.isEmpty() && !_subtemplateStates.isEmpty())
		{
			// factory can very well be null. 
			// we are totally screwed if there are any subtemplates in this template

			Vector tcrs = new Vector();
			// All rebuilt subtemplates share this single collection of component references, which
			// keeps the list order.
			Iterator it = _templateComponents.iterator();
			while(it.hasNext())
			{
				TemplateComponent tc = (TemplateComponent)it.next();
				if(tc instanceof TemplateComponentReference)
					tcrs.add(tc);
			}

			it = _subtemplateStates.iterator();
			while(it.hasNext())
			{
				Hashtable table = (Hashtable)it.next();
				String name = (String)table.keySet().iterator().next();

				PolicyTemplate template = factory.newPolicyTemplate(name);
				template.initialize(tunnelClient, subjectTreeModels, factory);
				template.setTemplateComponentReferences(tcrs);

				template.setTemplateState(table.get(name));

				_subtemplates.add(template);
			}
		}

		// The default selections are captured before the panel is built. The panel's label depends
		// on how many subtemplates exist, so they must be rebuilt first.
		this.collectDefaultSelections();
		_panel = new PanelForEditablePolicyTemplate(this);
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public String getDescription()
	{
		return _description;
	}

	@Override
	public PolicyTemplateResult getResult() throws PolicyBuildingNotCompleted
	{
		// The panel trims the name, so a name made only of blanks is rejected here as well.
		if(_panel.getName().length() == 0)
			throw new PolicyBuildingNotCompleted("Please enter a name for the policy");

		// Every component reference must have at least one selected value; the first one with none
		// stops the build and names its label.
		Iterator it2 = _templateComponents.iterator();
		while(it2.hasNext())
		{
			Object o = it2.next();
			if(!(o instanceof TemplateComponentReference))
				continue;

			TemplateComponentReference tcr = (TemplateComponentReference)o;
			if(tcr.getSelectedValues().isEmpty())
				throw new PolicyBuildingNotCompleted("Please select a value for "+tcr.getLabel());
		}

		// Reusing the set id while editing keeps the edited set's identity. A new policy set gets
		// a new id.
		String policySetId = _editingPolicySetId;
		if(policySetId == null)
			policySetId = UniqueIdentifier.GenerateUID();

		Vector policies = new Vector();
		Iterator it = this._subtemplates.iterator();
		while(it.hasNext())
		{
			PolicyTemplate temp = (PolicyTemplate)it.next();

			PolicyTemplateResult result = temp.getResult();
			Iterator policiesIt = result._policies.iterator();
			while(policiesIt.hasNext())
			{
				PolicyMsg policy = (PolicyMsg)policiesIt.next();
				// Each generated policy is stamped with this template's name, not the
				// subtemplate's.
				policy.setUsedPolicyTemplate(this.getName());
			}

			policies.addAll(result._policies);
		}

		PolicySetMsg setMsg = null;
		// The outcome depends on the policy count. With zero, the method throws. With one, the
		// policy takes the panel's name and description and no set is made, so setMsg stays null.
		// With more than one, a set is built; for example, subtemplates yielding 1 and 2 policies
		// give a set listing all 3 ids in order.
		if(policies.isEmpty())
		{
			throw new PolicyBuildingNotCompleted("Error: no policies were generated");
		}
		else if(policies.size() == 1)
		{
			PolicyMsg policy = (PolicyMsg)policies.firstElement();
			policy.setName(_panel.getName());
			policy.setDescription(_panel.getDescription());
		}
		else
		{
			Vector policySetV = new Vector(1);
			policySetV.add(policySetId);

			Vector ids = new Vector();
			Iterator it1 = policies.iterator();
			while(it1.hasNext())
			{
				PolicyMsg policy = (PolicyMsg)it1.next();
				// The same one-element vector holding the set id is given to every policy in the
				// set.
				policy.setIncludedInPolicySets(policySetV);
				ids.add(policy.getId());
			}

			setMsg = new PolicySetMsg(policySetId,
					_panel.getName(),
					_panel.getDescription());
			setMsg.setPoliciesIDs(ids);
		}

		return new PolicyTemplateResult(setMsg, policies);
	}

	@Override
	public Component getDisplayComponent()
	{
		return _panel;
	}

	@Override
	public void createPolicy(SubjectMsg optionalSubject) throws Exception
	{
		// The default selections are restored first, then each subtemplate starts a new policy
		// with a null subject.
		this.useDefaultSelections();

		Iterator it = _subtemplates.iterator();
		while(it.hasNext())
		{
			PolicyTemplate template = (PolicyTemplate)it.next();
			template.createPolicy(null);
		}

		// The null check lets createPolicy run before initialize has built the panel.
		if(_panel != null)
		{
			_panel.setName("");
			_panel.setDescription("");
		}

		// Clearing the id makes the next getResult create a new set instead of reusing the last
		// edited one.
		_editingPolicySetId = null;
	}

	private void collectDefaultSelections()
	{
		_defaultSelections = stateOnlySelections(this);
	}

	private void useDefaultSelections()
	{
		// The value is null until initialize runs; in that case nothing is restored.
		if(_defaultSelections == null)
			return;

		_defaultSelections.restore(this);
	}

	@Override
	public void editPolicy(PolicyTemplateResult existingPolicy) throws Exception
	{
		// Each subtemplate loads the existing result before the panel fields are filled.
		Iterator it = _subtemplates.iterator();
		while(it.hasNext())
		{
			PolicyTemplate template = (PolicyTemplate)it.next();
			template.editPolicy(existingPolicy);
		}

		if(existingPolicy._optionalPolicySet != null)
		{
			// This PolicyTemplateResult represents a set, not a single policy.
			// Use the set's values for the templates name and description instead.
			PolicySetMsg pset = existingPolicy._optionalPolicySet;
			_editingPolicySetId = pset.getId();

			_panel.setName(pset.getName());
			_panel.setDescription(pset.getDescription());
		}
		else
		{
			// existingPolicy represents a single policy.
			_editingPolicySetId = null;

			// A single-policy result must hold at least one policy; get(0) on an empty list
			// throws.
			PolicyMsg policy = (PolicyMsg)existingPolicy._policies.get(0);
			_panel.setName(policy.getName());
			_panel.setDescription(policy.getDescription());
		}

		it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof ReferenceableTemplateComponent)
			{
				ReferenceableTemplateComponent rtc =
						(ReferenceableTemplateComponent)tc;

				// The TCR selections are not taken from 'existingPolicy';
				// only the name and description are pre-filled from it.
				rtc.setSelectedValuesForAllTCRs();
			}
		}
	}

	@Override
	public void addTemplateComponentReference(TemplateComponentReference tcr)
	{
		// The reference is passed on only to components that can take references; other components
		// are skipped.
		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof ReferenceableTemplateComponent)
			{
				ReferenceableTemplateComponent rtc =
						(ReferenceableTemplateComponent)tc;
				rtc.addTemplateComponentReference(tcr);
			}
		}
	}

	@Override
	public void removeTemplateComponentReference(TemplateComponentReference tcr)
	{
		// ref. comment regarding removeBindingsFrom
		this.removeBindingsFrom(tcr);

		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof ReferenceableTemplateComponent)
			{
				ReferenceableTemplateComponent rtc =
						(ReferenceableTemplateComponent)tc;
				rtc.removeTemplateComponentReference(tcr);
			}
		}
	}

	@Override
	public void setTemplateComponentReferences(List refs)
	{
		Iterator it = _templateComponents.iterator();
		while(it.hasNext())
		{
			TemplateComponent tc = (TemplateComponent)it.next();
			if(tc instanceof ReferenceableTemplateComponent)
			{
				ReferenceableTemplateComponent rtc =
						(ReferenceableTemplateComponent)tc;
				// This template is passed along with the references so components can tell which
				// template they belong to.
				rtc.setTemplateComponentReferences(refs, this);
			}
		}
	}

	/*
	 * When removing a template component reference - either in
	 * an EditablePolicyTemplate or in a Subtemplate, all bindings
	 * between the TCR and this template are removed as well.
	 */
	public void removeBindingsFrom(TemplateComponentReference tcr)
	{
		List bindings = tcr.getBindings();
		// The bindings are iterated over a copy because removeBinding changes the list being
		// iterated.
		Iterator it = new ArrayList(bindings).iterator();
		while(it.hasNext())
		{
			TemplateComponentBinding binding = (TemplateComponentBinding)it.next();
			if(binding.getTemplate() == this)
				tcr.removeBinding(binding);
		}
	}

	@Override
	public Object getTemplateState() throws TemplateBuildingNotCompleted
	{
		// A full state, with selections and bindings, is captured and then checked against this
		// template, so an incomplete template raises TemplateBuildingNotCompleted instead of
		// returning a state.
		State state = new State(this);
		state.validateAgainst(this).throwIfNotCompleted();
		return state;
	}

	@Override
	public void setTemplateState(Object state)
	{
		((State)state).restore(this);
	}

	/**
	 * This passes false for collectReferences, and it is the variant that collectDefaultSelections
	 * uses.
	 */
	public static EditablePolicyTemplate.State stateOnlySelections(EditablePolicyTemplate template)
	{
		return new EditablePolicyTemplate.State(template, false);
	}

	public static EditablePolicyTemplate.State stateBothSelectionsAndBindings(EditablePolicyTemplate template)
	{
		return new EditablePolicyTemplate.State(template, true);
	}

	/**
	 * Holds one state per component reference, in list order. restore walks the components in the
	 * same order and consumes one state per reference, so the references must match in number and
	 * order. If the template has more references than saved states, stateIt.next throws
	 * NoSuchElementException.
	 */
	static class State
	{
		private List _referenceableTemplateComponentStates = new ArrayList();

		public State(EditablePolicyTemplate template)
		{
			this(template, true);
		}

		public State(EditablePolicyTemplate template, boolean collectReferences)
		{
			Iterator it = template._templateComponents.iterator();
			while(it.hasNext())
			{
				TemplateComponent tc = (TemplateComponent)it.next();
				if(tc instanceof TemplateComponentReference)
				{
					ReferenceableTemplateComponent rtc =
							(ReferenceableTemplateComponent)tc;
					_referenceableTemplateComponentStates.
							add(rtc.getState(collectReferences));
				}
			}
		}

		public void restore(EditablePolicyTemplate template)
		{
			Iterator stateIt =
					_referenceableTemplateComponentStates.iterator();

			Iterator it = template._templateComponents.iterator();
			while(it.hasNext())
			{
				TemplateComponent tc = (TemplateComponent)it.next();
				if(tc instanceof TemplateComponentReference)
				{
					ReferenceableTemplateComponent rtc =
							(ReferenceableTemplateComponent)tc;
					rtc.setState(stateIt.next());
				}
			}
		}

		public TemplateBuildingNotCompleted validateAgainst(EditablePolicyTemplate template)
		{
			return ReferenceableTemplateComponent.validate(_referenceableTemplateComponentStates,
					template._templateComponents.iterator());
		}
	}
	
	static class PanelForEditablePolicyTemplate extends JPanel
	{
		private EditablePolicyTemplate _template;
		private JTextField _nameFld;
		private JTextArea _descriptionArea;

		public PanelForEditablePolicyTemplate(EditablePolicyTemplate template)
		{
			_template = template;

			String nameStr;
			// The label is chosen once, at construction. A template with more than one subtemplate
			// produces a policy set, so the field is labelled as a set name.
			if(_template._subtemplates.size() > 1)
				nameStr = "Policy Set Name:";
			else
				nameStr = "Policy Name:";
			JLabel nameLbl = new JLabel(nameStr);
			_nameFld = new JTextField();
			
			JLabel descriptionLbl = new JLabel("Description:");
			_descriptionArea = new JTextArea();
			_descriptionArea.setLineWrap(true);
			JScrollPane descriptionAreaSP = new JScrollPane(_descriptionArea);

			JPanel nameAndDescription = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			nameAndDescription.setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();

			// The layout is a two-row grid: labels are right-aligned in column 0 and the input
			// fields stretch in column 1. Only the description row gets weighty 1, so any extra
			// height goes to the text area.
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.ipadx = 0;
			gbc.ipady = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			nameAndDescription.add(nameLbl);
			gbl.setConstraints(nameLbl, gbc);

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 1;
			gbc.weightx = 1;
			nameAndDescription.add(_nameFld);
			gbl.setConstraints(_nameFld, gbc);

			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0;
			nameAndDescription.add(descriptionLbl);
			gbl.setConstraints(descriptionLbl, gbc);

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.weighty = 1;
			nameAndDescription.add(descriptionAreaSP);
			gbl.setConstraints(descriptionAreaSP, gbc);

			JPanel panelForTemplateComponents = new JPanel();
			
			Iterator it = template.getTemplateComponents().iterator();
			while(it.hasNext())
			{
				TemplateComponent tc = (TemplateComponent)it.next();
				Component comp = tc.getDisplayComponent(template);
				// Components that return no display component are left out of the panel.
				if(comp == null)
					continue;
				
				panelForTemplateComponents.add(comp);
			}

			this.setLayout(new BorderLayout());
			this.add(nameAndDescription, BorderLayout.NORTH);
			// The component panel goes in the BorderLayout center, so it takes whatever space the
			// name and description rows leave.
			this.add(panelForTemplateComponents);
		}

		@Override
		public void setName(String name)
		{
			_nameFld.setText(name);
		}

		public void setDescription(String desc)
		{
			_descriptionArea.setText(desc);
		}

		@Override
		public String getName()
		{
			// The name is trimmed so that getResult's emptiness check rejects names made only of
			// blanks.
			return _nameFld.getText().trim();
		}

		public String getDescription()
		{
			return _descriptionArea.getText();
		}
	}
}
