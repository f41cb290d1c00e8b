/*
 * Wraps a PolicyTemplate, passing name, description and ordering through to it, and records
 * whether initialize has completed.
 */
package kaos.kpat.models;

import java.util.Hashtable;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.tunnel.TunnelClient;

public class ModelPolicyTemplate implements Comparable {
    private PolicyTemplate _template;

    public ModelPolicyTemplate(PolicyTemplate template) {
        _template = template;
    }

    /**
     * Sets the flag only after the template's initialize returns, so an exception leaves it false.
     */
    public void initialize(TunnelClient tunnelClient, Hashtable subjectTreeModels, PolicyTemplateFactory factory)
        throws Exception
    {
        _template.initialize(tunnelClient, subjectTreeModels, factory);
        _initialized = true;
    }

    public boolean isInitialized() {
        return _initialized;
    }

    public PolicyTemplate getTemplate() {
        return _template;
    }

    public String getName() {
        return _template.getName();
    }

    public String getDescription() {
        return _template.getDescription();
    }

    /**
     * Casts the argument, so an object that is not a ModelPolicyTemplate throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return _template.compareTo(((ModelPolicyTemplate)o).getTemplate());
    }

    private boolean _initialized = false;
}
