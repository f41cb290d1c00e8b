package kaos.core.service.boot;

import javax.agent.service.ServiceRoot;

/**
 * Gives the service root of the platform, the one SystemBooter builds from
 * the boot file.
 *
 * @see kaos.core.service.boot.SystemBooter
 */
public final class Booter {

    private Booter() {
    }

    /**
     * @return the connected service root of SystemBooter
     * @exception Exception if an error occurs
     */
    public static ServiceRoot getServiceRoot() throws Exception {
	// Always the connected root. The directory service root has to be asked of SystemBooter
	// directly.
	return SystemBooter.getServiceRoot();
    }
}
