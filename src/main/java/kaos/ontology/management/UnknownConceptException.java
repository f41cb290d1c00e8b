package kaos.ontology.management;

/**
 * Thrown when a concept (class, property or instance) named in a query is not known to the
 * ontologies.
 */
public class UnknownConceptException extends Exception
{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public UnknownConceptException() {};
	public UnknownConceptException ( String s ) { super ( s ); }

} // class UnknownConceptException
