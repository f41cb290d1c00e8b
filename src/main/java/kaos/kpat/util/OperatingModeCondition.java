package kaos.kpat.util;

import java.io.Serializable;

/** This class represents the value in an operating mode that
*   a particular atomic condition must have for the mode to be active
**/
public class OperatingModeCondition implements Serializable {

	private String _name;
	/**
	 * The value is Comparable so that it can be ordered against the current value of the
	 * condition; it is stored as given, including null.
	 */
	private Comparable _value;
    
    /**
     * Neither argument is checked, so name and value may be null.
     */
    public OperatingModeCondition(String name, Comparable value){
    	_name = name;
    	_value = value;
    }
    
    public String getName(){
    	return _name;
    }

    public Comparable getValue(){
    	return _value;
    }
}
