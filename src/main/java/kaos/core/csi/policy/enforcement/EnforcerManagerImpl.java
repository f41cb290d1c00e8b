/*
 * Keeps one process-wide manager of enforcer components, named "Enforcers", which is created on
 * the first getInstance call. Lookups by ontology attribute go to the inherited component registry
 * and are cast to Enforcer.
 */
package kaos.core.csi.policy.enforcement;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.core.util.Logger;

public class EnforcerManagerImpl extends KAoSExtensionComponentManagerImpl implements
              EnforcerManager
{

    private static final long serialVersionUID = -7635148275549105848L;
    private static EnforcerManagerImpl __INSTANCE;
    private static boolean __INITIALIZED = false;
    private Logger _logger = Logger.getLogger(this);


    private EnforcerManagerImpl()
    {
        super("Enforcers");
    }


    /**
     * The flag, not a null check, decides creation; once it is set, every later call returns the
     * same instance.
     */
    public static EnforcerManager getInstance()
    {
        if (__INITIALIZED)
        {
            return __INSTANCE;
        }
        else
        {
            __INSTANCE = new EnforcerManagerImpl();
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }


    public Enforcer getEnforcer(String ontologyAttribute)
    {
        // The registry lookup is inherited; this method only narrows its result to Enforcer.
        return (Enforcer) this.getComponent(ontologyAttribute);
    }


    /**
     * Logs the message if the Logger is enabled for the given level.
     */
    protected void logMessage(String msg, int logLevel)
    {
        if (_logger.isEnabledFor(logLevel))
        {
            _logger.logMessage(msg, logLevel);
        }
    }

}
