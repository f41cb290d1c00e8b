package kaos.core;

import javax.agent.Locator;

/**
 * A Locator that names the KAoS transport (for example "tcp") able to reach it.
 */
public interface KAoSLocator extends Locator {

    /**
     * Transport name such as "tcp"; actors build one Transport per distinct name.
     */
    public String getTransportName();
}
