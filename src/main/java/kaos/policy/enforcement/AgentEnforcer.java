/*
 * Adds agent name and agent id accessors to the core Enforcer contract.
 */
package kaos.policy.enforcement;

import kaos.core.csi.policy.enforcement.Enforcer;

public interface AgentEnforcer extends Enforcer {
    String getAgentName();    
    String getAgentId();
}
