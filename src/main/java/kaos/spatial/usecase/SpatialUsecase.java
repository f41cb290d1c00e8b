/*
 * Runs a demonstration agent that registers itself with a 3D location, orientation and block, then
 * reads spatial data back. main picks one of two fixed data sets from the -name argument and
 * registers them. The "SpatialUsecase1" agent then changes its properties in three timed steps.
 * Each step reads the actor's description back through a QueryRegistration. Both agents then ask a
 * SpatialReasoner about themselves, about the other agent's URN and about an unregistered id, and
 * finally block the main thread.
 */
package kaos.spatial.usecase;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

/**
 * Actor built on KAoSActorImpl; _registration and _preferredTransportName used below are not
 * declared here and come from that superclass.
 */
public class SpatialUsecase extends KAoSActorImpl {
	
	/**
	 * Hands the identity, domain names and transport straight to the superclass without further
	 * setup.
	 */
	public SpatialUsecase (String guid, String name, Vector domainNames, Transport transport) 
	throws Exception {	
	    super (guid, name, domainNames, transport);
	}

	/**
	 * main passes its whole command line here, including the -name pair it parsed itself, so the
	 * superclass sees the same arguments.
	 */
	public SpatialUsecase (String args[]) throws Exception{
	    super (args);
	}
	
	/** Registers this actor's description together with the given spatial
	 *  properties.  If an error occurs, a stack trace is printed out.*/
	public void registerWithSpatialProperties (Location3D location,
		                                       Orientation3D orientation,
		                                       Block3D block) {
		System.out.println
		    ("\n\n    SpatialUsecase.registerWithSpatialProperties:"
		     +"  will registere with description: \n"+getAgentDescription());

	    try {
		    // The two trailing boolean flags are passed as fixed values; an exception here is only
		    // printed, and the method still goes on to the "REGISTERD" message.
		    _registration.registerEntityWithSpatialProperties
		    (getAgentDescription(), location, orientation, block, true, false);
	    }
		catch (Exception e) {
			e.printStackTrace();
		}
		
	    System.out.println("\n\n    SpatialUsecase.registerWithSpatialProperties:"
	        +"  REGISTERD! My description: \n "+getAgentDescription());
	} 
	
	/** Modifies the spatial properties, waits a while, then retrieves the
	 *  updated description and prints the spatial properties found in it. */
	public void modifySpatialProperties (Location3D location,
		                                 Orientation3D orientation,
		                                 Block3D block) {
		try{ 
			// Updates are keyed by this actor's GUID; main passes null for the properties it is
			// not changing in a given step.
			_registration.modifyEntitySpatialProperties
		    (getGUID(), location, orientation, block);
		}
		catch (Exception e) { e.printStackTrace(); }
		
		System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:"
			+"  Updated spatial properties:"
			+"\n  Location3D:"+location
			+"\n  Orientation3D: "+orientation
			+"\n  Block3D: "+block);
		
		// Waits 5000 ms between the modify call and the read-back below.
		try{Thread.currentThread().sleep(5000);}
		catch (Exception e) { e.printStackTrace(); }
		
		QueryRegistration query = null;
		try {
			// The transport is set in CSIFactory to this actor's preferred one before the
			// QueryRegistration is requested.
			CSIFactory.setCurrentTransport(_preferredTransportName);
			query = CSIFactory.getQueryRegistration();
			KAoSAgentDescription desc = null;
		
			desc = query.getActor(getGUID());
		
			System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:"
			+"  received my updated description:\n"+desc);
			// A null description skips both the local update and all three property printouts.
			if (desc!=null){
				// Replaces the actor's own description with the one read back, so later
				// getAgentDescription calls reflect the update.
				setMyDescription(desc);
				
				// now try getting the properties
				Property locProp = (Property)desc.get(PhysicalAddressConcepts.hasLocation());
				// Each property is looked up by its concept key and printed only if present; a
				// missing key just skips that printout.
				if (locProp != null) {
					Serializable loc = locProp.getPropertyObject();
					System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:"
					+"  retrieved Location from desc:\n"+loc);
				}
				
				Property orientationProp = 
					(Property)desc.get(PhysicalAddressConcepts.hasOrientation());
				if (orientationProp != null) {
					Serializable orient = orientationProp.getPropertyObject();
					System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:"
					+"  retrieved Orientation from desc:\n"+orient);
				}
				
				// The block is read from the isEncompassedBy key from PlaceConcepts, not from a
				// PhysicalAddressConcepts key.
				Property blockProp = (Property)desc.get(PlaceConcepts.isEncompassedBy());
				if (blockProp != null) {
					Serializable blockS = blockProp.getPropertyObject();
					System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:"
					+"  retrieved Block from desc:\n"+blockS);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Uses the SpatialReasoner to print the spatial properties and the
	 *  ontological types of an object. */
	public void testSpatialDatabase (String objectID) {
		SpatialReasoner reasoner = null;
		try{
			CSIFactory.setCurrentTransport(_preferredTransportName);
			// Without a reasoner no query can run, so the method reports the transport and object
			// id and returns early.
			reasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
			   +"    Unable to obtain SpatialReasoner for transport: "
			   +_preferredTransportName
			   +"\n   Unable to query properties for object: "+objectID);
			return;
		}
		
		// now use the reasoner to retrieve spatial properties
		try {
			// Each of the four queries has its own try, so a failure in one (for example an
			// unknown id) is printed and the remaining queries still run.
			Location3D loc = reasoner.getObjectLocation(objectID);
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Object: "+objectID+" has Location:\n "+loc);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Unable to obtain Location for Object: "+objectID);
		}
		try {
			Orientation3D orientation = reasoner.getObjectOrientation(objectID);
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Object: "+objectID+" has Orientation:\n "+orientation);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Unable to obtain Orientation for Object: "+objectID);
		}
		try {
			Block3D block = reasoner.getOccupiedSpace(objectID);
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Object: "+objectID+" has Block:\n "+block);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Unable to obtain Block for Object: "+objectID);
		}
		try {
			Set types = reasoner.getObjectOntologicalTypes(objectID);
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Object: "+objectID+" has ontological types:\n "+types);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:"
				+"    Unable to obtain ont types for Object: "+objectID);
		}
	}
	
	static public void main (String[] args)
		throws Exception {
	    // Scans for "-name" and takes the next argument; a "-name" with nothing after it throws.
	    // If the flag is absent, name stays null.
	    String name = null;
	    if (args.length>0){
	        for(int i=0; i<args.length; i++) {
	            if (args[i].equalsIgnoreCase("-name")){
	                if(i+1<args.length) {
	                	name = args[i+1];
	                    i++;
	                }
	                else {
	                	System.out.println
	                	("\n\t**** Must specify Agent Name with -name");
	                    throw new Exception();
	                }
	            }
	        }
	    }
	    SpatialUsecase usecase = null;
		try{
			usecase = new SpatialUsecase(args);
			
			Location3D location1 = null;
			Location3D blockLocation1 = null;
			Location3D blockLocation2 = null;
			Orientation3D orientation = null;
			Block3D block = null;
			// Only an exact "SpatialUsecase1" selects the first data set; any other name gets the
			// second set, with coordinates in the 41 to 64 range.
			if (name.equals("SpatialUsecase1")) {// create SpatialUsecase1
				location1 = new Location3D("Location_usecase1", (float)1.1, (float)2.2, (float)3.3);
				blockLocation1 = new Location3D("Block_Location1_usecase1", (float)1.0, (float)2.0, (float)3.0);
				blockLocation2 = new Location3D("Block_Location2_usecase1", (float)2.1, (float)3.2, (float)4.3);
				orientation = new Orientation3D("Orientation_usecase1", (float)1.0, (float)2.0, (float)3.0);
				// The block is built from two locations, here (1.0, 2.0, 3.0) and (2.1, 3.2, 4.3).
				block = new Block3D("Block_usecase1", blockLocation1, blockLocation2);
			} else { // create SpatialUsecase2
				location1 = new Location3D("Location_usecase2", (float)41.1, (float)42.2, (float)43.3);
				blockLocation1 = new Location3D("Block_Location1_usecase2", (float)41.0, (float)42.0, (float)43.0);
				blockLocation2 = new Location3D("Block_Location2_usecase2", (float)62.1, (float)63.2, (float)64.3);
				orientation = new Orientation3D("Orientation_usecase2", (float)41.0, (float)42.0, (float)43.0);
				block = new Block3D("Block_usecase2", blockLocation1, blockLocation2);
			}
			
			// now register
			usecase.registerWithSpatialProperties(location1, orientation, block);
			System.out.println ("\n\n   *****  "+name+" ready to receive messages!!\n\n");
		}
	    catch(Exception e){e.printStackTrace();}
		
		// OK, now sleep for a while
		try{Thread.currentThread().sleep(8000);} 
		catch (Exception e) {e.printStackTrace();}
		
		// Timeline for SpatialUsecase1: three modify calls, each with an internal 5000 ms wait,
		// each followed by 4000 ms sleep, totalling 27000 ms. The other agent sleeps 15000 ms
		// instead.
		if (name.equals("SpatialUsecase1")) {// create SpatialUsecase1
			// now modify several properties at various times
			Location3D location1 = new Location3D("Location_usecase1", (float)1.55, (float)2.55, (float)3.55);
			Location3D blockLocation1 = new Location3D("Block_Location1_usecase1", (float)10.55, (float)20.55, (float)30.55);
			Location3D blockLocation2 = new Location3D("Block_Location2_usecase1", (float)40.55, (float)50.55, (float)60.55);
			Orientation3D orientation = new Orientation3D("Orientation_usecase1", (float)11.55, (float)22.55, (float)33.55);
			Block3D block = new Block3D("Block_usecase1", blockLocation1, blockLocation2);
			usecase.modifySpatialProperties(location1, orientation, block);
			
			// OK, let's modify the location again
			try{Thread.currentThread().sleep(4000);} 
			catch (Exception e) {e.printStackTrace();}
			
			location1 = new Location3D("Location_usecase1", (float)1.66, (float)2.66, (float)3.66);
			// Second step sends only a new location, (1.66, 2.66, 3.66), with null orientation and
			// block.
			usecase.modifySpatialProperties(location1, null, null);
	
			// OK, let's modify the orient|block again
			try{Thread.currentThread().sleep(4000);} 
			catch (Exception e) {e.printStackTrace();}
			
			blockLocation1 = new Location3D("Block_Location1_usecase1", (float)10.66, (float)20.66, (float)30.66);
			blockLocation2 = new Location3D("Block_Location2_usecase1", (float)40.66, (float)50.66, (float)60.66);
			orientation = new Orientation3D("Orientation_usecase1", (float)11.66, (float)22.66, (float)33.66);
			block = new Block3D("Block_usecase1", blockLocation1, blockLocation2);
			// Third step sends only orientation and block, with null location.
			usecase.modifySpatialProperties(null, orientation, block);
			
			// OK, let sleep again
			try{Thread.currentThread().sleep(4000);}
			catch (Exception e) {e.printStackTrace();}
		} else {
			// Sleep used by any agent other than SpatialUsecase1 before it queries the reasoner.
			try{Thread.currentThread().sleep(15000);}
			catch (Exception e){e.printStackTrace();}
		}
		
		// now call the SpatialReasoner and test it
		usecase.testSpatialDatabase(usecase.getGUID());
		
		// Pause between querying this agent's own GUID and querying the other agent's URN,
		// "urn:KAoS#SpatialUsecase2" or "urn:KAoS#SpatialUsecase1".
		try{Thread.currentThread().sleep(5000);}
		catch (Exception e) {e.printStackTrace();}
		
		// now call some properties of the other usecase agent
		if (name.equals("SpatialUsecase1"))// retrieve properties for SpatialUsecase2
			usecase.testSpatialDatabase("urn:KAoS#SpatialUsecase2"); 
		else // name = SpatialUsecase2, retrieve properties for SpatialUsecase1
			usecase.testSpatialDatabase("urn:KAoS#SpatialUsecase1");
		
		// Pause before querying "i-am-not-registered", which exercises the failure messages in
		// testSpatialDatabase.
		try{Thread.currentThread().sleep(5000);}
		catch (Exception e) {e.printStackTrace();}
		
		// now test some error conditions
		usecase.testSpatialDatabase("i-am-not-registered");
		
		
		// now sleep forever
		synchronized (Thread.currentThread()) {
			// Blocks the main thread on its own monitor so the process keeps running after the
			// tests.
			Thread.currentThread().wait();
		}
	}
}
