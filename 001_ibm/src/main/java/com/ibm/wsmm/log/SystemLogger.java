/*
 * Logger that adds informational messages on standard output and warnings and errors on standard
 * error to the debug logger. Each message key is looked up in an optional resource bundle and,
 * when arguments are given, filled in with MessageFormat. A missing bundle or key falls back to
 * the raw key followed by the formatted arguments.
 */
package com.ibm.wsmm.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SystemLogger
  extends SystemDebugLogger
  implements Logger {
  
  private ResourceBundle rbun;
  
  
  public SystemLogger(String comp, boolean dodb, boolean doen,
                      ResourceBundle resourceBundle) { 
    super(comp, dodb, doen);
    this.rbun = resourceBundle;
  }

  
  public SystemLogger(String comp, boolean dodb, boolean doen)
  {
    super(comp, dodb, doen);
    this.rbun = null;
  }

  
  public void info(String jmsgkey)
  {
    System.out.println(fmtmsg(jmsgkey, null, false));
  }

  
  public void info(String jmsgkey, Object rbts)
  {
    System.out.println(fmtmsg(jmsgkey, rbts, true));
  }

  
  public void warning(String jmsgkey)
  { 
    System.err.println(fmtmsg(jmsgkey, null, false));
  }

  
  public void warning(String jmsgkey, Object rbts)
  {
    System.err.println(fmtmsg(jmsgkey, rbts, true));
  }

  
  public void error(String jmsgkey)
  { 
    System.err.println(fmtmsg(jmsgkey, null, false));
  }

  
  public void error(String jmsgkey, Object rbts)
  {
    System.err.println(fmtmsg(jmsgkey, rbts, true));
  }

  
  private String fmtmsg(String msgkey, Object rbts, boolean doargs)
  { 
    // Uses FmtUtils.fmtNow, so these timestamps always come from the clock, whatever
    // shouldUseRealTime was set to.
    return FmtUtils.fmtNow() + ": " + comp + ": " + fmtmsg1(msgkey, rbts, doargs);
  }

  
  private String fmtmsg1(String msgkey, Object rbts, boolean doargs)
  {
    String msg = null;
    if (rbun != null)
    {
      try
      {
        msg = rbun.getString(msgkey);
      }
      catch (MissingResourceException ex)
      {
        // unknown key: fall back to the raw key below
        msg = null;
      }
    }

    if (msg != null)
    {
      if (doargs)
      {
        // rbts has static type Object, so the varargs call wraps it as the single argument {0}.
        // E.g. pattern 'Loaded {0}' with rbts 'x' gives 'Loaded x'.
        return MessageFormat.format(msg, rbts);
      }
      else
      {
        return msg;
      }
    }
    else
    {
      if (doargs)
      {
        // fmt adds its own leading space, so key X with argument 5 gives 'X:  5', and a null
        // argument gives 'X: '.
        return msgkey + ": " + fmt(rbts);
      }
      else
      {
        return msgkey;
      }
    }
  }

  
  private String fmt(Object obj)
  {
    String s;
    if (obj == null)
      s = "";
    else {
      s = FmtUtils.fmt(obj);
      if ((s.indexOf('\n') < 0) && (s.indexOf('\r') < 0))
        s = " " + s;
      else
        s = ls + s;
    }
    return s;
  }

  
}
