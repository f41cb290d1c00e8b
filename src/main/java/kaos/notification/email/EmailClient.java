package kaos.notification.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the notifications of the NotifyAgent as e-mail over SMTP.
 * The server, its port and the sender come from the system properties
 * kaos.notification.smtp.host (default localhost), kaos.notification.smtp.port
 * (default 25) and kaos.notification.mail.from (default NotifyAgent@localhost).
 */
public class EmailClient
{
	public static final String SMTP_HOST_PROPERTY = "kaos.notification.smtp.host";
	public static final String SMTP_PORT_PROPERTY = "kaos.notification.smtp.port";
	public static final String FROM_PROPERTY = "kaos.notification.mail.from";

	protected Session _session;
	protected InternetAddress _from;

	public EmailClient() throws MessagingException
	{
		Properties props = new Properties();
		// The system properties are read once, here. Changing them later does not affect this
		// client.
		props.put("mail.smtp.host", System.getProperty(SMTP_HOST_PROPERTY, "localhost"));
		props.put("mail.smtp.port", System.getProperty(SMTP_PORT_PROPERTY, "25"));
		// getInstance gives each client its own session with these settings, rather than the
		// shared default session.
		_session = Session.getInstance(props);
		// A malformed sender address makes the constructor throw AddressException, which is a
		// MessagingException.
		_from = new InternetAddress(System.getProperty(FROM_PROPERTY, "NotifyAgent@localhost"));
	}

	/**
	 * Sends one message; a primary focus message goes with the highest priority. A missing
	 * address is an AddressException.
	 */
	public void send(String to, String subject, String body, boolean primaryFocus) throws MessagingException
	{
		if (to == null)
			throw new AddressException("No recipient address");
		MimeMessage msg = new MimeMessage(_session);
		msg.setFrom(_from);
		// Lenient parsing (false) accepts a comma-separated list of several recipients.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
		msg.setSubject(subject);
		msg.setText(body);
		msg.setSentDate(new Date());
		if (primaryFocus)
			msg.setHeader("X-Priority", "1");
		// Blocks while the message is sent through the session's SMTP server; a send failure is
		// thrown as MessagingException.
		Transport.send(msg);
	}
}
