package kaos.core.service.ontology.request;

import java.io.Serializable;

/**
 * An ActionStatusCallback that travels with a request to the entity performing the action and
 * sends the feedback back to the requestor.
 */
public interface RemoteActionStatusCallback extends ActionStatusCallback, Serializable {
}
