/*
 * Declares a spatial object store keyed by object ID: the lookups and the update declare
 * NotRegisteredException and registration declares AlreadyRegisteredException, so an ID is
 * registered once and is then read or updated.
 */
package kaos.spatial;

import java.util.Set;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

/**
 * The store of spatial objects: their ontological types, locations, orientations and
 * occupied spaces, registered and updated by object ID.
 */
public interface SpatialDatabase
{
  Set getObjectOntologicalTypes(String objectID)
    throws NotRegisteredException;

  Location3D getObjectLocation(String objectID)
    throws NotRegisteredException;

  Orientation3D getObjectOrientation(String objectID)
    throws NotRegisteredException;

  Block3D getOccupiedSpace(String objectID)
    throws NotRegisteredException;

  void registerSpatialObject(String objectID, Set objectOntologyType,
    Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws AlreadyRegisteredException;

  /**
   * Updating takes no types, so the ontological types given at registration are the only ones this
   * interface sets.
   */
  void updateSpatialObject(String objectID,
    Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws NotRegisteredException;
}
