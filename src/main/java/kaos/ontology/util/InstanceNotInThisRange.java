package kaos.ontology.util;

/**
 * This Exception deals with the unexpected conference of an Instance outside the range to be added.
 */
public class InstanceNotInThisRange  extends Exception 

{
	public InstanceNotInThisRange() {};
	public InstanceNotInThisRange ( String s ) { super ( s ); }

} // class InstanceNotInThisRange
