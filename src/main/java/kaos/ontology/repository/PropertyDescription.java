/*
 * Holds a property name and the class of its range, plus two flags that start false and can only
 * be switched on by their setters; instances are Serializable with a fixed serialVersionUID.
 */
package kaos.ontology.repository;

import java.io.Serializable;

/**
 * Describes a property together with the class of its range.
 */

public class PropertyDescription implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 7127667740843567808L;
    
    private String _propertyName;

    private String _propertyRangeClassName;

    private boolean _isDatatype = false;
    
    private boolean _isAttributeRelated = false;
    
    /**
     * Neither argument is checked, so null names are stored as given.
     */
    public PropertyDescription(String propertyName, String rangeClassName)
    {
        _propertyName = propertyName;
        _propertyRangeClassName = rangeClassName;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    public String getPropertyRangeClassName()
    {
        return _propertyRangeClassName;
    }

    public void setDatatypeProperty()
    {
        _isDatatype = true;
    }

    public boolean isDatatypeProperty()
    {
        return _isDatatype;
    }
    
    public void setAttributeRelatedProperty()
    {
        _isAttributeRelated = true;
    }

    public boolean isAttributeRelatedProperty()
    {
        return _isAttributeRelated;
    }
}
