/*
 * Queries a SpatialReasoner from the command line without registering an actor. main reads a
 * required transport and an optional object id. With an id it queries only that object. Without
 * one it queries both use-case agent URNs and an unregistered id, 5000 ms apart. It then blocks
 * the main thread.
 */
package kaos.spatial.usecase;

import java.util.Set;

import kaos.core.csi.CSIFactory;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;

public class SpatialUsecaseTester {
	
	public SpatialUsecaseTester () throws Exception {}
	
	/** Uses the SpatialReasoner to retrieve values of spatial properties and
	    the ontological types of an object. */
	public void testSpatialDatabase (String objectID, String transport) {
		// Runs the same four independent queries as SpatialUsecase.testSpatialDatabase, but on an
		// explicit transport instead of an actor's preferred one.
		SpatialReasoner reasoner = null;
		try{
			// Sets the factory's current transport to the caller's value before the reasoner is
			// requested; failure here reports and returns.
			CSIFactory.setCurrentTransport(transport);
			reasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
			   +"    Unable to obtain SpatialReasoner for transport: "
			   +transport+"\n   Unable to query properties for object: "+objectID);
			return;
		}
		
		// now use the reasoner to retrieve spatial properties
		try {
			// Location, orientation, block and ontological types each have their own try, so one
			// failed lookup does not stop the others.
			Location3D loc = reasoner.getObjectLocation(objectID);
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Object: "+objectID+" has Location:\n "+loc);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Unable to obtain Location for Object: "+objectID);
		}
		try {
			Orientation3D orientation = reasoner.getObjectOrientation(objectID);
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Object: "+objectID+" has Orientation:\n "+orientation);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Unable to obtain Orientation for Object: "+objectID);
		}
		try {
			Block3D block = reasoner.getOccupiedSpace(objectID);
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Object: "+objectID+" has Block:\n "+block);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Unable to obtain Block for Object: "+objectID);
		}
		try {
			Set types = reasoner.getObjectOntologicalTypes(objectID);
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Object: "+objectID+" has ontological types:\n "+types);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n    SpatialUsecaseTester.testSpatialDatabase:"
				+"    Unable to obtain ont types for Object: "+objectID);
		}
	}
	
	static public void main (String[] args)
		throws Exception {
	    String transport = null;
	    String objectID = null;
	    // After a matched flag, i is advanced past its value, so the -object check then runs on
	    // the next argument.
	    if (args.length>0){
	        for(int i=0; i<args.length; i++) {
	            if (args[i].equalsIgnoreCase("-transport")){
	                if(i+1<args.length) {
	                    transport = args[i+1];
	                    i++;
	                }
	                else {
	                	System.out.println
	                	("Must specify transport with -transport");
	                    // A trailing "-transport" with no value ends the process at once.
	                    System.exit(0);
	                }
	            }
	            // A trailing "-object" with no value is ignored, and objectID stays null.
	            if (args[i].equalsIgnoreCase("-object")) {
	                if (i+1<args.length) {
	                	objectID = args[i+1];
	                	i++;
	                }
	            }
	        }
	    }
	    // transport is the only required argument; the listed transports are given to the user as
	    // a hint.
	    if (transport==null) {
	        System.out.println("\n     *** Must specify  transport"
	        	       +" with -transport.  Valid transports: corba, grid, tcp.");
	        return;
	    }
		System.out.println
			("\n     <>  Requested transport:        "+transport);
				
		SpatialUsecaseTester usecase	= new SpatialUsecaseTester();
		
		// With no object id, the default run queries "urn:KAoS#SpatialUsecase1", then
		// "urn:KAoS#SpatialUsecase2", then "i-am-not-registered".
		if (objectID==null) {
			// now call the SpatialReasoner and test it to retieve the
			// properties of the objects registered in SpatialUsecase
			usecase.testSpatialDatabase("urn:KAoS#SpatialUsecase1", transport);
			
			try{Thread.currentThread().sleep(5000);}
			catch (Exception e) {e.printStackTrace();}
			
			// now call some properties of the other usecase agent
			usecase.testSpatialDatabase("urn:KAoS#SpatialUsecase2", transport);
			
			try{Thread.currentThread().sleep(5000);}
			catch (Exception e) {e.printStackTrace();}
			
			// now test some error conditions
			usecase.testSpatialDatabase("i-am-not-registered", transport);
		}
		else {
			// now call the SpatialReasoner and test it
			usecase.testSpatialDatabase(objectID, transport);
			
			try{Thread.currentThread().sleep(5000);}
			catch (Exception e) {e.printStackTrace();}
		}
		
		// now sleep forever
		synchronized (Thread.currentThread()) {
			// Keeps the process alive after the queries by waiting on the main thread's own
			// monitor.
			Thread.currentThread().wait();
		}
	}
}
