package kaos.ontology.util;

/**
 * This Exception deals with the unexpected conference of an OntClass that was being asserted as a complement 
 * of one already asserted as such.
 */
public class AlreadyComplement  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public AlreadyComplement() {};
	public AlreadyComplement ( String s ) { super ( s ); }

} // class AlreadyComplement
