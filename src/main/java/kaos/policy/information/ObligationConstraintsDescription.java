package kaos.policy.information;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Vector;

import kaos.policy.obligation.ObligationConstraintsBuilder;

/**
 * <p>ObligationConstraintsDescription is the guard's reading of the obligation constraints of a
 * policy: the constraint classes (StartAfterRefActionEnd and the like) that tie the obligated
 * action in time to its trigger.</p>
 */
public class ObligationConstraintsDescription implements Serializable {

  private static final long serialVersionUID = -3060154851409761286L;

  private String _className;
  private Vector _constraints;

  /**
   * @throws URISyntaxException if the constraints class has no name
   */
  public ObligationConstraintsDescription(ObligationConstraintsBuilder ocb) throws URISyntaxException {
    try {
      _className = ocb.getClassName();
    }
    catch (Exception e) {
      // Any failure of getClassName is reported this way, not only a missing name. "null" is the
      // literal input text of the exception.
      throw new URISyntaxException("null", "obligation constraints class has no name");
    }
    _constraints = new Vector();
    try {
      // A failure part way through the loop keeps the constraints already added.
      Vector constraints = ocb.getObligationCosntraints();
      for (int i = 0; i < constraints.size(); i++) {
        // Only each constraint's toString form is kept.
        _constraints.addElement(constraints.elementAt(i).toString());
      }
    }
    catch (Exception e) {
      // a class without base classes has no constraints
    }
  }

  public String toString() {
    return "\n    obligation constraints class: " + _className +
      "\n    constraints: " + _constraints;
  }
}
