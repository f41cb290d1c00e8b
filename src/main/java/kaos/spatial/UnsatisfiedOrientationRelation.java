/*
 * Checked exception thrown when an orientation relation fails, carrying the computed rotation, or
 * 0 when none was computed.
 */
package kaos.spatial;

public class UnsatisfiedOrientationRelation extends Exception
{

    public double neededRotation;

    public UnsatisfiedOrientationRelation(double _neededRotation)
    {
        super();
        this.neededRotation = _neededRotation;
    }

    public UnsatisfiedOrientationRelation(String s, double _neededRotation)
    {
        super(s + "; the needed rotation is: " + _neededRotation);

        this.neededRotation = _neededRotation;
    }

}
