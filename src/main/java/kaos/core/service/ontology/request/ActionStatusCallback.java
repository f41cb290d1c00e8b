package kaos.core.service.ontology.request;

import java.util.Calendar;

/**
 * Feedback an entity gives on an action it was asked to perform.
 */
public interface ActionStatusCallback {

    /**
     * Every callback gets the time of the event; the type of the Object argument is left to the
     * entity.
     */
    public void onAccepted(Calendar time, Object acceptInfo);

    public void onRefused(Calendar time, Object reason);

    public void onStarted(Calendar time, Object startedInfo);

    public void onCompleted(Calendar time, Object result);

    public void onAborted(Calendar time, Object reason);
}
