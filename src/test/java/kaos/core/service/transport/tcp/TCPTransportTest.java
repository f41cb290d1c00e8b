/*
 * Exercises the TCP transport on localhost at three levels. TCPCommClient sends raw byte arrays to
 * TCPCommServer, TCPMessageSender sends transport messages to a bound TCPMessageReceiver, and
 * TCPMessageTransportService delivers messages to a listener. Messages are built and read with
 * MsgUtils, and each receiving side gets its port from freePort. Every wait has a timeout, so a
 * lost message fails the test instead of hanging it.
 */
package kaos.core.service.transport.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageReceiver;
import javax.naming.CompositeName;

import kaos.core.util.MsgUtils;

import org.junit.Test;

import ri.JasBeanImpl;

/**
 * The TCP transport's jobs on localhost: a message sent on one side arrives on the other.
 */
public class TCPTransportTest {

    /**
     * Binding port 0 lets the OS pick an unused port. The socket is then closed so the code under
     * test can bind that port.
     */
    private static int freePort() throws Exception {
	ServerSocket s = new ServerSocket(0);
	int port = s.getLocalPort();
	s.close();
	return port;
    }

    /**
     * The port is given as a String and the host is always localhost.
     */
    private static TCPLocator locator(String name, String port) {
	TCPLocator loc = new TCPLocator();
	loc.setName(name);
	loc.setHost("localhost");
	loc.setPort(port);
	return loc;
    }

    @Test
    public void commClientSendsToCommServer() throws Exception {
	final BlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();
	TCPCommServer cs = new TCPCommServer(new TCPMessageReceiver() {
		public void acceptMessage(byte[] msg) {
		    got.add(msg);
		}
	    });
	// The server listens on a free port, and cs.getPort() gives the client that port.
	cs.init(freePort());
	TCPCommClient cc = new TCPCommClient();
	try {
	    cc.init("localhost", cs.getPort());
	    cc.SendObject(new byte[] {1, 2, 3});
	    // poll returns null if nothing arrives within 5 s, and a null fails assertArrayEquals.
	    assertArrayEquals(new byte[] {1, 2, 3}, got.poll(5, TimeUnit.SECONDS));
	} finally {
	    cc.close();
	    cs.close();
	}
    }

    @Test
    public void messageSenderSendsToMessageReceiver() throws Exception {
	String port = Integer.toString(freePort());
	TCPMessageReceiver mr = new TCPMessageReceiver();
	mr.bindToLocalLocator(locator("recvr", port));

	// Only the receiver locator names the port mr is bound to. Nothing in this test listens on the
	// sender locator's port "1".
	TransportMessage tm = MsgUtils.wrapObject(locator("sender", "1"), locator("recvr", port),
						  "sender", "recvr", "inform", "Hello");
	new TCPMessageSender().sendMessage(tm);

	// unwrapStringContent yields null when no message arrived or the message holds no String, so
	// either case fails the equality.
	assertEquals("Hello", MsgUtils.unwrapStringContent(mr.getMessage(5000)));
    }

    /** A message holding a class that KAoS messages are not made of is dropped; the next one arrives. */
    @Test
    public void messageReceiverDropsAMessageOfAnotherClass() throws Exception {
	String port = Integer.toString(freePort());
	TCPMessageReceiver mr = new TCPMessageReceiver();
	mr.bindToLocalLocator(locator("recvr", port));

	TCPMessageSender sender = new TCPMessageSender();
	sender.sendMessage(MsgUtils.wrapObject(locator("sender", "1"), locator("recvr", port),
					       "sender", "recvr", "inform", new CompositeName("a/b")));
	sender.sendMessage(MsgUtils.wrapObject(locator("sender", "1"), locator("recvr", port),
					       "sender", "recvr", "inform", "Hello"));
	// The first message read is the second one sent, so the refused message was dropped and
	// reception went on after it.
	assertEquals("Hello", MsgUtils.unwrapStringContent(mr.getMessage(5000)));
    }

    /** Messages sent one after the other reach the listener in that order (feedback relies on it). */
    @Test
    public void transportServiceDeliversToListenerInOrder() throws Exception {
	TCPMessageTransportService mts = new TCPMessageTransportService();
	JasBeanImpl env = new JasBeanImpl();
	// The service supplies the local locator; only its port is replaced with a free one before
	// binding.
	TCPLocator local = (TCPLocator) mts.newLocalLocator(env);
	local.setPort(Integer.toString(freePort()));
	MessageReceiver mr = mts.newMessageReceiver(env);
	final BlockingQueue<TransportMessage> got = new LinkedBlockingQueue<TransportMessage>();
	// The listener only queues each message, so the queue keeps the order of delivery.
	mr.addMessageListener(got::add);
	mr.bindToLocalLocator(local);

	TCPLocator to = locator("recvr", local.getPort());
	// Each of the 50 messages is numbered, so every position in the queue can be checked against
	// the index it was sent with.
	for (int i = 0; i < 50; i++)
	    mts.sendMessage(MsgUtils.wrapObject(locator("sender", "1"), to,
						"sender", "recvr", "inform", "Goodbye " + i), to);

	for (int i = 0; i < 50; i++)
	    assertEquals("Goodbye " + i, MsgUtils.unwrapStringContent(got.poll(5, TimeUnit.SECONDS)));
    }

    /** A message sent to a locator goes there, whatever receiver it names. */
    @Test
    public void transportServiceSendsToTheGivenLocator() throws Exception {
	TCPMessageReceiver mr = new TCPMessageReceiver();
	TCPLocator to = locator("recvr", Integer.toString(freePort()));
	mr.bindToLocalLocator(to);
	// The message's own receiver locator names a second free port where nothing is bound. If mr
	// receives it, the locator passed to sendMessage was used.
	new TCPMessageTransportService().sendMessage(MsgUtils.wrapObject(locator("sender", "1"),
	    locator("other", Integer.toString(freePort())), "sender", "other", "inform", "Hello"), to);
	assertEquals("Hello", MsgUtils.unwrapStringContent(mr.getMessage(5000)));
    }

    /** The sender caches its connections by locator. */
    @Test
    public void locatorsAreEqualByHostAndPort() {
	// a and b have the same name, host and port. Equal locators must also hash alike for a cache
	// keyed by locator.
	TCPLocator a = locator("recvr", "7001");
	TCPLocator b = locator("recvr", "7001");
	assertEquals(a, b);
	assertEquals(a.hashCode(), b.hashCode());
	// Only the port differs from a.
	assertFalse(a.equals(locator("recvr", "7002")));
    }
}
