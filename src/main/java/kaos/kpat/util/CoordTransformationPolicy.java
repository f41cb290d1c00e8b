package kaos.kpat.util;

public class CoordTransformationPolicy extends InfoReleasePolicy {

	public CoordTransformationPolicy(String sourceAgent, String destAgent) {
		super(sourceAgent, destAgent);
	}
	
	/**
	 * This method simply sets the String representing the number of
	 * decimal places to which the new coordinates will be rounded as the
	 * String s.
	 */
	public void setCoordPrecision(String decimalPlaces){
		_decPlaces = decimalPlaces;
	}
	
	/**
	 * The new position will be the real position of the original agent
	 * delayed by timelag seconds
	 */
	public void setTimelag(String timelag){
		_timelag = timelag;
	}
	
	public String getCoordPrecision() {
		return _decPlaces;
	}
	
	public String getTimelag(){
		return _timelag;
	}
	
	
	//Instance Variables
	//the time delay for the new coordinates
	private String _timelag = null;
	//The String representation of the number of decimal places to 
	//which the coordinates will be rounded
	private String _decPlaces = null;

}
