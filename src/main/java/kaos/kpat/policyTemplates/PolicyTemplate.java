package kaos.kpat.policyTemplates;

import java.awt.Component;
import java.util.Hashtable;
import java.util.List;

import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.util.PolicyBuildingNotCompleted;

/**
 * Optional operations throw UnsupportedOperationException unless a subclass overrides them.
 * Templates are ordered by getName().
 */
public abstract class PolicyTemplate implements Comparable
{
	/**
	 * Sets up the template for use at runtime, using the given infrastructure.
	 * 
	 * @param tunnelClient An authenticated tunnel client management proxy.
	 * @param initProperties Custom properties specific to the template.
	 * @param factory The PolicyTemplateFactory in which this template
	 *   was found.
	 */
	public abstract void initialize(TunnelClient tunnelClient,
									Hashtable initProperties,
									PolicyTemplateFactory factory)
	throws Exception;

	/**
	 * Returns user-friendly name of template.
	 */
	public abstract String getName();

	/**
	 * Returns user-friendly description of template.
	 */
	public abstract String getDescription();

	
	/**
	 * Returns the templates output (typically a list of policy objects)
	 * , if completed.
	 * @throws PolicyBuildingNotCompleted If the template is not yet
	 *   set up to perform its task.
	 */
	public abstract PolicyTemplateResult getResult() throws PolicyBuildingNotCompleted;
	
	/**
	 * Get the Component to be displayed for accepting user choices pertinent to
	 * this template.
	 */
	public abstract Component getDisplayComponent();

	public abstract void createPolicy(SubjectMsg targetSubjectMsg)
		throws Exception;

	public abstract void editPolicy(PolicyTemplateResult optPTResult)
		throws Exception;
	
		
	/**
	 * Add a component reference to be input by the user.
	 */
	public void addTemplateComponentReference(TemplateComponentReference tcr)
	{ throw new UnsupportedOperationException(); }

	/**
	 * Removes a component reference.
	 */
	public void removeTemplateComponentReference(TemplateComponentReference tcr)
	{ throw new UnsupportedOperationException(); }

	/**
	 ** Accepts a list of template component reference
	 ** objects.
	 **/ 
	public void setTemplateComponentReferences(List refs)
	{ throw new UnsupportedOperationException(); }
	

	/**
	 * If implemented by sub-classes, returns an object which encapsulates
	 * the "memory" of the template.  All of the template's critical 
	 * state must be present to serialize in this object, if it is capable of
	 * being loaded up by a fresh instance of the same class.
	 *
	 * @throws TemplateBuildingNotCompleted If the template is not yet
	 *   set up to perform its task.
	 * @throws PolicyBuildingNotCompleted If the template is not yet
	 *   set up to perform its task.
	 */	
	public Object getTemplateState()
		throws TemplateBuildingNotCompleted, PolicyBuildingNotCompleted
	{ throw new UnsupportedOperationException(); }


	/**
	 ** If implemented by a subclass, sets the current template state.
	 ** <p><b>Note:</b> This assumes that it has been initialized
	 ** by likely having its <code>initialize</code> method called.
	 */
	public void setTemplateState(Object templateState)
		throws Exception
	{ throw new UnsupportedOperationException(); }


	/**
	 * Default comparison is based on the name of the template.
	 */
	public int compareTo(Object o)
	{
		// Comparable requires a ClassCastException for an argument of the wrong type.
		if( ! (o instanceof PolicyTemplate))
		{
			throw new ClassCastException();
		}
		// The argument's name is compared against this name, so an ascending sort puts "Beta"
		// before "Alpha". A null name throws NullPointerException.
		return ((PolicyTemplate) o).getName().compareTo(this.getName());
	}

	/**
	 ** Returns a unique ID for the particular
	 ** instance of this class.
	 **/
	public String getInstanceId() { return _instanceId; }
	
	/**
	 * Generated once, when the instance is constructed. It is protected, so subclasses may
	 * reassign it.
	 */
	protected String _instanceId = UniqueIdentifier.GenerateUID();
}
