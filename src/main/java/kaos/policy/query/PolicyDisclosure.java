package kaos.policy.query;

import java.security.Permission;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;

/**
 * The class that extends this interface has to implement
 * the following methods (remoted):
 * <ul>
 * <li> public Integer <code>getPolicyUpdateCount</code> ()
 * <li> public void <code>checkDeepPermission</code> (Permission p, Object context) throws KAoSSecurityException
 * <li> public Vector <code>findPolicyDecision</code> (Permission p, Object context)
 * </ul>
 */
public interface PolicyDisclosure extends AuthorizationPolicyDisclosure, ObligationPolicyDisclosure {
    /**
     * Returns the counter of policy updates
     */
    public Integer getPolicyUpdateCount()
    throws javax.agent.service.ServiceFailure;

    /**
     * Same as checkPermission(...), but also takes implicit obligations into account.
     */
    public void checkDeepPermission(
            Permission p,
            Object context) throws NullPointerException, javax.agent.service.ServiceFailure, KAoSSecurityException;

    /**
     * Returns a vector describing the policy decision for the given permission in the given context.
     * The parameters are passed as in checkPermission().
     */
    public Vector findPolicyDecision(
            Permission p,
            Object context)
    throws ObligationViolationException, KAoSSecurityException, NullPointerException, javax.agent.service.ServiceFailure;
}
