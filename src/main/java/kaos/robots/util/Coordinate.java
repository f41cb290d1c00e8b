package kaos.robots.util;

import java.io.Serializable;

/**
 * A point in space (x, y, z), e.g. the target of a MoveTo request.
 */
public class Coordinate implements Serializable
{
    /**
     * Keep at 1L while the fields stay compatible, or serialized coordinates fail to read.
     */
    private static final long serialVersionUID = 1L;

    private double _x;
    private double _y;
    private double _z;

    public Coordinate(double x, double y, double z)
    {
        // There are no setters, so a Coordinate never changes after construction.
        _x = x;
        _y = y;
        _z = z;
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

    public String toString()
    {
        return "Coordinate(" + _x + ", " + _y + ", " + _z + ")";
    }
}
