package kaos.kpat.util;

public class CoordFilterPolicy extends InfoReleasePolicy {

	public CoordFilterPolicy(String sourceAgent, String destAgent) {
		super(sourceAgent, destAgent);
	}

	/**
	 * This method simply sets the KAoSSimple String that identifies the
	 * filter's Region as the String s.
	 */
	public void setFilterAgent(String s){
		// Only the reference is stored; the region string is not checked, and null stays allowed.
		_filterSource = s;
	}

	/**
	 * Returns the value set through setFilterAgent, or null if it was never set.
	 */
	public String getFilterRegion() {
		return _filterSource;
	}
	
	//Instance Variables
	//These instance variables hold Strings that identify a KAoSSimple 
	//Region
	private String _filterSource = null;

}
