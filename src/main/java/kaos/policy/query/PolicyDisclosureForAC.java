package kaos.policy.query;

/**
 * The class that extends this interface has to implement the methods defined in
 * AuthorizationPolicyDisclosureForAC and ObligationPolicyDisclosureForAC
 */
public interface PolicyDisclosureForAC extends AuthorizationPolicyDisclosureForAC, ObligationPolicyDisclosureForAC {
}
