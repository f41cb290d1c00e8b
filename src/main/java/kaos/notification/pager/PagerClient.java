package kaos.notification.pager;

import javax.mail.MessagingException;

import kaos.notification.email.EmailClient;

/**
 * Sends the notifications of the NotifyAgent to text pagers. A pager is reached by mail at the
 * pager address the ontology gives (hasTextPagerAddress), through the same SMTP settings as the
 * EmailClient; the NotifyAgent hands it the abbreviated subject and body.
 */
public class PagerClient extends EmailClient
{
	public PagerClient() throws MessagingException
	{
		// Has no settings of its own: it uses the same system properties, session setup and sender
		// as EmailClient.
		super();
	}
}
