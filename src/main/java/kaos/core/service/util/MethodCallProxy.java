package kaos.core.service.util;

import java.util.Hashtable;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.MethodCallStatusMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

/**
 * Client side of a remote method call: a request names a public method of the remote service
 * and carries its arguments (MethodCallRequestMsg); the caller blocks until the result with the
 * same sequence id (MethodCallResultMsg) comes back.
 * <p>
 * The requests travel either over a message transport service, after
 * <code>initialize(mts, local, remote, name)</code>, or through a MsgSender, after
 * <code>init(sender)</code>. In both cases the replies reach <code>receiveMessage(Msg)</code>.
 */
public class MethodCallProxy {

    /**
     * While a caller blocks, _results maps its sequence id to WAITING, and later to the result
     * that arrived. Every access is synchronized on the table.
     */
    public MethodCallProxy() {
        _results = new Hashtable();
    }

    /**
     * Sends the requests through the given sender, which hands the replies to
     * <code>receiveMessage(Msg)</code>.
     */
    public void init(MsgSender sender) {
        // Once a sender is set, send uses it before the transport, even if initialize was also
        // called.
        _msgSender = sender;
    }

    /**
     * Sends the requests over the message transport service to the remote locator, and receives
     * the replies at the local locator.
     *
     * @param local the local locator to bind to; if null, a new local locator is made
     * @param remote the locator of the remote service
     * @param name the name of the remote service
     */
    public void initialize(MessageTransportService mts, Locator local, Locator remote, String name)
        throws NotLocatableException, TransportFailure {
        printDebugString(".initialize: remote service " + name + " at " + remote, 4);
        _mts = mts;
        _remoteLocator = remote;
        _remoteName = name;
        // The fallback locator is named after the runtime class, so a subclass gets its own class
        // name.
        if (local == null) {
            JasBean env = new JasBeanImpl();
            env.set(KAoSConstants.NAME, getClass().getName());
            local = mts.newLocalLocator(env);
        }
        MessageReceiver receiver = mts.newMessageReceiver();
        receiver.addMessageListener(new MessageListener() {
            public void receiveMessage(TransportMessage tm) {
                Msg msg = MsgUtils.unwrapMsgContent(tm);
                if (msg == null) {
                    printDebugString(".receiveMessage: no Msg content in " + tm, 3);
                    return;
                }
                MethodCallProxy.this.receiveMessage(msg);
            }
        });
        receiver.bindToLocalLocator(local);
        // Set only after binding succeeds; if binding throws, the field keeps its earlier value.
        _localLocator = local;
        printDebugString(".initialize: receiving replies at " + _localLocator, 4);
    }

    /**
     * Takes a reply. A result is handed to the caller waiting for its sequence id; a status is
     * only logged.
     */
    public void receiveMessage(Msg msg) {
        if (msg instanceof MethodCallResultMsg) {
            MethodCallResultMsg result = (MethodCallResultMsg) msg;
            synchronized (_results) {
                // Only ids that getResult has registered are filled. A reply for a caller that was
                // interrupted or whose send failed has no entry and is dropped.
                if (_results.containsKey(result.getSequenceId())) {
                    _results.put(result.getSequenceId(), result);
                    // notifyAll is used because callers waiting for different ids share this
                    // table; each one rechecks its own entry.
                    _results.notifyAll();
                    return;
                }
            }
            printDebugString(".receiveMessage: no caller waits for " + result, 3);
        } else if (msg instanceof MethodCallStatusMsg) {
            printDebugString(".receiveMessage: " + msg, 4);
        } else {
            printDebugString(".receiveMessage: unable to handle " + msg, 3);
        }
    }

    protected MethodCallResultMsg getResult(MethodCallRequestMsg request) {
        return getResult(request, request.getMethodName());
    }

    /**
     * Sends the request and blocks until its result arrives. If the request cannot be sent, the
     * result holds the exception that stopped it.
     *
     * @param operation name of the operation, for the log
     */
    protected MethodCallResultMsg getResult(MethodCallRequestMsg request, String operation) {
        // Sequence ids must be unique among concurrent calls. A duplicate shares one entry, so the
        // second caller can get the other's result or null.
        String sequenceId = request.getSequenceId();
        synchronized (_results) {
            // The entry is registered before sending, so a reply that arrives before this thread
            // starts waiting is still stored and not dropped.
            _results.put(sequenceId, WAITING);
        }
        try {
            send(request);
        } catch (Exception xcp) {
            _logger.logMessage(".getResult: unable to send " + operation + " request", xcp, 2);
            // The entry is removed so that a reply which still arrives is logged and dropped.
            synchronized (_results) {
                _results.remove(sequenceId);
            }
            // A failure comes back as a result holding the exception, never as a thrown exception.
            return new MethodCallResultMsg(sequenceId, xcp);
        }
        printDebugString(".getResult: sent " + operation + " request, waiting for its result", 5);
        synchronized (_results) {
            try {
                // The loop covers spurious wake-ups and wake-ups meant for other ids.
                while (_results.get(sequenceId) == WAITING)
                    _results.wait();
            } catch (InterruptedException xcp) {
                // On interrupt the entry is removed so that a later reply is dropped; the caller
                // gets the InterruptedException inside the result.
                _results.remove(sequenceId);
                return new MethodCallResultMsg(sequenceId, xcp);
            }
            // Removing the entry keeps the table limited to calls that are still waiting.
            return (MethodCallResultMsg) _results.remove(sequenceId);
        }
    }

    private void send(MethodCallRequestMsg request) throws Exception {
        if (_msgSender != null) {
            _msgSender.sendMessage(request);
            return;
        }
        // Neither init nor initialize has been called.
        if (_mts == null)
            throw new TransportFailure("MethodCallProxy not initialized");
        TransportMessage tm = MsgUtils.wrapObject(_localLocator, _remoteLocator, getClass().getName(),
                                                  _remoteName, "request", request);
        if (tm == null)
            throw new NotLocatableException("No locator for " + _remoteName);
        _mts.sendMessage(tm);
    }

    protected void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage(msg, loggerDisplayLevel);
    }

    protected Logger _logger = Logger.getLogger(this);

    /**
     * Compared by identity; it is a private marker that no result message can be.
     */
    private static final Object WAITING = new Object();

    private Hashtable _results;
    private MsgSender _msgSender;
    private MessageTransportService _mts;
    private Locator _localLocator;
    private Locator _remoteLocator;
    private String _remoteName;
}
