/*
 * Callbacks for a listener told when a model object is added, changed or removed, or the domain
 * list refreshed.
 */
package kaos.kpat.applet;

import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelObject;

public interface DomainListener {

    public void modelObjectAdded(ModelObject newModelObject);

    public void modelObjectChanged(ModelObject changedModelObject);

    public void modelObjectRemoved(ModelObject removedModelObject);

    public void modelRefreshed(ModelDomainList domainList);
}
