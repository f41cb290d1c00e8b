package kaos.core.service.util;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * Sends messages back to a fixed receiver. The receiver is given at creation; the sending side
 * (message transport service, sender locator and name) is set with setTransportInfo where the
 * callback is used, since the callback travels between virtual machines. Two callbacks are equal
 * when they send to the same receiver.
 */
public class CallbackTransportImpl implements CallbackTransportInfo, Serializable {

    public CallbackTransportImpl(Locator receiverLocator, String receiverName) {
        _receiverLocator = receiverLocator;
        _receiverName = receiverName;
    }

    public void setTransportInfo(MessageTransportService mts, Locator senderLocator, String senderName) {
        _mts = mts;
        _senderLocator = senderLocator;
        _senderName = senderName;
    }

    public Locator getReceiverLocator() {
        return _receiverLocator;
    }

    public String getReceiverName() {
        return _receiverName;
    }

    /**
     * Sends the message to the receiver.
     *
     * @exception TransportFailure if no transport info was set, or the transport fails
     */
    public void sendMsg(Msg msg) throws TransportFailure, NotLocatableException {
        // _mts is transient, so a callback that arrives from another virtual machine can send only
        // after setTransportInfo is called there.
        if (_mts == null)
            throw new TransportFailure("No transport info set to send to " + _receiverName);
        // The sender locator and name are also transient. A null result from wrapObject is
        // reported as a missing locator.
        TransportMessage tm = MsgUtils.wrapObject(_senderLocator, _receiverLocator, _senderName,
                                                  _receiverName, "request", msg);
        if (tm == null)
            throw new NotLocatableException("Missing sender or receiver locator for " + _receiverName);
        _mts.sendMessage(tm);
    }

    /**
     * Only the receiver fields are compared, so a deserialized copy equals the original even
     * though its sending side differs.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof CallbackTransportImpl))
            return false;
        CallbackTransportImpl other = (CallbackTransportImpl) obj;
        return equal(_receiverLocator, other._receiverLocator) && equal(_receiverName, other._receiverName);
    }

    public int hashCode() {
        // The two hashes are added, with a null field counting as 0. Since equals compares exactly
        // these two fields, equal callbacks give equal sums.
        return (_receiverLocator == null ? 0 : _receiverLocator.hashCode())
            + (_receiverName == null ? 0 : _receiverName.hashCode());
    }

    public String toString() {
        return "receiver " + _receiverName + " at " + _receiverLocator;
    }

    private static boolean equal(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /**
     * Only these two fields are serialized; the three transient fields are null after
     * deserialization.
     */
    private Locator _receiverLocator;
    private String _receiverName;
    private transient MessageTransportService _mts;
    private transient Locator _senderLocator;
    private transient String _senderName;
}
