package kaos.core.persistence;

/**
 * Keeps the state of a service so that it can be saved and restored.
 */
public interface PersistenceManager {

    /**
     * The state to be saved. StateObject is Serializable so it can be written out.
     */
    public StateObject getState();

    public void setState(StateObject state);

    /**
     * Saves the current state.
     */
    public void saveState();

    /**
     * Takes a change of the service's state into the kept state.
     */
    public void stateChanged(StateUpdate update);
}
