package kaos.ontology.util;

/**
 * This Exception deals with the unexpected conference of an OntClass that was being asserted as a disjoint complement 
 * of one already asserted as such.
 */
public class DisjointClassWithAlreadyAdded  extends Exception 

{
	public DisjointClassWithAlreadyAdded() {};
	public DisjointClassWithAlreadyAdded( String s ) { super ( s ); }

} // class DisjointClassWithAlreadyAdded
