/*
 * Keeps prototype templates keyed by their getName value. newPolicyTemplate returns a copy of a
 * prototype rather than the stored object. An EditablePolicyTemplate is cloned; any other template
 * is created fresh through its class's no-argument constructor. Each add or remove notifies every
 * registered listener.
 */
package kaos.kpat.policyTemplates;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import kaos.kpat.policyTemplates.editor.EditablePolicyTemplate;

public class PolicyTemplateFactoryImpl implements PolicyTemplateFactory
{
	private Hashtable _templateTable = new Hashtable();

	private String _defaultName;

	private HashSet _listeners = new HashSet();


	public void addTemplate(PolicyTemplate template)
	{
		// A template whose name matches an earlier one replaces it.
		_templateTable.put(template.getName(), template);
		// The first template added becomes the default and stays so; after it is removed,
		// newDefaultTemplate fails its lookup and throws.
		if (_defaultName == null)
		{
			_defaultName = template.getName();
		}
		notifyListeners();
	}

	public void removeTemplate(String templateName)
	{
		_templateTable.remove(templateName);
		// Listeners are notified even when the name was not present.
		notifyListeners();
	}

	private void notifyListeners()
	{
		Iterator it = _listeners.iterator();
		while(it.hasNext())
		{
			TemplateFactoryListener listener = (TemplateFactoryListener) it.next();
			listener.templatesChanged();
		}
	}

	public PolicyTemplate newPolicyTemplate(String templateName)
		throws PolicyTemplateInstantiationException
	{
		// A null name, as newDefaultTemplate passes before any template is added, falls back to
		// this fixed name.
		if (templateName == null)
		{
			templateName = "Generic OWL Editor";
		}

		PolicyTemplate template = (PolicyTemplate) _templateTable.get(templateName);

		if (template == null)
		{
			throw new PolicyTemplateInstantiationException(
				"no template exists for name " + templateName);
		}

		if (template instanceof EditablePolicyTemplate)
		{
			try
			{
				return (PolicyTemplate) ((EditablePolicyTemplate) template).clone();
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
				throw new PolicyTemplateInstantiationException(
								"Error cloning EditablePolicyTemplate");
			}
		}
		else
		{
			Class c = template.getClass();
			try
			{
				// Requires an accessible no-argument constructor on the template's class.
				return (PolicyTemplate) c.newInstance();
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
				throw new PolicyTemplateInstantiationException(
									"Error creating new instance");
			}
		}
	}

	public void addTemplateFactoryListener(TemplateFactoryListener listener)
	{
		_listeners.add(listener);
	}

	public void removeTemplateFactoryListener(TemplateFactoryListener listener)
	{
		_listeners.remove(listener);
	}

	public Set getPolicyTemplateNames()
	{
		// Hashtable's key set is a live view, so later adds and removes show through it.
		return _templateTable.keySet();
	}

	public PolicyTemplate newDefaultTemplate()
		throws PolicyTemplateInstantiationException
	{
		return newPolicyTemplate(_defaultName);
	}

}
