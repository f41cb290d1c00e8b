package kaos.core.csi.policy.enforcement;

/**
 * This exception is thrown when a KAoS service tries to instantiate a new instance of an enforcer
 * (using the first (no argument) constuctor), and the constructor throws an exception.
 *
 */
public class EnforcerInstantiationException extends Exception
{
    /**
     * The explicit serialVersionUID stops recompiling from breaking deserialization of stored or
     * transmitted instances.
     */
    private static final long serialVersionUID = 1114820382139539073L;


    /**
     * Creates a new instance of EnforcerInstantiationException with no detail message
     */
    public EnforcerInstantiationException()
    {
        // empty
    }


    /**
     * Creates a new instance of EnforcerInstantiationException with the given detail message
     */
    public EnforcerInstantiationException(String s)
    {

        super(s);
    }


}
