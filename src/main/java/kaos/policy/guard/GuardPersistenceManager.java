package kaos.policy.guard;

/**
 * Base of the classes that save a guard's state. A subclass decides where and how
 * saveState writes _state; _fileName may stay null when the subclass needs no file.
 */
public abstract class GuardPersistenceManager
{
  protected String _fileName;
  /**
   * The guard assigns this before every saveState call, so a subclass must read it afresh each
   * time.
   */
  protected GuardState _state;

  public GuardPersistenceManager()
  {
  }

  public GuardPersistenceManager(GuardState state)
  {
    _state = state;
  }

  public GuardPersistenceManager(String fileName)
  {
    _fileName = fileName;
  }

  public abstract void saveState();
}
