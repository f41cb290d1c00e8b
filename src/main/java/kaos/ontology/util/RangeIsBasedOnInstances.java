package kaos.ontology.util;

/**
 * This Exception tells that a range asked for as a class is given by a set of instances.
 */
public class RangeIsBasedOnInstances  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public RangeIsBasedOnInstances() {};
	/**
	 * A checked exception: callers must catch it or declare it as well.
	 */
	public RangeIsBasedOnInstances ( String s ) { super ( s ); }

} // class RangeIsBasedOnInstances
