package kaos.core.service.directory;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An event of the directory service (for example "Registration",
 * "Deregistration" or "PolicyUpdate"), sent to its DirectoryEventListeners,
 * also to remote ones inside a DirectoryEventMsg.
 */
public class DirectoryEvent implements Serializable {

  /**
   * The Hashtable given to the constructor is kept and returned as is, so later changes by its
   * owner show in the event. To send the event remotely, every value in it must be serializable.
   */
  private String _name;
  private String _source;
  private Hashtable _description;

  /**
   * @param name the name of the event
   * @param source the name of the directory service that raised the event
   * @param description the details of the event, e.g. the agent description
   *        under KAoSConstants.AGENT_DESCRIPTION_SYMBOL
   */
  public DirectoryEvent(String name, String source, Hashtable description) {
    _name = name;
    _source = source;
    _description = description;
  }

  public String getName() {
    return _name;
  }

  public String getSource() {
    return _source;
  }

  public Hashtable getDescription() {
    return _description;
  }

  public String toString() {
    return "DirectoryEvent " + _name + " from " + _source + ": " + _description;
  }
}
