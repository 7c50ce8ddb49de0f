/*
 * Adds info, warning and error messages, by key with an optional argument, to the debug contract.
 */
package com.ibm.wsmm.log;

public interface Logger
  extends DebugLogger
{
  void info(String msgkey);
  void info(String msgkey, Object arg);
  void warning(String msgkey);
  void warning(String msgkey, Object arg);
  void error(String msgkey);
  void error(String msgkey, Object arg);
}
