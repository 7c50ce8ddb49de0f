package com.ibm.wsmm.log;

public interface LoggerFactory
  extends DebugLoggerFactory
{
  Logger register(String comp, String entryDesc, String rbName);
  Logger register(Class class1, String arg1, String rbName);
}
