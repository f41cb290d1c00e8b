/*
 * Adds file persistence to a guard persistence manager by writing the whole held guard state to
 * the configured file with Java serialization, replacing any earlier file contents.
 */
package kaos.policy.guard;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class KAoSGuardPersistenceManager extends GuardPersistenceManager{

  public KAoSGuardPersistenceManager() {
    super();
  }
  
  public KAoSGuardPersistenceManager(GuardState currentState) {
    super(currentState);
  }
  
  public KAoSGuardPersistenceManager(String fileName) {
    super(fileName);
  }
  
  @Override
  public void saveState() {
    // With no file name or no state there is nothing to write, so the call returns quietly.
    if (_fileName == null || _state == null) {
      return;
    }
    System.out.println("Opening " + _fileName + "....");
    try {
      ObjectOutputStream oos = null;
      oos = new ObjectOutputStream(new FileOutputStream(_fileName));
      oos.writeObject(_state);
      oos.flush();
      oos.close();
    }
    catch (Exception e) {
    
      e.printStackTrace();
    }
  }
  
}
