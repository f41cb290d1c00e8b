package kaos.policy.query;

import java.security.Permission;
import java.util.List;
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
 * </ul>
 */
public interface AuthenticationPolicyDisclosure {

    /**
     * A denial is reported by throwing KAoSSecurityException rather than by a return value.
     * ServiceFailure reports a failed remote call. This interface repeats methods of
     * AuthorizationPolicyDisclosure without extending it, so an implementation of one cannot be
     * passed where the other is expected.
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
}
