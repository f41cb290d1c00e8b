/*
 * Keeps an in-memory store of spatial objects keyed by ID, with separate tables for each object's
 * ontology types, location, orientation and occupied box, and answers queries over them. The
 * queries cover distances, which spatial relations hold between two objects, and searches for
 * nearby objects that meet a set of relations. registerSpatialObject fills the tables and
 * updateSpatialObject replaces or removes parts; the queries first check the IDs against
 * mySpatialObjects and throw NotRegisteredException otherwise. testSpatialRelationBetween is the
 * core test called by the search methods and by getValueOfOrientationRelation. It decides
 * containment from the related object's box and direction from the subject's stored yaw. One
 * shared instance is built when the class loads, and getInstance registers it with the agent
 * transport on its first successful call.
 */
package kaos.spatial;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestHandler;
import kaos.ontology.management.UnknownConceptException;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/**
 * Acts as both the store side (SpatialDatabase) and the query side (SpatialQuery); it also extends
 * MethodCallRequestHandler, whose _agentDescription and bindToTransport initialize uses.
 */
public class SpatialReasoner extends MethodCallRequestHandler
implements SpatialDatabase, SpatialQuery
{

    public final static String GLOBAL_SPATIAL_REASONER = "global.spatial.reasoner";
    /**
     * Used as the registered nickname and as the prefix of the GUID built in initialize.
     */
    public final static String SPATIAL_REASONER = "SpatialReasoner";

    /**
     * Set by getInstance only after initialize returns; if initialize throws it stays false, so
     * the next call tries again.
     */
    private static boolean __INITIALIZED = false;

    /**
     * Built when the class loads, so its tables exist before any transport is set; getInstance
     * only registers it.
     */
    private final static SpatialReasoner __INSTANCE = new SpatialReasoner();

    /**
     * Object ID to SpatialObject; presence here is what counts as registered for the queries and
     * for updates.
     */
    protected Hashtable mySpatialObjects;
    /**
     * The four part tables are keyed by object ID and each holds one part, so a registered ID can
     * lack any of them; queries read parts from these tables, not from the SpatialObject.
     */
    protected Hashtable mySpatialObjectsOntologyTypes;
    protected Hashtable mySpatialObjectsLocations;
    protected Hashtable mySpatialObjectsOrientations;
    protected Hashtable mySpatialObjectsOccupiedSpaces;
    /**
     * The six relation names findSpatialRelationsBetween tries, filled in initVars.
     */
    protected Vector knownBasicRelations;
    protected Vector knownReferencedRelations;

    private Logger _loggerSR = Logger.getLogger(SpatialReasoner.class);

    /**
     * Singleton pattern
     * @throws Exception
     */
    public static SpatialReasoner getInstance(String transportName) throws Exception
    {
        // After the first successful call transportName is ignored and the same instance is
        // returned.
        if(__INITIALIZED == true)
        {
            return __INSTANCE;
        }
        else
        {
            // Registration must succeed before the flag is set; an exception leaves the flag false
            // and passes out to the caller.
            __INSTANCE.initialize(transportName);
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }

    /**
     * Each construction gets fresh empty tables from initVars.
     */
    protected SpatialReasoner()
    {
        initVars();
    }

    /**
     * Returns the IDs of all other objects within maxDistance of the subject for which every named
     * relation holds, with the subject as the relation's subject.
     */
    public Vector findObjectsInRelation(Vector relationNames, String subjectObjectID, float maxDistance)
    throws NotRegisteredException, UnknownConceptException
    {
        Vector myResults = new Vector();

        // Only the subject is checked; candidates come from the registered table itself.
        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }

        // An empty relation list yields no matches rather than every nearby object.
        if(relationNames.isEmpty() == true)
        {
            return (myResults);
        }

        // Hashtable key order is unspecified, so the order of the results is too.
        Enumeration mySpatialObjectsIDs = mySpatialObjects.keys();


        while(mySpatialObjectsIDs.hasMoreElements())
        {
            String currentObjectID = (String)mySpatialObjectsIDs.nextElement();

            // The subject is never reported as related to itself.
            if(subjectObjectID.equals(currentObjectID))
            {
                continue;
            }
            else
            {
                // An object without a stored location, which updateSpatialObject can remove
                // while leaving the object registered, is skipped.
                Location3D subjectObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(subjectObjectID);
                Location3D currentObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(currentObjectID);
                if(subjectObjectIDLocation == null || currentObjectIDLocation == null)
                {
                    continue;
                }

                // Euclidean distance; for example, a subject at (0,0,0) and a candidate at (3,4,0)
                // are 5 apart.
                double distanceBetweenObjects =
                    Math.sqrt(Math.pow(
                        (currentObjectIDLocation.getXCoordiante() - subjectObjectIDLocation.getXCoordiante()),2)
                        +
                        Math.pow(
                            (currentObjectIDLocation.getYCoordinate() - subjectObjectIDLocation.getYCoordinate()),2)
                        +
                        Math.pow(
                            (currentObjectIDLocation.getZCoordiante() - subjectObjectIDLocation.getZCoordiante()),2));


                // Only a strictly greater distance is rejected, so with maxDistance 5 the
                // candidate at distance 5 above is kept.
                if(distanceBetweenObjects > maxDistance)
                {

                    printDebugString(".findObjectsInRelation: object - "+ currentObjectID + " too far: "+ distanceBetweenObjects+"\n",
                        4);

                    continue;
                }
                else
                {
                    boolean satisfyAllRelation = true;
                    Iterator relationNamesIT = relationNames.iterator();

                    // Relations are combined with AND and testing stops at the first that fails;
                    // an unknown relation name throws UnknownConceptException out of the whole
                    // search.
                    while(relationNamesIT.hasNext() && satisfyAllRelation == true)
                    {
                        String currentRelation = (String)relationNamesIT.next();
                        if(testSpatialRelationBetween(currentRelation, subjectObjectID, currentObjectID) == false)
                        {
                            // the related object does not satisfy the relation
                            satisfyAllRelation = false;
                            break;
                        }
                    }

                    if(satisfyAllRelation == true)
                    {
                        myResults.add(currentObjectID);
                    }
                }
            }
        }// while(mySpatialObjectsIDs.hasMoreElements())

        // Empty when the relation list is empty, no other object is close enough, or none
        // satisfies every relation.
        return (myResults);
    }


    /**
     * Checks only that the subject is registered and returns an empty Vector; the other arguments
     * are not read.
     */
    public Vector findObjectsInRelationReferencedBy(Vector relationNames, String subjectObjectID,
        String referenceObjectID, float maxDistance)
    throws NotRegisteredException, UnknownConceptException
    {

        Vector myResults = new Vector();

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }


        return (myResults);
    }



    /**
     * Tries each name in knownBasicRelations and returns those that hold, in the order initVars
     * added them; an object paired with itself gets an empty result.
     */
    public Vector findSpatialRelationsBetween(String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException
    {
        Vector myResults = new Vector();

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }

        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }

        if(subjectObjectID.equals(relatedObjectID) == true)
        {
            return (myResults);
        }
        else
        {
            Iterator knownBasicRelationsIT = knownBasicRelations.iterator();

            while(knownBasicRelationsIT.hasNext())
            {
                String currentRelation = (String)knownBasicRelationsIT.next();

                try
                {
                    // An UnknownConceptException for one name is dropped and the loop goes on with
                    // the next name.
                    if(testSpatialRelationBetween(currentRelation, subjectObjectID, relatedObjectID) == true)
                    {
                        myResults.add(currentRelation);
                    }
                }
                catch(UnknownConceptException ex)
                {
                    // this should not happen
                }
            }
        }
        return (myResults);
    }



    /**
     * Checks that all three IDs are registered and returns an empty Vector.
     */
    public Vector findSpatialRelationsReferencedBy(String subjectObjectID,
        String relatedObjectID, String referencedObjectID)
    throws NotRegisteredException
    {
        Vector myResults = new Vector();

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }

        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }

        if(mySpatialObjects.get(referencedObjectID) == null)
        {
            throw (new NotRegisteredException(referencedObjectID));
        }

        return (myResults);
    }




    /**
     * Dispatches on relationName: inside uses the related object's box, the four direction
     * relations use the subject's yaw, and outside and currentlySee are built from other relations
     * by recursive calls; any other name throws UnknownConceptException.
     */
    public boolean testSpatialRelationBetween(String relationName, String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException, UnknownConceptException
    {

        printDebugString(".testSpatialRelationBetween: for relation       - " + relationName, 4);
        printDebugString(".testSpatialRelationBetween: for subject        - " + subjectObjectID,
            4);
        printDebugString(".testSpatialRelationBetween: for related object - " + relatedObjectID,
            4);

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }

        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }

        // An object is in no relation with itself, outside included.
        if(subjectObjectID.equals(relatedObjectID) == true)
        {
            return (false);
        }

        Location3D subjectObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(subjectObjectID);
        Location3D relatedObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(relatedObjectID);
        // No relation holds for an object whose location an update removed.
        if(subjectObjectIDLocation == null || relatedObjectIDLocation == null)
        {
            return false;
        }

        // The subject's location point is tested against the related object's occupied box, with
        // bounds inclusive. Without an occupied space stored for the related object it is false. For
        // example, with corners (0,0,0) and (10,5,2), a subject at (10,3,1) is inside but one at
        // (11,3,1) is not.
        if(relationName.equals(SpatialRelationsConcepts.inside()) == true)
        {
            // Only the related object's box matters; the subject is treated as the single point of
            // its location, whatever box it has.
            Block3D relatedObjectIDOccupedSpace = (Block3D) mySpatialObjectsOccupiedSpaces.get(relatedObjectID);
            if(relatedObjectIDOccupedSpace == null)
            {
                return false;
            }

            Location3D relatedObjectIDLocationCorner1 = relatedObjectIDOccupedSpace.getPivotalCornerLocation();
            Location3D relatedObjectIDLocationCorner2 = relatedObjectIDOccupedSpace.getOppositeCornerLocation();

            // Each axis rejects only when the coordinate lies beyond both corners on the same
            // side, so corner order does not matter: corners at x=10 and x=0 behave like 0 and 10.
            if(
                (subjectObjectIDLocation.getXCoordiante() > relatedObjectIDLocationCorner1.getXCoordiante() &&
                    subjectObjectIDLocation.getXCoordiante() > relatedObjectIDLocationCorner2.getXCoordiante())
                    ||
                    (subjectObjectIDLocation.getXCoordiante() < relatedObjectIDLocationCorner1.getXCoordiante() &&
                        subjectObjectIDLocation.getXCoordiante() < relatedObjectIDLocationCorner2.getXCoordiante())
            )
            {
                return false;
            }

            if(
                (subjectObjectIDLocation.getYCoordinate() > relatedObjectIDLocationCorner1.getYCoordinate() &&
                    subjectObjectIDLocation.getYCoordinate() > relatedObjectIDLocationCorner2.getYCoordinate())
                    ||
                    (subjectObjectIDLocation.getYCoordinate() < relatedObjectIDLocationCorner1.getYCoordinate() &&
                        subjectObjectIDLocation.getYCoordinate() < relatedObjectIDLocationCorner2.getYCoordinate())
            )
            {
                return false;
            }

            if(
                (subjectObjectIDLocation.getZCoordiante() > relatedObjectIDLocationCorner1.getZCoordiante() &&
                    subjectObjectIDLocation.getZCoordiante() > relatedObjectIDLocationCorner2.getZCoordiante())
                    ||
                    (subjectObjectIDLocation.getZCoordiante() < relatedObjectIDLocationCorner1.getZCoordiante() &&
                        subjectObjectIDLocation.getZCoordiante() < relatedObjectIDLocationCorner2.getZCoordiante())
            )
            {
                return false;
            }

            return true;
        }
        else if(relationName.equals(SpatialRelationsConcepts.inFront()) == true ||
            relationName.equals(SpatialRelationsConcepts.behind()) == true ||
            relationName.equals(SpatialRelationsConcepts.toTheLeft()) == true ||
            relationName.equals(SpatialRelationsConcepts.toTheRight()) == true )
        {
            // Coincident positions give no direction, so all four direction relations are false.
            if(subjectObjectIDLocation.getXCoordiante() == relatedObjectIDLocation.getXCoordiante() &&
                subjectObjectIDLocation.getYCoordinate() == relatedObjectIDLocation.getYCoordinate() &&
                subjectObjectIDLocation.getZCoordiante() == relatedObjectIDLocation.getZCoordiante())
            {
                return false;
            }


            // Direction is judged from the subject's facing alone; the related object's
            // orientation is never read.
            Orientation3D subjectObjectIDOrientation = (Orientation3D) mySpatialObjectsOrientations.get(subjectObjectID);

            if(subjectObjectIDOrientation != null)
            {
                System.out.println(this.getClass().getName()+
                    ".testSpatialRelationBetween subject orientation is "
                    + subjectObjectIDOrientation + "\n");

                double pitchOfConnectingLine = StrictMath.atan2(relatedObjectIDLocation.getXCoordiante() - subjectObjectIDLocation.getXCoordiante(),
                    (relatedObjectIDLocation.getZCoordiante() - subjectObjectIDLocation.getZCoordiante()));

                // do we need to calculate the difference between the two angles or should we have
                // the value of the difference in the Orientation?
                double pitchDiff = pitchOfConnectingLine - subjectObjectIDOrientation.getPitch();

                printDebugString(".testSpatialRelationBetween: calculated pitch difference - " + pitchDiff, 4);


                // atan2(dx, dy) measures the bearing from the +Y axis toward +X: dx=0, dy=1 gives
                // 0 and dx=1, dy=0 gives PI/2.
                double yawOfConnectingLine = StrictMath.atan2((relatedObjectIDLocation.getXCoordiante() -
                    subjectObjectIDLocation.getXCoordiante()),
                    (relatedObjectIDLocation.getYCoordinate() - subjectObjectIDLocation.getYCoordinate()));


                System.out.println(this.getClass().getName()+
                    ".testSpatialRelationBetween: " +
                    " yawOfConnectingLine"+ yawOfConnectingLine + "\n");

                // do we need to calculate the difference between the two angles or should we have
                // the value of the difference in the Orientation?
                double yawDiff = yawOfConnectingLine - subjectObjectIDOrientation.getYaw();
                // For example, a line yaw of -3PI/4 with a stored yaw of PI/2 gives -5PI/4, which
                // becomes 3PI/4, so the related object counts as behind.
                yawDiff = Math.atan2(Math.sin(yawDiff), Math.cos(yawDiff));

                printDebugString(".testSpatialRelationBetween: calculated yaw difference - " + yawDiff, 4);


                double rollOfConnectingLine = StrictMath.atan2(relatedObjectIDLocation.getYCoordinate() - subjectObjectIDLocation.getYCoordinate(),
                    (relatedObjectIDLocation.getZCoordiante() - subjectObjectIDLocation.getZCoordiante()));

                // do we need to calculate the difference between the two angles or should we have
                // the value of the difference in the Orientation?
                double rollDiff = rollOfConnectingLine - subjectObjectIDOrientation.getRoll();

                printDebugString(".testSpatialRelationBetween: calculated roll difference - " + rollDiff, 4);

                // yawDiff is wrapped into [-PI, PI] above, so front and behind are right for any
                // stored yaw. For example, with a
                // stored yaw of 0 and the related object at dx=1, dy=1, yawDiff is PI/4, which is
                // both inFront (inclusive +-PI/2) and toTheRight.
                if(relationName.equals(SpatialRelationsConcepts.inFront()) == true &&
                    (yawDiff >= -(Math.PI /2) && yawDiff <= (Math.PI /2)) )
                {
                    return true;
                }
                else if(relationName.equals(SpatialRelationsConcepts.toTheLeft()) == true &&
                    ((yawDiff >= -Math.PI && yawDiff < 0) || yawDiff > Math.PI) )
                {
                    return true;
                }
                else if(relationName.equals(SpatialRelationsConcepts.behind()) == true &&
                    (yawDiff > (Math.PI /2) || yawDiff < -(Math.PI /2)) )
                {
                    return true;
                }

                else if(relationName.equals(SpatialRelationsConcepts.toTheRight()) == true &&
                    ((yawDiff >= 0 && yawDiff < Math.PI ) || yawDiff < -Math.PI ) )
                {
                    return true;
                }

                else
                {
                    // Reached when yawDiff lies outside the named relation's range.
                    return false;
                }
            }
            else
            {
                // Without a stored orientation for the subject, no direction relation holds.
                return false;
            }
        }
        else if(relationName.equals(SpatialRelationsConcepts.outside()) == true)
        {
            // outside is the negation of inside, so it holds when the related object has no occupied
            // space, and any exception from the inside test propagates.
            return(testSpatialRelationBetween(SpatialRelationsConcepts.inside(),
                subjectObjectID, relatedObjectID) != true);
        }
        else if(relationName.equals(SpatialRelationsConcepts.currentlySee()) == true)
        {
            // Both parts are tested through this method; inFront is tried only when canSee holds,
            // and an exception from either passes to the caller.
            if(testSpatialRelationBetween(SpatialRelationsConcepts.canSee(),
                subjectObjectID, relatedObjectID) == true &&
                testSpatialRelationBetween(SpatialRelationsConcepts.inFront(),
                    subjectObjectID, relatedObjectID) == true)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // findSpatialRelationsBetween swallows this exception, while findObjectsInRelation and
            // getValueOfOrientationRelation let it through.
            throw new UnknownConceptException(relationName);
        }
    }

    /**
     * @return the value of the rotation needed to make the ORR satisfied
     * @throws NotRegisteredException
     * @throws UnknownConceptException
     * @throws UnsatisfiedOrientationRelation
     */
    public double getValueOfOrientationRelation(String relationName, String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException, UnknownConceptException, UnsatisfiedOrientationRelation
    {
        // Stays 0 when an exception is thrown before a rotation is computed, as in the
        // coincident-location and no-orientation cases.
        double neededRotation = 0;

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }


        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }


        Location3D subjectObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(subjectObjectID);
        Location3D relatedObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(relatedObjectID);


        // Coincident positions have no bearing, so the relation is reported unsatisfied with
        // rotation 0.
        if(subjectObjectIDLocation.getXCoordiante() == relatedObjectIDLocation.getXCoordiante() &&
            subjectObjectIDLocation.getYCoordinate() == relatedObjectIDLocation.getYCoordinate() &&
            subjectObjectIDLocation.getZCoordiante() == relatedObjectIDLocation.getZCoordiante())
        {

            throw(new UnsatisfiedOrientationRelation(neededRotation));
        }


        Orientation3D subjectObjectIDOrientation = (Orientation3D) mySpatialObjectsOrientations.get(subjectObjectID);

        if(subjectObjectIDOrientation != null)
        {
            // Same bearing convention as testSpatialRelationBetween: from the +Y axis toward +X.
            double yawOfConnectingLine = StrictMath.atan2((relatedObjectIDLocation.getXCoordiante() -subjectObjectIDLocation.getXCoordiante()),
                (relatedObjectIDLocation.getYCoordinate() - subjectObjectIDLocation.getYCoordinate()));

            // Shifted into [0, 2PI); for example, dx=-1, dy=0 gives -PI/2, which becomes 3PI/2.
            if(yawOfConnectingLine < 0)
            {
                yawOfConnectingLine = (2*Math.PI) + yawOfConnectingLine;
            }

            // do we need to calculate the difference between the two angles or should we have
            // the value of the difference in the Orientation?
            neededRotation = yawOfConnectingLine - subjectObjectIDOrientation.getYaw();

            // the needed rotation is always positive (between 0 and 2*Math.PI)
            if(neededRotation < 0)
            {
                // For example, a line yaw of PI/4 and a stored yaw of 3PI/2 give -5PI/4, which
                // becomes 3PI/4; with a stored yaw in [0, 2PI) one addition is enough.
                neededRotation = (2*Math.PI) + neededRotation;
            }

            printDebugString(".getValueOfOrientationRelation: calculated needed rotation is - " + neededRotation, 4);

            // The rotation is computed first so the exception can carry it when the relation does
            // not hold; the rotation is returned only when the relation holds.
            if(testSpatialRelationBetween(relationName, subjectObjectID, relatedObjectID) == false)
            {
                throw(new UnsatisfiedOrientationRelation(neededRotation));
            }
            else
            {
                return (neededRotation);
            }
        }
        else
        {
            // With no stored orientation for the subject, the relation is unsatisfied with
            // rotation 0.
            throw(new UnsatisfiedOrientationRelation(neededRotation));
        }
    }


    /**
     * Same Euclidean distance as findObjectsInRelation; swapping the two IDs gives the same value.
     */
    public double getDistanceBetween(String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException
    {
        double myResult = 0;

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }


        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }


        Location3D subjectObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(subjectObjectID);
        Location3D currentObjectIDLocation = (Location3D) mySpatialObjectsLocations.get(relatedObjectID);

        myResult =
            Math.sqrt(Math.pow(
                (currentObjectIDLocation.getXCoordiante() - subjectObjectIDLocation.getXCoordiante()),2)
                +
                Math.pow(
                    (currentObjectIDLocation.getYCoordinate() - subjectObjectIDLocation.getYCoordinate()),2)
                +
                Math.pow(
                    (currentObjectIDLocation.getZCoordiante() - subjectObjectIDLocation.getZCoordiante()),2));


        return myResult;
    }


    /**
     * The related ID comes before the subject ID here. Once all three IDs are registered it
     * returns false; relationName is not read.
     */
    public boolean testSpatialRelationsReferencedBy(String relationName,
        String relatedObjectID, String subjectObjectID, String referencedObjectID)
    throws NotRegisteredException, UnknownConceptException
    {

        if(mySpatialObjects.get(subjectObjectID) == null)
        {
            throw (new NotRegisteredException(subjectObjectID));
        }


        if(mySpatialObjects.get(relatedObjectID) == null)
        {
            throw (new NotRegisteredException(relatedObjectID));
        }


        if(mySpatialObjects.get(referencedObjectID) == null)
        {
            throw (new NotRegisteredException(referencedObjectID));
        }

        return false;
    }


    /**
     * Part lookups read that part's own table, so an ID with no stored ontology types gets
     * NotRegisteredException even when registered.
     */
    public java.util.Set getObjectOntologicalTypes(String objectID) throws NotRegisteredException
    {
        if(mySpatialObjectsOntologyTypes.get(objectID) == null)
        {
            throw (new NotRegisteredException(objectID));
        }

        return ((java.util.Set)mySpatialObjectsOntologyTypes.get(objectID));
    }


    /**
     * Same rule as getObjectOntologicalTypes: this throws when no location is stored, including
     * one removed by an update.
     */
    public Location3D getObjectLocation(String objectID) throws NotRegisteredException
    {
        if(mySpatialObjectsLocations.get(objectID) == null)
        {
            throw (new NotRegisteredException(objectID));
        }

        return ((Location3D)mySpatialObjectsLocations.get(objectID));
    }


    /**
     * Throws when no orientation is stored for the ID, registered or not.
     */
    public Orientation3D getObjectOrientation(String objectID) throws NotRegisteredException
    {
        if(mySpatialObjectsOrientations.get(objectID) == null)
        {
            throw (new NotRegisteredException(objectID));
        }

        return ((Orientation3D)mySpatialObjectsOrientations.get(objectID));
    }


    /**
     * Throws when no occupied box is stored for the ID, registered or not.
     */
    public Block3D getOccupiedSpace(String objectID) throws NotRegisteredException
    {
        if(mySpatialObjectsOccupiedSpaces.get(objectID) == null)
        {
            throw (new NotRegisteredException(objectID));
        }

        return ((Block3D) mySpatialObjectsOccupiedSpaces.get(objectID));
    }



    /**
     * Stores each non-null part in its own table, keeping location, orientation and box only when
     * their id is non-null; the ID becomes registered only when ontology types and such a location
     * are both given.
     */
    public void registerSpatialObject(String objectID, java.util.Set objectOntologyType,
        Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws AlreadyRegisteredException
    {


        // A duplicate ID is refused before any table is touched, so the earlier parts stay as they
        // were.
        if(mySpatialObjects.get(objectID) != null)
        {
            throw (new AlreadyRegisteredException());
        }
        else
        {

            if(objectOntologyType != null)
            {
                mySpatialObjectsOntologyTypes.put(objectID, objectOntologyType);
            }


            if(objectLocation != null)
            {
                if(objectLocation.getMyId() != null)
                {
                    mySpatialObjectsLocations.put(objectID, objectLocation);
                }
            }


            if(objectOrientation != null)
            {
                if(objectOrientation.getMyId() != null)
                {
                    mySpatialObjectsOrientations.put(objectID, objectOrientation);
                    System.out.println(this.getClass().getName()+
                        ".registerSpatialObject " +
                        "object orientation is "+ objectOrientation + "\n");
                }
            }

            if(objectOccupedSpace != null)
            {
                if(objectOccupedSpace.getMyId() != null)
                {
                    mySpatialObjectsOccupiedSpaces.put(objectID, objectOccupedSpace);
                }
            }

            // When this test fails, the parts stored above stay in their tables while the ID stays
            // unregistered, so queries reject it and a later call may register it.
            if(objectOntologyType != null && objectLocation != null &&
                objectLocation.getMyId() != null && objectID != null)
            {

                // The SpatialObject gets the arguments as passed, including an orientation or box
                // that was not stored above because its id was null.
                mySpatialObjects.put(objectID,
                    new SpatialObject(objectID, objectOntologyType,
                        objectLocation, objectOrientation, objectOccupedSpace));
            }

        }

    }



    /**
     * Only registered IDs can be updated. A null part, or one whose id is null, leaves the stored
     * value unchanged. Removing a location keeps the ID registered; searches then skip it and no
     * relation holds for it, but getDistanceBetween still expects a location.
     */
    public void updateSpatialObject(String objectID,
        Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws NotRegisteredException
    {
        if(mySpatialObjects.get(objectID) == null)
        {
            // throw unregistered exception
            throw (new NotRegisteredException(objectID));
        }
        else
        {

            if(objectLocation != null)
            {
                if(objectLocation.getMyId() != null)
                {
                    // Any modification type other than "4", or none at all, replaces the stored
                    // value, and a part not stored before is added.
                    if(objectLocation.getModificationType() != null)
                    {
                        // modification type "4" removes the stored value
                        if(objectLocation.getModificationType().equals("4"))
                        {
                            mySpatialObjectsLocations.remove(objectID);
                        }
                        else
                        {
                            mySpatialObjectsLocations.put(objectID, objectLocation);
                        }
                    }
                    else
                    {
                        mySpatialObjectsLocations.put(objectID, objectLocation);
                    }
                }
            }


            // The orientation follows the same rules as the location.
            if(objectOrientation != null)
            {
                if(objectOrientation.getMyId() != null)
                {
                    if(objectOrientation.getModificationType() != null)
                    {
                        // modification type "4" removes the stored value
                        if(objectOrientation.getModificationType().equals("4"))
                        {
                            mySpatialObjectsOrientations.remove(objectID);
                        }
                        else
                        {
                            mySpatialObjectsOrientations.put(objectID, objectOrientation);
                        }
                    }
                    else
                    {
                        mySpatialObjectsOrientations.put(objectID, objectOrientation);
                    }
                }
            }

            // The occupied box follows the same rules as the location.
            if(objectOccupedSpace != null)
            {
                if(objectOccupedSpace.getMyId() != null)
                {
                    if(objectOccupedSpace.getModificationType() != null)
                    {
                        // modification type "4" removes the stored value
                        if(objectOccupedSpace.getModificationType().equals("4"))
                        {
                            mySpatialObjectsOccupiedSpaces.remove(objectID);
                        }
                        else
                        {
                            mySpatialObjectsOccupiedSpaces.put(objectID, objectOccupedSpace);
                        }
                    }
                    else
                    {
                        mySpatialObjectsOccupiedSpaces.put(objectID, objectOccupedSpace);
                    }
                }
            }

        }
    }




    /**
     * Creates the empty tables and the basic relation list; the order of additions is the order
     * findSpatialRelationsBetween reports results in.
     */
    protected void initVars()
    {
        mySpatialObjects = new Hashtable();
        mySpatialObjectsOntologyTypes = new Hashtable();
        mySpatialObjectsLocations = new Hashtable();
        mySpatialObjectsOrientations = new Hashtable();
        mySpatialObjectsOccupiedSpaces = new Hashtable();
        knownBasicRelations = new Vector();

        knownBasicRelations.add(SpatialRelationsConcepts.inside());
        knownBasicRelations.add(SpatialRelationsConcepts.outside());
        knownBasicRelations.add(SpatialRelationsConcepts.inFront());
        knownBasicRelations.add(SpatialRelationsConcepts.behind());
        knownBasicRelations.add(SpatialRelationsConcepts.toTheLeft());
        knownBasicRelations.add(SpatialRelationsConcepts.toTheRight());

        knownReferencedRelations = new Vector();
    }

    /**
     * Initialize this instance and register
     *
     * @throws Exception passed through
     */
    private void initialize(String transportName) throws Exception
    {
        // The transport is set before getRegistration is called, and the description must exist
        // before it is bound and registered.
        CSIFactory.setCurrentTransport(transportName);

        Registration registration = CSIFactory.getRegistration();

        // The VM id is appended to the GUID, so the instance in each VM is registered under its
        // own GUID; all share the nickname SpatialReasoner, by which clients find one.
        _agentDescription = registration.createKAoSAgentDescription(
            SPATIAL_REASONER + "-" + ExecEnvUtility.getVMID(), SPATIAL_REASONER, null, transportName, null);
        bindToTransport(_agentDescription);

        registration.registerEntity(_agentDescription, false, false);
    }


    /**
     * Prefixes the message with a marker and the class name and passes it to _logger with the
     * given level; every caller in this class uses level 4.
     */
    private void printDebugString(String msg, int loggerDisplayLevel)
    {
        this._logger.logMessage( "****" + " "+ this.getClass().getName()+"\n                " + msg, loggerDisplayLevel);
    }

    /**
     * Instance field initializers run before the constructor body, so this logger is set before
     * any method can call printDebugString.
     */
    private Logger _logger = Logger.getLogger(this);



}
