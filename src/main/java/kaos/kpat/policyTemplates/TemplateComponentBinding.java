/*
 * Pairs a PolicyTemplate with a list of possible values. The template is fixed at construction,
 * while the value list can be replaced, and both are held by reference.
 */
package kaos.kpat.policyTemplates;

import java.util.List;

/**
 * Holds a policy template together with a list of possible values.
 */
public class TemplateComponentBinding
{
    private List _possibleValues;

    private PolicyTemplate _template;


    public TemplateComponentBinding(PolicyTemplate template, List possibleValues)
    {
        _template = template;

        _possibleValues = possibleValues;
    }

    public void setPossibleValues(List possibleValues)
    {
        _possibleValues = possibleValues;
    }

    public List getPossibleValues()
    {
        return _possibleValues;
    }


    public PolicyTemplate getTemplate()
    {
        return _template;
    }
}
