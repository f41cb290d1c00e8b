package kaos.core.csi.request;

/**
 * Thrown when a requested action could not be executed (not found, refused,
 * or failed during execution). Sent back to the requestor as the result of the request.
 */
public class ActionFailureException extends Exception
{
    /**
     * Fixed, because instances are serialized back to requestors as request results.
     */
    private static final long serialVersionUID = 1L;

    public ActionFailureException(String msg)
    {
        super(msg);
    }
}
