package kaos.ontology.management;

/**
 * Thrown when a namespace named in a query has not been loaded into the ontologies.
 */
public class UnknownNamespaceException extends Exception
{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public UnknownNamespaceException() {};
	public UnknownNamespaceException ( String s ) { super ( s ); }

} // class UnknownNamespaceException
