/*
 * Describes an action that broke an obligation as an action instance description, with the reason
 * held as an extra ontology property. createViolatedObligationDesc copies a plain action
 * description's name, actor, one type and its properties into a new one. The reason accessors
 * write and read the obligation-violation property by the same property name.
 */
package kaos.core.csi.policy;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;

public class ViolatedObligationDescriptionImpl extends ActionInstanceDescriptionImpl implements ViolatedObligationDescription {

    private static final long serialVersionUID = 1550096279899205758L;

    /**
     * Creates a violated obligation description from the description of the action.
     */
    public static ViolatedObligationDescription createViolatedObligationDesc(ActionInstanceDescription fromAID) {
        Set types = fromAID.getTypes();
        String actionClassName = null;
        if (types != null) {
            Iterator typesIt = types.iterator();
            // Only one type is used; when there are several, the one returned first depends on the
            // set's iteration order, and with none the class name stays null.
            if (typesIt.hasNext()) {
                actionClassName = (String) typesIt.next();
            }
        }
        
        ViolatedObligationDescription desc = null;
        try {
            desc = new ViolatedObligationDescriptionImpl(fromAID.getName(), actionClassName,
                fromAID.getActor());
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null if construction throws, so callers must check before use.
            return null;
        }
        
        Set fromAIDprops = fromAID.getProperties();
        if (fromAIDprops != null && fromAIDprops.size() > 0) {
            Iterator propsIt = fromAIDprops.iterator();
            while (propsIt.hasNext()) {
                OntPropertyDescription propDesc = (OntPropertyDescription) propsIt.next();
                // Each source property is added one by one to the new description.
                desc.addProperty(propDesc);
            }
        }
        
        return desc;
    }
    public ViolatedObligationDescriptionImpl(
        String actionId,
        String actionClassName,
        String actor)
        throws URISyntaxException {
        super(actionId, actionClassName, actor);
    }

    public ViolatedObligationDescriptionImpl(
        String actionId,
        String actionClassName,
        String actor,
        HashMap properties)
        throws URISyntaxException {
        super(actionId, actionClassName, actor, properties);
    }

    public ViolatedObligationDescriptionImpl(String owlString) throws URISyntaxException {
        super(null);
   }

    /**
     * Gets the reason for violation.
     */
    public String getReasonForViolation() {
        // Returns the first value the property's value set yields, or null when the property or
        // its values are absent.
        OntPropertyDescription reasonDesc =
            getProperty(OntPropertyDescriptionImpl.OBLIGATION_VIOLATION_PROPERTY_NAME);
        if (reasonDesc != null) {
            Set values = reasonDesc.getValues();
            if (values != null) {
                Iterator valuesIt = values.iterator();
                if (valuesIt.hasNext()) {
                    return (String) valuesIt.next();
                }
            }
        }
        return null;
    }
    
    /**
     * Sets the reason for violation.
     */
    public void setReasonForViolation(String reason) {
        // Stored through the factory-built obligation-violation property, which
        // getReasonForViolation looks up by the same name.
        OntPropertyDescription violatedObligationProp =
            OntPropertyDescriptionImpl.createObligationViolationProperty(reason);
        addProperty(violatedObligationProp);
    }
}
