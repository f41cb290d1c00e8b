package kaos.ontology.util;

/**
 * This Exception tells that a range asked for as instances is given by a class.
 */
public class RangeIsBasedOnAClass  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public RangeIsBasedOnAClass() {};
	/**
	 * A checked exception: callers must catch it or declare it.
	 */
	public RangeIsBasedOnAClass ( String s ) { super ( s ); }

} // class RangeIsBasedOnAClass
