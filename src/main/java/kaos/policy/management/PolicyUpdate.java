package kaos.policy.management;

import kaos.core.persistence.StateUpdate;

/**
 * An update (full or incremental) to the current policy set.
 */

public interface PolicyUpdate extends StateUpdate {

}
