package kaos.policy.query;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.policy.KAoSSecurityException;

/**
 * The class that extends this interface has to implement
 * the following methods (remoted):
 * <ul>
 * <li> <p>public void checkAbsolutePermission(String contextFreeName) throws KAoSSecurityException;
 * </ul>
 */

public interface AuthorizationPolicyDisclosureForAC {

    /**
     * This method takes a contextFree action name as an argument and checks if it is authorized. It is called by the
     * access controller
     */

    public void checkAbsolutePermission(String contextFreeName)
    throws KAoSSecurityException, NullPointerException, javax.agent.service.ServiceFailure;
}
