package kaos.kpat.util;

import java.io.Serializable;
import java.util.Random;

public class InfoReleasePolicy implements Serializable {
	
	public InfoReleasePolicy(String sSourceAgent, String sDestAgent) {
		_sourceAgent = sSourceAgent;
		_destAgent = sDestAgent;
		// Every policy gets a random ID at construction; setPolicyID can replace it later.
		generateID();
	}
	
	/**
	 * This method identifies the type of policy the InfoReleasePolicy
	 * is (e.g. CoordTransformation, VideoFilter).
	 */
	public void setPolicyType(String type){
		_type = type;
	}

	public String getPolicyType(){
		return _type;
	}
	
	/**
	 * Sets the source agent for the policy, i.e. which agent's
	 * information is being released to another.
	 * @param sSource
	 */
	public void setSourceAgent(String sSource)
	{
		_sourceAgent = sSource;
	}

	public String getSourceAgent()
	{
		return _sourceAgent;
	}
	
	/**
	 * Sets the destination agent for the policy, i.e. the agent who is
	 * receiving the information.
	 * @param sDest
	 */
	public void setDestAgent (String sDest)
	{
		_destAgent = sDest;
	}
	
	public String getDestAgent()
	{
		return _destAgent;
	}
	
	/**
	 *  Set the serialID of the policy.
	 *  
	 * @param sID
	 */
	public void setPolicyID(String sID)
	{
		_serialID = sID;
	}

	public String getPolicyID() 
	{
		return _serialID;
	}
	
	//private method for generating a serial number for the policy.
	private void generateID()
	{
		// IDs come from a single random int, so two policies can share an ID, and a negative value
		// gives something like "ID-42".
		Random rand = new Random();
		_serialID = "ID" + rand.nextInt();
		
	}

	//Instance Variables	
	private String _serialID = null;
	private String _sourceAgent;
	private String _destAgent;
	private String _type = null;
}
