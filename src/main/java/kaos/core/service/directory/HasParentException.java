package kaos.core.service.directory;

/**
 * Thrown when a parent is set for a domain that already has one.
 */
public class HasParentException extends Exception {

  /**
   * Carries only the message; no domain name is stored apart from it.
   */
  public HasParentException(String msg) {
    super(msg);
  }
}
