/*
 * Extends the debug-logger factory with creation of full loggers that also take an entry
 * description.
 */
package com.ibm.wsmm.log;

public interface LoggerFactory
  extends DebugLoggerFactory
{
  Logger register(String comp, String entryDesc, String rbName);
  Logger register(Class cl, String entryDesc, String rbName);
}
