/*
 * Debug logger that writes timestamped lines to standard output, with debug messages gated by one
 * flag and entry and exit traces by another. Arguments are rendered through FmtUtils, on the same
 * line or, when multi-line, on following lines. ffFilter reports each distinct first failure once
 * to standard error and remembers what it has reported in a table that lives as long as the
 * logger.
 */
package com.ibm.wsmm.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class SystemDebugLogger
  implements DebugLogger
{
  
  protected String comp;
  protected boolean doDebug = true;
  protected boolean doEntry = true;
  /**
   * When false, timestamps are formatted from epoch zero instead of the clock, so every line
   * carries the same time string.
   */
  protected boolean useRealTime = true;
  /**
   * Platform line separator, used to put multi-line arguments on their own lines.
   */
  protected String ls;
  
  
  public SystemDebugLogger(String comp, boolean doDebug, boolean doEntry)
  { 
    ls = System.getProperty("line.separator", "\n");
    this.comp = comp;
    this.doDebug = doDebug;
    this.doEntry = doEntry;
  }
  

  public void shouldUseRealTime(boolean flag)
  {
    useRealTime = flag;
  }
  

  public boolean isDebugEnabled()
  {
    return doDebug;
  }

  
  public boolean isEntryEnabled()
  {
    return doEntry;
  }

  
  public void debug(String key)
  {
    if (doDebug)
    {
      System.out.println(fmtNowInside() + ": " + comp + " : " + key);
    }
  }

  
  public void debug(String key, Object rbts)
  { 
    if (doDebug)
    {
      System.out.println(fmtNowInside() + ": " + comp + ": " + key
          + fmt(rbts));
    }
  }

  
  public void entry(String key)
  {
    if (doEntry)
    {
      System.out.println(fmtNowInside() + ": " + comp + " > " + key);
    }
  }

  
  public void entry(String key, Object rbts)
  { 
    if (doEntry)
    {
      System.out.println(fmtNowInside() + ": " + comp + "> " + key
          + fmt(rbts));
    }
  }

  
  public void exit(String key)
  {
    if (doEntry)
    {
      System.out.println(fmtNowInside() + ": " + comp + " < " + key);
    }
  }

  
  public void exit(String key, Object rbts)
  {
    if (doEntry)
    {
      System.out.println(fmtNowInside() + ": " + comp + "< " + key
          + fmt(rbts));
    }
  }

  
  /**
   * Keys of first failures already reported; entries are never removed.
   */
  Hashtable<String,String> seen = new Hashtable<String, String>();

  
  public void ffFilter(Throwable th, String key, String tag, Object callerThis, Object[] rbts)
  {
    // Failures are told apart by source key, probe tag and, when present, exception class, so the
    // same probe with a different exception type is reported again.
    String seenKey = key + " & " + tag;
    
    if (th != null)
      seenKey = seenKey + " & " + th.getClass().getName();

    
    // put returns the earlier value when the key was already present. Hashtable is synchronized,
    // so two threads reporting the same failure at once print it only once.
    if (seen.put(seenKey, seenKey) != null)
    {
      return;
    }

    System.err.println("First failure: source=" + key
                           + ", probe=" + tag
                           + ", callerThis=" + callerThis
                           + ", objs=" + FmtUtils.fmt(rbts)
                           + ", thbl=" + FmtUtils.fmt(th));
  }

  
  private String fmt(Object obj)
  {
    String s;
    // A null argument adds nothing; single-line text gets a leading space, and multi-line text
    // starts on a new line.
    if (obj == null)
      s = "";
    else
    {
      s = FmtUtils.fmt(obj);
      if ((s.indexOf('\n') < 0) && (s.indexOf('\r') < 0))
        s = " " + s;
      else
        s = ls + s;
    }
    return s;
  }

  
  /**
   * Shared formatter; fmtTime synchronizes on it because SimpleDateFormat is not thread-safe.
   */
  private static final SimpleDateFormat dateFormat =
          new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
  

  public static String fmtTime(long millitime)
  {
    synchronized (dateFormat)
    {
      return dateFormat.format(new Date(millitime));
    }
  }
  

  public String fmtNowInside()
  {
    return fmtTime((useRealTime? System.currentTimeMillis() : 0L));
  }
  

  public static String fmtNow()
  {
    return fmtTime(System.currentTimeMillis());
  }

  
}
