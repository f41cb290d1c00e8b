package kaos.ontology.util;

/**
 * This Exception tells that a value asked of a builder has not been set yet.
 */
public class ValueNotSet  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public ValueNotSet() {};
	public ValueNotSet ( String s ) { super ( s ); }

} // class ValueNotSet
