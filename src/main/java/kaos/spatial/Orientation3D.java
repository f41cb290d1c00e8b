package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationResult;

/**
 * The orientation (roll, pitch, yaw, in radians) of a spatial object, identified by its own ID.
 * <p>
 * The modification type tells how a modification applies it: <code>ModificationResult.REPLACE</code>
 * (the default) replaces the stored orientation, <code>ModificationResult.DELETE</code> removes it.
 */
public class Orientation3D implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _myId;
    private double _roll;
    private double _pitch;
    private double _yaw;
    /**
     * The modification type is the only field that can change after construction.
     */
    private String _modificationType = ModificationResult.REPLACE;

    public Orientation3D(String myId, double roll, double pitch, double yaw)
    {
        _myId = myId;
        // Angles are kept as given, with no normalisation into any range.
        _roll = roll;
        _pitch = pitch;
        _yaw = yaw;
    }

    public String getMyId()
    {
        return _myId;
    }

    public double getRoll()
    {
        return _roll;
    }

    public double getPitch()
    {
        return _pitch;
    }

    public double getYaw()
    {
        return _yaw;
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
        return "Orientation3D " + _myId + ": (roll " + _roll + ", pitch " + _pitch + ", yaw " + _yaw + ")";
    }
}
