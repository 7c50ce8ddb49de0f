/*
 * Contract for creating debug loggers keyed by a component name or a class.
 */
package com.ibm.wsmm.log;

public interface DebugLoggerFactory
{
  DebugLogger registerDebug(String comp, String rbName);
  DebugLogger registerDebug(Class cl, String rbName);
}
