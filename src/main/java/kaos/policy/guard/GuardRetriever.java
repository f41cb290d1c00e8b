package kaos.policy.guard;

import java.util.Vector;

import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.util.Logger;

/**
 * Holds the one guard of this process. The guard is created by the first guarded registration
 * (or by the directory service for itself) and found here by everything else in the process.
 */
public class GuardRetriever
{
  /**
   * Read without the lock: the directory service asks for the guard while the guard's own
   * registration, made under the lock, is in progress.
   */
  private static volatile Guard _guard;
  /**
   * This is read only when a guard is created. Setting it after instantiateGuard has no effect on
   * the existing guard.
   */
  private static Vector _controlledActionClasses;

  /**
   * The guard of this process, or null if none was created.
   */
  public static Guard getGuard()
  {
    return _guard;
  }

  /**
   * Creates the guard of this process, unless one exists already, in which case that one is
   * returned and the arguments are ignored. Returns null if the guard could not be created.
   * @param guardName the guard's name; null or empty gives a generated one
   * @param domains the names of the domains whose policies the guard enforces
   * @param sr the service root that gives the directory service and the transport
   * @param factory an enforcer manager to use instead of the process's own, or null
   * @param bootstrapper not used; always null
   */
  public static synchronized Guard instantiateGuard(String guardName,
                                                    Vector domains,
                                                    KAoSServiceRoot sr,
                                                    EnforcerManager factory,
                                                    PolicyBootstrapper bootstrapper)
  {
    // The check and the creation run under one lock, so two first registrations cannot create two
    // guards.
    if (_guard != null) {
      return _guard;
    }
    try {
      _guard = new KAoSGuard(guardName, domains, sr, factory, _controlledActionClasses);
    }
    catch (GuardInstantiationException gie) {
      // _guard stays null, so the next call tries again with its own arguments.
      _logger.logMessage("GuardRetriever.instantiateGuard: unable to create guard " + guardName, gie, 2);
    }
    return _guard;
  }

  /**
   * The action classes the next created guard declares it controls.
   */
  public static synchronized void setControlledActionClasses(Vector actionClasses)
  {
    _controlledActionClasses = actionClasses;
  }

  /**
   * Static initializers run before any static method can be called, so _logger is set before
   * instantiateGuard uses it.
   */
  private static Logger _logger = Logger.getLogger(GuardRetriever.class);
}
