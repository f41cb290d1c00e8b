/*
 * Exception that carries the obligations found violated, stored in a list created on the first add
 * or replaced by a non-null set; the getter returns null until either happens.
 */
package kaos.core.csi.policy;

import java.util.ArrayList;
import java.util.List;

import kaos.core.csi.ActionInstanceDescription;

/**
 *
 * ObligationViolationException
 *
 */

public class ObligationViolationException extends Exception
{
    private static final long serialVersionUID = -4880938040515915768L;
    /**
     * Holds the caller's own list after a set, so later adds also modify that list.
     */
    private List _violatedObligations;

    public ObligationViolationException() {
        super();
    }

    public ObligationViolationException(String msg) {
        super(msg);
    }
    
    /**
     * @param violatedObligation Flattened, ActionInstanceDescription
     */
    public void addUnfulfilledObligation(ActionInstanceDescription violatedObligation) {
        if(_violatedObligations==null)
            _violatedObligations = new ArrayList();
        _violatedObligations.add(violatedObligation);
    }
    
    public List getViolatedObligations() {
        return _violatedObligations;
    }
    
    public void setViolatedObligations(List violatedObligations) {
        // A null argument is ignored and the current list is kept.
        if(violatedObligations==null)
            return;
        _violatedObligations = violatedObligations;
    }
}
