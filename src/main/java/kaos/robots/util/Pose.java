package kaos.robots.util;

import java.io.Serializable;

/**
 * The pose of a robot: its position (x, y, z) and its orientation (roll, pitch, yaw).
 * Sent back as the result of a GetPose request and as a Movement observation.
 */
public class Pose implements Serializable
{
    /**
     * Keep at 1L while the fields stay compatible, or serialized poses fail to read.
     */
    private static final long serialVersionUID = 1L;

    private double _x;
    private double _y;
    private double _z;
    private double _roll;
    private double _pitch;
    private double _yaw;

    public Pose(double x, double y, double z, double roll, double pitch, double yaw)
    {
        // All six values are set only here, so a Pose never changes once built.
        _x = x;
        _y = y;
        _z = z;
        _roll = roll;
        _pitch = pitch;
        _yaw = yaw;
    }

    public double getX()
    {
        return _x;
    }

    public double getY()
    {
        return _y;
    }

    public double getZ()
    {
        return _z;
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

    public String toString()
    {
        // Labels each value by name, unlike Coordinate's positional form.
        return "Pose(x: " + _x + ", y: " + _y + ", z: " + _z + ", roll: " + _roll + ", pitch: " + _pitch + ", yaw: " + _yaw + ")";
    }
}
