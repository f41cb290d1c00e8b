package kaos.ontology.util;

/**
 * This Exception signals that a class is not a super class of another class.
 */
public class ClassNotSuperClass  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public ClassNotSuperClass() {};
	public ClassNotSuperClass ( String s ) { super ( s ); }

} // class ClassNotSuperClass
