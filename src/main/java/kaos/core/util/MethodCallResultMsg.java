package kaos.core.util;

/**
 * The result of a MethodCallRequestMsg, under the request's sequence id. The result is either the
 * value the method returned or the exception the call raised.
 */
public class MethodCallResultMsg extends Msg {

    public MethodCallResultMsg(String sequenceId, Object result) {
        _sequenceId = sequenceId;
        _result = result;
    }

    public String getSequenceId() {
        return _sequenceId;
    }

    /**
     * @return the value returned, or the exception raised, by the call
     */
    public Object getResult() {
        return _result;
    }

    /**
     * @return the exception the call raised, or null if it returned normally
     */
    public Exception getException() {
        // A returned Exception also counts as raised; a thrown Error or other non-Exception
        // Throwable gives null here although it is the result.
        if (_result instanceof Exception)
            return (Exception) _result;
        return null;
    }

    public String toString() {
        return "MethodCallResultMsg: sequenceId = " + _sequenceId + " result = " + _result;
    }

    private String _sequenceId;
    private Object _result;
}
