package kaos.core.util;

import java.util.Vector;

/**
 * A request to call the method of the given name, with the given arguments, on the receiving
 * entity. Each request has a sequence id, unique across virtual machines, which the result
 * message carries back.
 */
public class MethodCallRequestMsg extends Msg {

    /** Symbol a request carries when the caller wants no result message. */
    private static final String NO_REPLY = "NoReply";

    public MethodCallRequestMsg() {
        // Every request, also one built empty, gets a fresh sequence id, which the result message
        // carries back.
        _sequenceId = nextSequenceId();
    }

    /**
     * @param args the arguments, or null for a method without parameters
     */
    public MethodCallRequestMsg(String methodName, Vector args) {
        this();
        setMethodNameArgs(methodName, args);
    }

    public void setMethodNameArgs(String methodName, Vector args) {
        _methodName = methodName;
        // The vector is kept, not copied, so later changes to it change the request.
        _args = args;
    }

    public String getMethodName() {
        return _methodName;
    }

    public Vector getArgs() {
        return _args;
    }

    public String getSequenceId() {
        return _sequenceId;
    }

    /**
     * A request without reply carries the symbol "NoReply"; the receiver then sends no result.
     */
    public void setIsReplyRequested(boolean replyRequested) {
        // The value must not be null: Hashtable rejects null, and getSymbol treats a null lookup
        // as a missing symbol.
        if (replyRequested)
            _symbols.remove(NO_REPLY);
        else
            addSymbol(NO_REPLY, NO_REPLY);
    }

    public String toString() {
        return "MethodCallRequestMsg: " + _methodName + _args + " sequenceId = " + _sequenceId
            + " symbols = " + _symbols;
    }

    private static synchronized String nextSequenceId() {
        // The virtual machine id after "@" keeps ids created in different virtual machines apart.
        return UniqueIdentifier.GenerateUID() + "@" + VMIDGenerator.getInstance().vmID();
    }

    private String _methodName;
    private Vector _args;
    private String _sequenceId;
}
