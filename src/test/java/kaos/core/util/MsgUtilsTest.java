/*
 * Checks that MsgUtils content put into a TransportMessage envelope survives Java serialization
 * and comes back out through the matching unwrap call. Each test wraps content, sends the envelope
 * through overTheWire and then unwraps the deserialized copy. The unwrap method for a different
 * content kind returns null instead of throwing.
 */
package kaos.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.agent.TransportMessage;

import kaos.core.service.transport.tcp.TCPLocator;

import org.junit.Test;

/**
 * Wrapping contents into the transport envelope and unwrapping them after the envelope has been
 * serialized, as TCPMessageSender and TCPMessageReceiver do.
 */
public class MsgUtilsTest {

    /**
     * Default-constructed locators serve only as the envelope's two ends; nothing reads them back.
     */
    private static final TCPLocator FROM = new TCPLocator();
    private static final TCPLocator TO = new TCPLocator();

    /**
     * Serializes the envelope to a byte array and reads it back, so the assertions test the copy
     * and not the object that was wrapped.
     */
    private static TransportMessage overTheWire(TransportMessage tm) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeObject(tm);
	out.close();
	return (TransportMessage) new ObjectInputStream(
	    new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void wrapsAndUnwrapsMsg() throws Exception {
	Msg msg = new Msg();
	msg.addSymbol("name", "value");
	TransportMessage tm = overTheWire(MsgUtils.wrapMsg(FROM, TO, msg));
	assertEquals("value", MsgUtils.unwrapMsgContent(tm).getSymbol("name"));
	// Unwrapping Msg content as a String gives null.
	assertNull(MsgUtils.unwrapStringContent(tm));
    }

    @Test
    public void wrapsAndUnwrapsString() throws Exception {
	TransportMessage tm = overTheWire(
	    MsgUtils.wrapObject(FROM, TO, "sender", "recvr", "inform", "Hello"));
	assertEquals("Hello", MsgUtils.unwrapStringContent(tm));
	assertEquals("sender", MsgUtils.getSender(tm));
	// Unwrapping String content as a Msg gives null, and the sender given when wrapping is still
	// readable from the copy.
	assertNull(MsgUtils.unwrapMsgContent(tm));
    }

    @Test
    public void wrapsAndUnwrapsBytes() throws Exception {
	TransportMessage tm = overTheWire(
	    MsgUtils.wrapObject(FROM, TO, "sender", "recvr", "inform", new byte[] {1, 2, 3}));
	// A byte array comes back as an equal array, compared element by element.
	assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) MsgUtils.unwrapObjectContent(tm));
    }
}
