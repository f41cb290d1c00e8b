package kaos.core.csi.policy.enforcement;

/**
 * May be thrown if unable to obtain a ServiceContext or properly initialize an Enforcer Implementation.
 */
public class EnforcerInitializationException extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the class's
     * fields stay unchanged.
     */
    private static final long serialVersionUID = 8741244647844089142L;


    /**
     * Creates a new instance of EnforcerInitializationException with
     * no detail message
     */
    public EnforcerInitializationException()
    {
        // empty
    }


    /**
     * Creates a new instance of EnforcerInitializationException with
     * the given detail message
     */
    public EnforcerInitializationException(String s)
    {

        super(s);
    }


}
