package kaos.kpat.util;

public class VideoTransformationPolicy extends InfoReleasePolicy {
	
	public VideoTransformationPolicy(String sourceAgent, String destAgent) {
		super(sourceAgent, destAgent);
	}
	
	//Note that the following 5 lines are not currently being used.
	public final int R640x480 = 0;
	public final int R320x240 = 1;
	public final int R160x120 = 2;
	public final int R80x60 = 3;
	public final int R40x30 = 4; 
	
	/**
	 * This method sets the String representing the number of pixels in
	 * the video displayed at the source floor
	 */
	public void setVideoReduction(String sReduction){
		_videoReduction = sReduction;
	}

	public String getVideoReduction(){
		return _videoReduction;
	}
	/**
	 * This method sets the number of frames out of every 30 that will be
	 * displayed at the source before being sent to the target Floor
	 */
	public void setFrameRate(String frameRate){
		_sRateReduction = frameRate;
	}
	
	public String getFrameRate(){
		return _sRateReduction;
	}
	
	/**
	 * This method sets the amount of time the video stream at the target
	 * is delayed from the video stream at the source.
	 */
	public void setTimeLag(String timelag){
		_timeLag = timelag;
	}
	
	public String getTimeLag(){
		return _timeLag;
	}
	
	//Instance Variables
	private String _videoReduction = null;
	private String _sRateReduction = null;
	private String _timeLag = null;

}
