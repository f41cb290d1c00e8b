package kaos.core.csi.query;

/**
 * Exception to indicate that no corresponding actor was registered.
 *
 *
 */
public class NoSuchActorException extends Exception
{

    /**
     * Constructor.
     */
    public NoSuchActorException()
    {
    }


    /**
     * Constructor.
     */
    public NoSuchActorException(String s)
    {
        // The detail message describes the actor description that nothing fulfilled.
        super(s);
    }


}
