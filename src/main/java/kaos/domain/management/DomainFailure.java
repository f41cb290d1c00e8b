package kaos.domain.management;

/**
 * Should be thrown by the <b>DomainManager </b> if it can not perform the appropriate service
 */

public class DomainFailure extends Exception
{

	/**
	 * Constructs a new instance of this failure.
	 */
	public DomainFailure()
	{
		// No message is given, so getMessage returns null for this form.
		super();
	}

	/**
	 * Constructs a new instance of this failure.
	 * @param message A message to be displayed with this exception
	 */
	public DomainFailure(String message)
	{
		super(message);
	}

}
