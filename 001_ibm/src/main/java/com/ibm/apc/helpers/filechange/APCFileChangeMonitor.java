package com.ibm.apc.helpers.filechange;

import java.io.IOException;

/**
 * Implementing this interface allows you to register a callback to notify
 * a caller when a file in the filesystem changes.
 */
public interface APCFileChangeMonitor {
  /**
   * Returns the time between checks.
   * @return the time in seconds between checks for file changes.  
   */
  public long howOftenAreWeCheckingS();

  /**
   * Tells you how often to check the file.
   * @param newCheckEveryS how often to check for changes, in seconds.
   **/
  
  public void checkEveryS(final long newCheckEveryS);
  
  /**
   * Registers a file to watch by giving it a name and then checking when
   * the file changes.  Multiple subscribers to the same file will get the event.
   * For overrides to this method, object references are copied to sets
   * so if you toss an entire hierarchy of items into a callback, you can cause
   * the GC to have longer-lived references than would be normally required.
   * @param f the file name to watch for changes (or directory).
   * @param cb the callback notification routine that the file monitor
   * objects used to inform the subscriber when a change happened.
   * @return the canonical path the monitor would use to notify callbacks.
   */
  
  public String subscribe(
    final String f, final APCFileChangeCallback cb) throws IOException;
  
  /**
   * Unsubscribes a callback to a file from file changes.
   * Multiple subscribers to the same file will get the event.
   * For overrides to this method, object references are kept until unsubscribe()
   * is called to remove those references.
   * @param f the file name to watch for changes (or directory).
   * @param cb the callback notification routine that the file monitor objects used to inform the subscriber when a change happened.
   */
  public void unsubscribe(final String f, final APCFileChangeCallback cb);
}
