package kaos.policy.guard;

/**
 * Thrown when no guard can be created for an entity that asks to be guarded.
 */
public class GuardInstantiationException extends Exception
{
  private static final long serialVersionUID = 4217331085209645317L;

  /**
   * GuardRetriever logs this exception and returns null instead of a guard.
   */
  public GuardInstantiationException(String msg)
  {
    super(msg);
  }
}
