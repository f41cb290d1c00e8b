/*
 * Pairs a status string with the sequence id of an outstanding method call request, so the caller
 * can tell which of its calls the update concerns.
 */
package kaos.core.util;

/**
 * Progress of a pending MethodCallRequestMsg, sent before its result.
 */
public class MethodCallStatusMsg extends Msg {

    public MethodCallStatusMsg(String sequenceId, String status) {
        _sequenceId = sequenceId;
        _status = status;
    }

    /**
     * Holds the id the request's getSequenceId returned, the same key a MethodCallResultMsg
     * carries.
     */
    public String getSequenceId() {
        return _sequenceId;
    }

    public String toString() {
        return "MethodCallStatusMsg: sequenceId = " + _sequenceId + " status = " + _status;
    }

    private String _sequenceId;
    private String _status;
}
