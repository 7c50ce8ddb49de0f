package com.ibm.apc.helpers.filechange;

import java.io.File;

/**
 * When a file changes, you can receive the change in the file (or directory) by registering
 * yourself by name (via class name or singleton name) and then having the callback run
 * when a file changes.
 */
public interface APCFileChangeCallback {
  /**
   * The kinds of change reported to callbacks.
   * */
  public enum APCFileChangeType { CREATED, DELETED, UPDATED }
  
  /**
   * For a label, you can receive a UPDATED update with the new file information. 
   * @param label the name you registered to watch the file.
   * @param f the file being watched.
   * @param change what happened to the file.
   */
  public void fileSystemEvent(
    final String label, final File f, final APCFileChangeType change);
}
