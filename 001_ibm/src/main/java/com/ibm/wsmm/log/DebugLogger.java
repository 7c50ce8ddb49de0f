/*
 * Declares the tracing contract: debug and entry/exit checks, keyed messages with an optional
 * argument, and ffFilter for throwables.
 */
package com.ibm.wsmm.log;

public interface DebugLogger
{
  boolean isDebugEnabled();
  void debug(String key);
  void debug(String key, Object arg);
  boolean isEntryEnabled();
  void entry(String key);
  void entry(String key, Object arg);
  void exit(String key);
  void exit(String key, Object arg);
  void ffFilter(Throwable throwable,
                String key, String tag,
                Object callerThis, Object[] rbts);
}
