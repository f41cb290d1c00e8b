/*
 * Creates policy templates by name and reports which names are available, with a default among
 * them. Listeners can register through the nested TemplateFactoryListener callback to hear when
 * that set changes.
 */
package kaos.kpat.policyTemplates;

import java.util.Set;

public interface PolicyTemplateFactory
{
	public PolicyTemplate newPolicyTemplate(String templateName) throws PolicyTemplateInstantiationException;
	public Set getPolicyTemplateNames();
	public PolicyTemplate newDefaultTemplate() throws PolicyTemplateInstantiationException;
	public void addTemplateFactoryListener(TemplateFactoryListener tfl);
	public void removeTemplateFactoryListener(TemplateFactoryListener tfl);

	public interface TemplateFactoryListener
	{
		/**
		 * May indicate that templates are now added or removed.
		 */
		public void templatesChanged();
	}

}
