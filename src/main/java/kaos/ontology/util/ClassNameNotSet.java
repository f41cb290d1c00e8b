package kaos.ontology.util;

/**
 * This Exception signals that a class name has not been set.
 */
public class ClassNameNotSet  extends Exception 
{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public ClassNameNotSet() {};
	public ClassNameNotSet ( String s ) { super ( s ); }

} // class ClassNameNotSet
