package kaos.core.csi.observe;

/**
 * 
 * NotificationException
 * 
 * Thrown when an observer cannot be notified of an update.
 *
 */

public class NotificationException extends Exception
{
	/**
	 * Carries only a message; callers fold the text of any cause into it.
	 */
	public NotificationException( String msg )
	{
		super( msg );
	}
}
