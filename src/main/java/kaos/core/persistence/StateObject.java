package kaos.core.persistence;

import java.io.Serializable;

/**
 * Marks the state of a service kept by a PersistenceManager.
 */
public interface StateObject extends Serializable {
}
