package kaos.ontology.util;

/**
 * This Exception tells that an ontology query could not be answered.
 */
public class QueryFailure  extends Exception 

{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public QueryFailure() {};
	/**
	 * A checked exception: callers must catch it or declare it.
	 */
	public QueryFailure ( String s ) { super ( s ); }

} // class QueryFailure
