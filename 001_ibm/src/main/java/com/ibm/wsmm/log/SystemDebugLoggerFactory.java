/*
 * Builds SystemDebugLogger instances from three flags, all true by default, which the
 * should-prefixed setters change before registration.
 */
package com.ibm.wsmm.log;

public class SystemDebugLoggerFactory
  implements DebugLoggerFactory {
  
  protected boolean useRealTime = true;
  protected boolean logEntry = true;
  protected boolean logDebug = true;
  
  
  public void shouldLoggersUseRealTime(boolean flag)
  {
    useRealTime = flag;
  }
  

  public void shouldLoggersLogEntry(boolean flag)
  {
    logEntry = flag;
  }

  
  public void shouldLoggersLogDebug(boolean flag)
  {
    logDebug = flag;
  }

  
  public DebugLogger registerDebug(String comp, String rbunname)
  { 
    // The flag values are copied into the new logger here, so later setter calls leave loggers
    // already registered unchanged.
    SystemDebugLogger result = new SystemDebugLogger(comp, this.logDebug, this.logEntry);
    result.shouldUseRealTime(this.useRealTime);
    return result;
  }

  
  public DebugLogger registerDebug(Class cl, String rbunname)
  {
    return registerDebug(cl.getName(), rbunname);
  }

  
}
