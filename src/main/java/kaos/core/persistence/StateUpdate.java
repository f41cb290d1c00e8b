package kaos.core.persistence;

import java.io.Serializable;

/**
 * Marks a change of a service's state reported to its PersistenceManager.
 */
public interface StateUpdate extends Serializable {
}
