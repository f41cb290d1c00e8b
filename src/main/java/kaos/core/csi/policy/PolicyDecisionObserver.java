package kaos.core.csi.policy;

import kaos.core.csi.observe.KAoSObserver;

/**
 * 
 * PolicyDecisionObserver
 *
 */

public interface PolicyDecisionObserver extends KAoSObserver
{
}
