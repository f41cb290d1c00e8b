package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationResult;

/**
 * The space a spatial object occupies: the box between two opposite corners, identified by
 * its own ID.
 * <p>
 * The modification type tells how a modification applies it: <code>ModificationResult.REPLACE</code>
 * (the default) replaces the stored block, <code>ModificationResult.DELETE</code> removes it.
 */
public class Block3D implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _myId;
    private Location3D _pivotalCorner;
    private Location3D _oppositeCorner;
    /**
     * The modification type is the only field that can change after construction.
     */
    private String _modificationType = ModificationResult.REPLACE;

    public Block3D(String myId, Location3D pivotalCorner, Location3D oppositeCorner)
    {
        // The block ID is independent of the IDs of its corner locations. Nothing orders the
        // corners; any two opposite corners define the box.
        _myId = myId;
        _pivotalCorner = pivotalCorner;
        // The corners are stored as given, not copied.
        _oppositeCorner = oppositeCorner;
    }

    public String getMyId()
    {
        return _myId;
    }

    public Location3D getPivotalCornerLocation()
    {
        return _pivotalCorner;
    }

    public Location3D getOppositeCornerLocation()
    {
        return _oppositeCorner;
    }

    public String getModificationType()
    {
        return _modificationType;
    }

    /**
     * @param modificationType - one of the <code>ModificationResult</code> types
     */
    public void setModificationType(String modificationType)
    {
        _modificationType = modificationType;
    }

    public String toString()
    {
        return "Block3D " + _myId + ": [" + _pivotalCorner + " - " + _oppositeCorner + "]";
    }
}
