package kaos.core.service.util;

/**
 * Where a callback sends its messages: the locator and name of the receiver.
 */
public interface CallbackTransportInfo {

    /**
     * CallbackTransportImpl sets both values only at construction, so they do not change while the
     * callback exists.
     */
    public javax.agent.Locator getReceiverLocator();

    public String getReceiverName();
}
