package kaos.spatial;

import java.util.Vector;

import javax.agent.service.directory.NotRegisteredException;

import kaos.ontology.management.UnknownConceptException;

/**
 * Queries over qualitative spatial relations between objects named by ID. Unknown IDs raise
 * NotRegisteredException.
 */
public interface SpatialQuery
{

  /**
   * Results come back as a raw Vector, so callers must cast the elements themselves.
   */
  Vector findSpatialRelationsBetween(String object1, String object2) 
    throws NotRegisteredException;

  /** Tests whether the spatial relation between two objects hold or not.
   * @param object1 The ID of the first object.
   * @param object2 The ID of the second object.
   * @param relation The qualitative spatial relation.
   * @return true if the relation holds, false if the relation does not hold.
   * @throws NotRegisteredException If one or both of the objects are unknown to
   *         the system.
   * @throws UnknownConceptException If the relation is not known
   *         to the spatial system. */
  boolean testSpatialRelationBetween(String object1, String object2, String relation)
    throws NotRegisteredException,
    UnknownConceptException;
  
  /**
   * Referents are a Vector of object IDs, and the offset widens the relation by that amount.
   */
  Vector findObjectsInRelation(Vector referents, String relation, float offset) 
    throws NotRegisteredException,
    UnknownConceptException;

  
  /**
   * Returns the value of an orientation relation between two objects.
   */
  double getValueOfOrientationRelation(String object1, String object2, String relation) 
    throws NotRegisteredException,
    UnknownConceptException,
    UnsatisfiedOrientationRelation;
  
    
  /**
   * Only unknown IDs are declared as a failure, since no relation name is involved here.
   */
  double getDistanceBetween(String object1, String object2)
  throws NotRegisteredException;
  
  
  /**
   * Like findSpatialRelationsBetween, but relations are judged from the viewpoint of
   * referenceObject, and qr names the relation kind.
   */
  Vector findSpatialRelationsReferencedBy(String object1, 
    String referenceObject, String qr) 
    throws NotRegisteredException;
  
  
  /**
   * Unlike the find variant, this also throws UnknownConceptException when qr is not a known
   * relation.
   */
  boolean testSpatialRelationsReferencedBy(String object1, String object2, 
    String referenceObject, String qr) 
    throws NotRegisteredException,
    UnknownConceptException;
  
  
  Vector findObjectsInRelationReferencedBy(Vector referents, 
    String referenceObject, String relation, float distance) 
    throws NotRegisteredException,
    UnknownConceptException;
  
}
