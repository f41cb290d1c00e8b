package kaos.ontology.util;

/**
 * This Exception signals that a building operation has not been completed.
 */
public class BuildingNotCompleted  extends Exception 
{
	/**
	 * The no-argument form leaves the message null; the other keeps s.
	 */
	public BuildingNotCompleted() {};
	public BuildingNotCompleted ( String s ) { super ( s ); }

} // class BuildingNotCompleted
