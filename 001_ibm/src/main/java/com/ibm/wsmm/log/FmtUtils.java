/*
 * Text-formatting helpers for logging that render exception chains, class-loader hierarchies,
 * arrays, maps, sets and timestamps as strings. printStackTrace walks an exception and each
 * wrapped or causing exception in turn, and calls printClassLoader when class loading failed. fmt
 * dispatches on the runtime type of its argument, recursing into array elements, map entries and
 * set members, and reuses printStackTrace and printClassLoader for throwables and loaders. The
 * System.err overloads wrap stderr in a PrintWriter and flush it after writing. No state is shared
 * between calls, and each date formatter is created per call.
 */
package com.ibm.wsmm.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FmtUtils
{
  public static void printStackTrace(Throwable th)
  {
    PrintWriter pw = new PrintWriter(System.err);
    printStackTrace(th, pw);
    pw.flush();
  }


  public static void printStackTrace(Throwable th, PrintWriter pw)
  {
    // Each pass prints one exception, then picks the next: a wrapper's target or undeclared
    // throwable, the exception raised while loading a missing class, or otherwise the current
    // exception's getCause. The loop ends when no next exception is found.
    while (th != null)
    {
      Throwable previous = th;
      th.printStackTrace(pw);

      if (th instanceof InvocationTargetException)
      {
        th = ((InvocationTargetException) th).getTargetException();
      }
      else if (th instanceof ClassNotFoundException)
      {

        // The nested exception may be null, in which case the getCause fallback below applies. The
        // loader chain is printed because the failure concerns class visibility.
        th = ((ClassNotFoundException) th).getException();
        printClassLoader(pw);
      }
      else if (th instanceof UndeclaredThrowableException)
      {
        th = ((UndeclaredThrowableException) th).getUndeclaredThrowable();
      }
      else if ((th instanceof NoClassDefFoundError) || (th instanceof ClassNotFoundException))
      {
        printClassLoader(pw);
        th = null;
      }
      else
      {
        th = null;
      }

      pw.println("");

      // Fallback for any branch that found no wrapped exception, so ordinary cause chains are
      // followed too.
      if (th == null)
        th = previous.getCause();

      if (th != null)
        pw.println("Linked exception:");
      else
        pw.println("No linked exception.");
    }

    pw.println("");
  }


  public static void printClassLoader()
  {
    PrintWriter pw = new PrintWriter(System.err);
    printClassLoader(pw);
    pw.flush();
  }


  public static void printClassLoader(PrintWriter pw)
  {
    // The thread's context loader may be null, in which case the overload below prints 'null'.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    pw.print("ContextClassLoader: ");
    printClassLoader(cl, pw);
  }


  public static void printClassLoader(ClassLoader cl, PrintWriter pw)
  {
    if (cl == null)
    {
      pw.println("null");
      return;
    }

    // Walks from the given loader up through its parents, listing the URLs of each URL class
    // loader. The loop stops when the parent is null or the loader is its own parent, so a
    // self-parented loader cannot loop forever.
    while (cl != null)
    {
      pw.println(cl.toString());

      if (cl instanceof URLClassLoader)
      {
        URL[] urls = ((URLClassLoader) cl).getURLs();

        if (urls == null)
        {
          pw.println("Has empty array of URLs.");
        }
        else
        {
          pw.println("Has " + urls.length + "URLS:");

          for (int i = 0; i < urls.length; i++)
          {
            pw.println("\t" + urls[i]);
          }
        }
      }

      ClassLoader parent = cl.getParent();
      pw.println("");

      if ((parent == null) || (parent == cl))
      {
        pw.println("Has no parent.");
        cl = null;
      }
      else
      {
        cl = parent;
        pw.println("Parent follows.");
      }
    }
  }


  /**
   * Renders obj by its runtime type: null yields 'null' and unmatched types use toString. The
   * order of checks matters, because the primitive, boolean[][] and String[] branches must come
   * before Object[], which would otherwise catch boolean[][] and String[]. An int[][] falls to the
   * Object[] branch, which formats each row through the int[] branch.
   */
  public static String fmt(Object obj)
  {
    if (obj == null)
      return "null";
    if (obj instanceof boolean[])
    { 
      boolean[] stuff = (boolean[]) obj;
      // The capacity is only a starting size; the buffer grows as needed.
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      { 
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof boolean[][])
    {
      boolean[][] stuff = (boolean[][]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 30 + 3);
      
      sb.append("[ ");
      
      for (int i = 0; i < stuff.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        
        sb.append(fmt(stuff[i]));
      }
      
      sb.append(" ]");
      return sb.toString();
    }
    if (obj instanceof int[])
    {
      int[] stuff = (int[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof short[])
    {
      short[] stuff = (short[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof byte[])
    {
      byte[] stuff = (byte[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof long[])
    { 
      long[] stuff = (long[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      { 
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof float[])
    { 
      float[] stuff = (float[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      { 
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof double[])
    { 
      double[] stuff = (double[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < stuff.length; i++)
      { 
        if (i > 0)
          sb.append(", ");
        
        sb.append(stuff[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof String[])
    {
      String[] st = (String[]) obj;
      StringBuffer sb = new StringBuffer(st.length * 3 + 3);
      
      sb.append("[");
      
      for (int i = 0; i < st.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        
        sb.append(st[i]);
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof Object[])
    {
      Object[] stuff = (Object[]) obj;
      StringBuffer sb = new StringBuffer(stuff.length * 13 + 3);
      
      // Opens with a line break so that multi-line elements such as stack traces start on their
      // own line.
      sb.append("[\n");
      
      for (int i = 0; i < stuff.length; i++)
      {
        if (i > 0)
        {
          // When the previous element ended with a line break, the comma goes before that break so
          // it stays at the end of the element's text; otherwise elements are joined with ', '.
          // E.g. two strings a and b render as '[', a newline, then 'a, b]'.
          if (sb.charAt(sb.length() - 1) == '\n')
          {
            sb.insert(sb.length() - 1, ",");
          }
          else
          {
            sb.append(", ");
          }
        }
        
        sb.append(fmt(stuff[i]));
      }
      
      sb.append("]");
      return sb.toString();
    }
    if (obj instanceof Date)
    {
      Date date = (Date) obj;
      // A new formatter is built per call because SimpleDateFormat instances are not thread-safe.
      // The pattern gives a two-digit year and millisecond precision.
      SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
      return fmt.format(date);
    }
    if (obj instanceof Throwable)
    {
      Throwable th = (Throwable) obj;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      // Yields the full chain printed by printStackTrace, including linked exceptions and loader
      // listings.
      printStackTrace(th, pw);
      pw.flush();
      return sw.toString();
    }
    if (obj instanceof ClassLoader)
    {
      ClassLoader cl = (ClassLoader) obj;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      printClassLoader(cl, pw);
      pw.flush();
      return sw.toString();
    }
    if (obj instanceof Map)
    {
      Map map = (Map) obj;
      StringWriter sw = new StringWriter();
      sw.write('{');
      boolean first = true;
      // Keys and values are formatted recursively, so nested arrays and collections render in
      // full, in the map's iteration order.
      for (Iterator itr = map.entrySet().iterator(); itr.hasNext();)
      {
        if (first)
          first = false;
        else
          sw.write(", ");
        Map.Entry entry = (Map.Entry) itr.next();
        sw.write(FmtUtils.fmt(entry.getKey()));
        sw.write('=');
        sw.write(FmtUtils.fmt(entry.getValue()));
      }
      sw.write('}');
      return sw.toString();
    }
    if (obj instanceof Set)
    {
      Set set = (Set) obj;
      StringWriter sw = new StringWriter();
      sw.write('{');
      boolean first = true;
      for (Iterator itr = set.iterator(); itr.hasNext();)
      {
        if (first)
          first = false;
        else
          sw.write(", ");
        sw.write(FmtUtils.fmt(itr.next()));
      }
      sw.write('}');
      return sw.toString();
    }
    return obj.toString();
  }


  /**
   * Identifies the object itself rather than its contents: class name, '@', and the identity hash
   * in decimal, independent of any overridden hashCode or toString.
   */
  public static String fmtInstance(Object obj)
  {
    if (obj == null)
      return fmt(obj);
    Class cl = obj.getClass();
    return cl.getName() + '@' + System.identityHashCode(obj);
  }


  /**
   * Formats epoch milliseconds with the same pattern as the Date branch of fmt, in the default
   * time zone.
   */
  public static String fmtTime(long millitime)
  {
    SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
    Date date = new Date(millitime);
    return fmt.format(date);
  }


  public static String fmtNow()
  {
    return fmtTime(System.currentTimeMillis());
  }
  
}
