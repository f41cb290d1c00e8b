package kaos.policy.query;

import java.security.Permission;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.KAoSSecurityException;

/**
 * The class that extends this interface has to implement
 * the following methods (remoted):
 * <ul>
 * <li>public void checkPermission(
 *            Permission p,
 *            Object context) throws KAoSSecurityException;
 * <li>public List getPoliciesForActionType(String actionTypeURI);
 * <li>public Vector getAllowableValuesForActionProperties(Vector policies, ActionInstanceDescription context, boolean applicableOnly);
 * <li>public Vector getAllowableValuesForActionProperties(ActionInstanceDescription context);
 * <li>public Set getAllowableValuesForActionProperty(String propertyType, ActionInstanceDescription context, Set candidatePropertyValues, boolean applicableOnly);
 * <li>public Vector getForbiddenValuesForActionProperty(String propType, ActionInstanceDescription context);
 * </ul>
 */
public interface AuthorizationPolicyDisclosure {

    /**
     * The result is void, so a denial can only be seen as KAoSSecurityException. Callers must
     * catch it to continue after a refusal. The context is typed as Object, so any description
     * type compiles and the implementation decides what it accepts. NullPointerException is
     * unchecked and is listed only to document it. PolicyDisclosure extends this interface and
     * documents checkDeepPermission as this same check plus implicit obligations. Changing this
     * signature therefore also affects every PolicyDisclosure implementation and its callers.
     */
    public void checkPermission(
            Permission p,
            Object context) throws KAoSSecurityException, NullPointerException, javax.agent.service.ServiceFailure;

    /**
     * Returns the policies for the given action type.
     */
    public java.util.List getPoliciesForActionType(String actionTypeURI)
    throws javax.agent.service.ServiceFailure;

    /**
     * Returns a list of policies filtered by given property types, in the given context.
     * @param policies, a Vector of policies (ONTClasses)
     * @param context, the current context
     * @param applicableOnly, if TRUE, only applicable policies are returned
     */

    public Vector getAllowableValuesForActionProperties(Vector policies, ActionInstanceDescription context, boolean applicableOnly)
    throws javax.agent.service.ServiceFailure;

    /**
     * Returns a sub-list of all applicable policies to the input context.
     * @param context, the current context
     */

    public Vector getAllowableValuesForActionProperties(ActionInstanceDescription context)
    throws javax.agent.service.ServiceFailure;

    /**
     * Returns the set of allowable values, according to policies applicable to the given
     * context description, for given property type (e.g., PoliticalRegion).
     * @param propertyType, the fully qualified name of the OWL-S profile property
     * @param context, the context description
     * @param candidatePropertyValues, the candidate values for the given property
     * @param applicableOnly, if TRUE, only applicable policies are returned
     */

    public Set getAllowableValuesForActionProperty(final String propertyType, ActionInstanceDescription context, final Set	candidatePropertyValues, boolean applicableOnly)
    throws javax.agent.service.ServiceFailure;

    /**
     * Returns the forbidden values, according to policies applicable to the given
     * context description, for given property type (e.g., PoliticalRegion).
     * @param propType, the fully qualified name of the OWL-S profile property
     * @param context, the context description
     */

    public Vector getForbiddenValuesForActionProperty(final String propType, ActionInstanceDescription context)
    throws javax.agent.service.ServiceFailure;
}
