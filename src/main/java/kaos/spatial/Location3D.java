package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationResult;

/**
 * The location (x, y, z) of a spatial object, identified by its own ID.
 * <p>
 * The modification type tells how a modification applies it: <code>ModificationResult.REPLACE</code>
 * (the default) replaces the stored location, <code>ModificationResult.DELETE</code> removes it.
 */
public class Location3D implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _myId;
    private double _x;
    private double _y;
    private double _z;
    /**
     * The modification type is the only field that can change after construction.
     */
    private String _modificationType = ModificationResult.REPLACE;

    public Location3D(String myId, double x, double y, double z)
    {
        // z may be 0 for points handled only in the plane, as PointInAreaClassifier does.
        _myId = myId;
        _x = x;
        _y = y;
        _z = z;
    }

    public String getMyId()
    {
        return _myId;
    }

    public double getXCoordiante()
    {
        return _x;
    }

    public double getYCoordinate()
    {
        return _y;
    }

    public double getZCoordiante()
    {
        return _z;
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
        return "Location3D " + _myId + ": (" + _x + ", " + _y + ", " + _z + ")";
    }
}
