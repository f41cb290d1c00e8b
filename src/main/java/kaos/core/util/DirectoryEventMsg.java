package kaos.core.util;

import kaos.core.service.directory.DirectoryEvent;

/**
 * Carries a DirectoryEvent to a remote listener of the directory service.
 */
public class DirectoryEventMsg extends Msg {

    public DirectoryEventMsg(DirectoryEvent event) {
        _event = event;
    }

    public DirectoryEvent getDirectoryEvent() {
        return _event;
    }

    /**
     * A null event prints as "null".
     */
    public String toString() {
        return "DirectoryEventMsg: " + _event;
    }

    private DirectoryEvent _event;
}
