package kaos.spatial;

import java.io.Serializable;
import java.util.Set;

/**
 * Value holder for one object in space: an ID, its ontology types, a location, an orientation and
 * the block it occupies. No field is checked, so any of them may be null.
 */
public class SpatialObject implements Serializable
{ 
  /**
   * Fixed so serialized instances keep loading as long as the field layout stays compatible.
   */
  static final private long serialVersionUID = -5300539555329730358L;
  
  private String  myId;
  /**
   * Raw Set, so element types are not enforced. The set passed in is kept and returned as is, and
   * outside changes to it show here.
   */
  private Set     myOntologyTypes;
  private Location3D  myLocation;
  private Orientation3D myOrientation;
  private Block3D     myOccupiedSpace;
  
  public SpatialObject(String id, Set types, Location3D location, 
    Orientation3D orientation, Block3D space) {
    // The ID has no setter, so it stays as given at construction.
    myId = id;
    myOntologyTypes = types;
    myLocation = location;
    myOrientation = orientation;
    myOccupiedSpace = space;
  }
  /** Returns the myLocation. 
   * @return Location3D */
  public Location3D getMyLocation() {
    return myLocation;
  }

  /** Sets the myLocation. 
   * @param myLocation The myLocation to set */
  public void setMyLocation(Location3D myLocation) {
    this.myLocation = myLocation;
  }

  /** Returns the myOccupiedSpace. 
   * @return Block3D */
  public Block3D getMyOccupiedSpace() {
    return myOccupiedSpace;
  }

  /** Sets the myOccupiedSpace. 
   * @param myOccupiedSpace The myOccupiedSpace to set */
  public void setMyOccupiedSpace(Block3D myOccupiedSpace) {
    this.myOccupiedSpace = myOccupiedSpace;
  }

  /** Returns the myOntologyTypes. 
   * @return Set */
  public Set getMyOntologyTypes() {
    return myOntologyTypes;
  }

  /** Sets the myOntologyTypes. 
   * @param myOntologyTypes The myOntologyTypes to set */
  public void setMyOntologyTypes(Set myOntologyTypes) {
    this.myOntologyTypes = myOntologyTypes;
  }
  /** Returns the myOrientation. 
   * @return Orientation3D */
  public Orientation3D getMyOrientation() {
    return myOrientation;
  }

  /** Sets the myOrientation. 
   * @param myOrientation The myOrientation to set */
  public void setMyOrientation(Orientation3D myOrientation) {
    this.myOrientation = myOrientation;
  }

  /** Returns the myId. 
   * @return String */
  public String getMyId() {
    return myId;
  }

}
