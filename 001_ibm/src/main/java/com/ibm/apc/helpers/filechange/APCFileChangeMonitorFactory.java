package com.ibm.apc.helpers.filechange;

/**
 * Assists with handing out file change monitor objects.
 */
public class APCFileChangeMonitorFactory {
  /** The object we keep handing back. */
  private static APCFileChangeMonitor instance = null;
  
  /**
   * Gets the shared file monitor object, creating it on first use.
   * @return the shared file change monitor object.
   */
  public static APCFileChangeMonitor getFileChangeMonitor() {
    synchronized (APCFileChangeMonitorFactory.class) {
      if (null == instance) {
        instance = new APCFileChangeMonitorImpl();
      }
    }
      
    return instance;
  }
}
