package kaos.core.csi;

import java.util.Set;

//This interface will give a description of what a description of a property must have implemented
public interface OntPropertyDescription {

    public void addValue(String value);
    
    /**
     * Each value can carry one description. The implementation adds the value first if it is
     * absent.
     */
    public void setValueDescForValue(String value, Object Desc);

    public String getName();
    
    public Set getValues();
    
    public Object getValueDescForValue(String value);
    
    public void removeValue(String value);
    
    public void removeValueDescForValue(String value);
    
}
