package kaos.core.service.directory;

import javax.agent.Locator;

/**
 * A directory service that notifies local listeners, and remote listeners
 * at a Locator, of its DirectoryEvents.
 */
public interface DirectoryEventNotifier {

  public void addEventListener(DirectoryEventListener listener);

  public void removeEventListener(DirectoryEventListener listener);

  /**
   * Events are sent to the Locator in a DirectoryEventMsg.
   */
  public void addRemoteEventListener(Locator l);

  /**
   * Pass the same Locator the listener was added with.
   */
  public void removeRemoteEventListener(Locator l);

}
