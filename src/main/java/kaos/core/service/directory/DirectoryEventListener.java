package kaos.core.service.directory;

/**
 * A listener for the events of a directory service.
 */
public interface DirectoryEventListener {

  /**
   * Receive an event the listener is listening for.
   */
  public void receiveDirectoryEvent(DirectoryEvent event);

  /**
   * @return true if the listener wants to receive the event
   */
  public boolean isListeningForEvent(DirectoryEvent event);

}
