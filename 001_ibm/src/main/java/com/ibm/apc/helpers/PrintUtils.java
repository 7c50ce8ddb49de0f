/*
 * Formats values as text for logs and diagnostics: any object, maps, collections, primitive arrays
 * of up to four dimensions, time intervals, wall-clock times, exception chains and class loader
 * chains. Most value kinds have several overloads that produce the same text into a Writer,
 * StringBuffer or StringBuilder, or return it as a String. The builder overloads create a builder
 * when given null and return the one they filled. The public array printers hand one shared
 * StringBuilder to private recursive printers, which pass an indent prefix down one level at a
 * time. Stack-trace and class-loader text is written to a PrintWriter, and the String-returning
 * variants wrap that writer around a StringWriter and flush it before reading.
 */
package com.ibm.apc.helpers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class PrintUtils {
  /**
   * Read once, when the class loads, from the platform's line-separator property, falling back to
   * "\n" if the property is unset; most multi-line printers below end their lines with it.
   */
  public static final String NEWLINE  = System.getProperty("line.separator", "\n");

  /**
   * Placeholder for a missing top-level value (null object, map, collection or date) and for an
   * object whose toString gives null or an empty string.
   */
  public static final String THERE_ISNT_ONE  = "(none)";

  /**
   * Placeholder used only inside the primitive-array printers, at any nesting depth, so a null
   * array or row reads "<null>" and not "(none)".
   */
  private static final String INTERNAL_NULL  = "<null>";
  /**
   * Substituted when a multi-dimensional array printer receives a null prefix, which is how every
   * public array entry point calls it.
   */
  private static final String NO_PREFIX     = "";
  /**
   * Added to the prefix once per nesting level by the 3-D and 4-D array printers, so each deeper
   * level is indented two more spaces.
   */
  private static final String STANDARD_PREFIX = "  ";

  /**
   * Takes hours, minutes, seconds and milliseconds in that order; the hours field is at least two
   * digits wide and widens for larger values.
   */
  private static final String HHMMSSMSMS_FMT = "%02d:%02d:%02d.%03d";       //10:35:31.026
  /**
   * Every conversion reads argument 1, so one Date fills all fields; tL gives zero-padded
   * milliseconds and tH gives 24-hour time.
   */
  private static final String   DATE_FMT     = "%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.%1$tL";     // YYYY/MM/DD hh:mm:ss.SSS


  public static String getNewline() {
    return NEWLINE;
  }

  /**
   * Pads with spaces; see the three-argument overload for how the sign of numChars picks the side.
   */
  public static String padString(String s, int numChars) {
    return padString(s, numChars, ' ');
  }

  /**
   * A positive numChars pads on the left, right-aligning s, and a negative one pads on the right,
   * left-aligning it: padString("ab", 5) gives "   ab" and padString("ab", -5) gives "ab   ". When
   * s is already at least |numChars| long, numPad is zero or negative, the loop does nothing and s
   * comes back whole and untruncated. padString("", n) yields |n| pad characters, which is how the
   * collection printers build indentation.
   */
  public static String padString(String s, int numChars, char padWithChar) {
    int totalLength = Math.abs(numChars);
    StringBuffer buf = new StringBuffer(totalLength);
    int numPad = totalLength - s.length();

    // On the left-aligned path the text goes first and the padding follows; the check at the
    // bottom covers the right-aligned path, so s is appended exactly once.
    if (numChars < 0)
      buf.append(s);

    for (int i = 0; i < numPad; ++i)
      buf.append(padWithChar);


    if (numChars >= 0)
      buf.append(s);

    return buf.toString();
  }

  // Runs toString() on a generic object, checks for null and 0-length strings and sets everything to THERE_ISNT_ONE
  public static String safePrintStr(Object o) {
    String s = null;
    if (null == o)
      s = PrintUtils.THERE_ISNT_ONE;
    else {
      // A String is used as is, so an empty string still reaches the length check below and
      // becomes the placeholder.
      if (o instanceof String)
        s = (String) o;
      else
        s = o.toString();
      // A toString override may return null or an empty string; both become "(none)", so the
      // result is never null or empty.
      if (null == s || 0 == s.length())
        s = PrintUtils.THERE_ISNT_ONE;
    }
    return s;
  }

  /**
   * When sb is null a new builder is created and only the returned reference holds the text, so
   * callers passing null must use the return value.
   */
  public static StringBuilder safePrintStr(StringBuilder sb, Object o) {
    if (null == sb)
      sb = new StringBuilder();
    sb.append(PrintUtils.safePrintStr(o));
    return sb;
  }

  /**
   * Same contract as the StringBuilder overload: a null buffer is replaced by a new one, which is
   * returned.
   */
  public static StringBuffer safePrintStr(StringBuffer sb, Object o) {
    if (null == sb)
      sb = new StringBuffer();
    sb.append(PrintUtils.safePrintStr(o));
    return sb;
  }

  /**
   * No replacement is made for a missing Writer, so out must be non-null or the append raises
   * NullPointerException.
   */
  public static void safePrintStr(Writer out, Object o) throws IOException {
    out.append(PrintUtils.safePrintStr(o));
  }

  // Prints the entries of a map as [<entry1>,<entry2>..], or THERE_ISNT_ONE for a null map
  public static <K,V> void print(Writer out, Map<K,V> map) throws IOException {
    // Each entry is written through Map.Entry.toString, which for the standard JDK maps is
    // key=value, and entries are joined with a bare comma: a map {a=1, b=2} gives "[a=1,b=2]". An
    // empty map gives "[]".
    if (null == map)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      out.append("[");
      for (Iterator<Map.Entry<K,V>> i = map.entrySet().iterator(); i.hasNext(); ) {
        final Map.Entry<K,V> entry = i.next();
        if (null != entry) {
          out.append(entry.toString());
          // The separator is chosen by looking ahead with hasNext after each printed entry, so no
          // comma follows the last entry.
          if (i.hasNext())
            out.append(",");
        }
      }
      out.append("]");
    }
  }

  /**
   * Same layout as the Writer overload, built into a local StringBuilder and returned as a String.
   */
  public static <K,V> String print(Map<K,V> map) {
    StringBuilder sb = new StringBuilder();
    if (null == map)
      sb.append(PrintUtils.THERE_ISNT_ONE);
    else {
      sb.append("[");
      for (Iterator<Map.Entry<K,V>> i = map.entrySet().iterator(); i.hasNext(); ) {
        final Map.Entry<K,V> entry = i.next();
        if (null != entry) {
          sb.append(entry.toString());
          if (i.hasNext())
            sb.append(",");
        }
      }
      sb.append("]");
    }
    return sb.toString();
  }

  /**
   * Appending the entry as an Object goes through String.valueOf, so the text matches the toString
   * form used by the other map printers.
   */
  public static <K,V> StringBuffer print(StringBuffer out, Map<K,V> map) {
    if (null  == out)
      out   = new StringBuffer();
    if (null == map)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      out.append("[");
      for (Iterator<Map.Entry<K,V>> i = map.entrySet().iterator(); i.hasNext(); ) {
        final Map.Entry<K,V> entry = i.next();
        if (null != entry) {
          out.append(entry);
          if (i.hasNext())
            out.append(",");
        }
      }
      out.append("]");
    }
    return out;
  }

  /**
   * StringBuilder twin of the StringBuffer overload above, with the same null-builder rule and the
   * same output.
   */
  public static <K,V> StringBuilder print(StringBuilder out, Map<K,V> map) {
    if (null  == out)
      out   = new StringBuilder();
    if (null == map)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      out.append("[");
      for (Iterator<Map.Entry<K,V>> i = map.entrySet().iterator(); i.hasNext(); ) {
        final Map.Entry<K,V> entry = i.next();
        if (null != entry) {
          out.append(entry);
          if (i.hasNext())
            out.append(",");
        }
      }
      out.append("]");
    }
    return out;
  }

  // Prints a collection of objects as [<object1>,<object2>..], skipping null elements, or THERE_ISNT_ONE for a null collection
  public static <Q> void print(Writer out, Collection<Q> q) throws IOException {
    // Null elements are skipped without leaving an empty slot: [a, null, b] prints as "[a,b]", and
    // an empty or all-null collection prints as "[]".
    if (null == q)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      out.append("[");
      boolean first = true;
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        final Q o = i.next();
        if (null != o) {
          // The first flag writes the comma before every printed element except the first, so
          // skipped nulls never leave a stray or doubled comma.
          if (!first)
            out.append(",");
          out.append(o.toString());
          first = false;
        }
      }
      out.append("]");
    }
  }

  /**
   * StringBuffer twin of the Writer overload; a null buffer is replaced by a new one, which is
   * returned.
   */
  public static <Q> StringBuffer print(StringBuffer sb, Collection<Q> q) {
    if (null  == sb)
      sb   = new StringBuffer();
    if (null == q)
      sb.append(PrintUtils.THERE_ISNT_ONE);
    else {
      sb.append("[");
      boolean first = true;
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        final Q o = i.next();
        if (null != o) {
          if (!first)
            sb.append(",");
          sb.append(o);
          first = false;
        }
      }
      sb.append("]");
    }
    return sb;
  }

  /**
   * StringBuilder twin of the Writer overload; a null builder is replaced by a new one, which is
   * returned.
   */
  public static <Q> StringBuilder print(StringBuilder sb, Collection<Q> q) {
    if (null  == sb)
      sb   = new StringBuilder();
    if (null == q)
      sb.append(PrintUtils.THERE_ISNT_ONE);
    else {
      sb.append("[");
      boolean first = true;
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        final Q o = i.next();
        if (null != o) {
          if (!first)
            sb.append(",");
          sb.append(o);
          first = false;
        }
      }
      sb.append("]");
    }
    return sb;
  }

  public static <Q> StringBuffer print(StringBuffer out, Collection<Q> q, String tagName, String prefix, int extraIndent) {
    // Delegates with an empty suffix, so the output matches the six-argument form with suffix "".
    return print(out, q, tagName, prefix, "", extraIndent);
  }

  /**
   * Writes a labelled block with one element per line. For prefix "  ", tagName "ids", extraIndent
   * 2 and elements 1 and 2 the output is "  ids=[", newline, "    1,", newline, "    2]", then the
   * suffix and a newline. A null collection gives "  ids=[(none)]" plus suffix, and an empty one
   * gives "  ids=[]" plus suffix; neither gets a trailing newline. Null elements print as "null"
   * here, unlike the compact collection printers.
   */
  public static <Q> StringBuffer print(StringBuffer out, Collection<Q> q, String tagName, String prefix, String suffix, int extraIndent) {
    if (null == out)
      out = new StringBuffer();

    out.append(prefix).append(tagName).append("=[");

    // Set on the first element so that the newline after "=[" and the newline after the suffix are
    // written only when at least one element was printed.
    boolean hadSomethingToPrint = false;
    if (null == q)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        if (!hadSomethingToPrint) {
          out.append(PrintUtils.getNewline());
          hadSomethingToPrint = true;
        }
        // Indentation is the caller's prefix plus extraIndent spaces from padString; since
        // padString uses the absolute value, extraIndent -2 indents the same as 2.
        out.append(prefix).append(PrintUtils.padString("", extraIndent)).append(String.valueOf(i.next()));
        if (i.hasNext())
          out.append(",").append(PrintUtils.getNewline());
      }
    }
    out.append("]");
    out.append(suffix);
    if (hadSomethingToPrint)
      out.append(PrintUtils.getNewline());

    return out;
  }

  /**
   * StringBuilder twin of the StringBuffer overload above: same layout, same null-builder rule and
   * the same handling of a null or empty collection.
   */
  public static <Q> StringBuilder print(StringBuilder out, Collection<Q> q, String tagName, String prefix, String suffix, int extraIndent) {
    if (null == out)
      out = new StringBuilder();

    out.append(prefix).append(tagName).append("=[");

    boolean hadSomethingToPrint = false;
    if (null == q)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        if (!hadSomethingToPrint) {
          out.append(PrintUtils.getNewline());
          hadSomethingToPrint = true;
        }
        out.append(prefix).append(PrintUtils.padString("", extraIndent)).append(String.valueOf(i.next()));
        if (i.hasNext())
          out.append(",").append(PrintUtils.getNewline());
      }
    }
    out.append("]");
    out.append(suffix);
    if (hadSomethingToPrint)
      out.append(PrintUtils.getNewline());

    return out;
  }

  /**
   * Writer twin of the builder overloads with the same layout; out is not replaced when null, and
   * write failures propagate as IOException.
   */
  public static <Q> void print(Writer out, Collection<Q> q, String tagName, String prefix, String suffix, int extraIndent) throws IOException {
    out.append(prefix).append(tagName).append("=[");

    boolean hadSomethingToPrint = false;
    if (null == q)
      out.append(PrintUtils.THERE_ISNT_ONE);
    else {
      for (Iterator<Q> i = q.iterator(); i.hasNext(); ) {
        if (!hadSomethingToPrint) {
          out.append(PrintUtils.getNewline());
          hadSomethingToPrint = true;
        }
        out.append(prefix).append(PrintUtils.padString("", extraIndent)).append(String.valueOf(i.next()));
        if (i.hasNext())
          out.append(",").append(PrintUtils.getNewline());
      }
    }
    out.append("]");
    out.append(suffix);
    if (hadSomethingToPrint)
      out.append(PrintUtils.getNewline());
  }

  /**
   * Labelled one-line form: the header names the array type and the caller's label, then the
   * element list follows and the result ends with ";" and NEWLINE. print("v", new int[]{1, 2})
   * gives "int[] v = { 1, 2 };". The 1024 passed to StringBuilder is only an initial capacity.
   */
  public static String  print(String s , int[]           o) { StringBuilder sb = new StringBuilder(1024); sb.append("int[] " + s + " = ");           return print(                                               o,  sb, true ).toString();                    }
  /**
   * Multi-dimensional labelled forms pass a null prefix, which the private printers turn into an
   * empty one, so the outer braces start at column zero after the header.
   */
  public static String  print(String s , int[][]         o) { StringBuilder sb = new StringBuilder(1024); sb.append("int[][] " + s + " = ");         return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , int[][][]       o) { StringBuilder sb = new StringBuilder(1024); sb.append("int[][][] " + s + " = ");       return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , int[][][][]     o) { StringBuilder sb = new StringBuilder(1024); sb.append("int[][][][] " + s + " = ");     return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , byte[]          o) { StringBuilder sb = new StringBuilder(1024); sb.append("byte[] " + s + " = ");          return print(                                               o,  sb, true ).toString();                    }
  public static String  print(String s , byte[][]        o) { StringBuilder sb = new StringBuilder(1024); sb.append("byte[][] " + s + " = ");        return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , byte[][][]      o) { StringBuilder sb = new StringBuilder(1024); sb.append("byte[][][] " + s + " = ");      return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , byte[][][][]    o) { StringBuilder sb = new StringBuilder(1024); sb.append("byte[][][][] " + s + " = ");    return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , long[]          o) { StringBuilder sb = new StringBuilder(1024); sb.append("long[] " + s + " = ");          return print(                                               o,  sb, true ).toString();                    }
  public static String  print(String s , long[][]        o) { StringBuilder sb = new StringBuilder(1024); sb.append("long[][] " + s + " = ");        return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , long[][][]      o) { StringBuilder sb = new StringBuilder(1024); sb.append("long[][][] " + s + " = ");      return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , long[][][][]    o) { StringBuilder sb = new StringBuilder(1024); sb.append("long[][][][] " + s + " = ");    return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , float[]         o) { StringBuilder sb = new StringBuilder(1024); sb.append("float[] " + s + " = ");         return print(                                               o,  sb, true ).toString();                    }
  public static String  print(String s , float[][]       o) { StringBuilder sb = new StringBuilder(1024); sb.append("float[][] " + s + " = ");       return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , float[][][]     o) { StringBuilder sb = new StringBuilder(1024); sb.append("float[][][] " + s + " = ");     return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , float[][][][]   o) { StringBuilder sb = new StringBuilder(1024); sb.append("float[][][][] " + s + " = ");   return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , boolean[]       o) { StringBuilder sb = new StringBuilder(1024); sb.append("boolean[] " + s + " = ");       return print(                                               o,  sb, true ).toString();                    }
  public static String  print(String s , boolean[][]     o) { StringBuilder sb = new StringBuilder(1024); sb.append("boolean[][] " + s + " = ");     return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , boolean[][][]   o) { StringBuilder sb = new StringBuilder(1024); sb.append("boolean[][][] " + s + " = ");   return print(                                               o,  sb, true, null ).toString();              }
  public static String  print(String s , boolean[][][][] o) { StringBuilder sb = new StringBuilder(1024); sb.append("boolean[][][][] " + s + " = "); return print(                                               o,  sb, true, null ).toString();              }
  /**
   * Unlabelled forms print the same text without the header: new int[0] gives "{  };" followed by
   * NEWLINE, and a null array gives "<null>;".
   */
  public static String  print(                  int[]           o) { return print(                                 o,  new StringBuilder(),             true               ).toString(); }
  public static String  print(                  int[][]         o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  int[][][]       o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  int[][][][]     o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  byte[]          o) { return print(                                 o,  new StringBuilder(),             true               ).toString(); }
  public static String  print(                  byte[][]        o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  byte[][][]      o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  byte[][][][]    o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  long[]          o) { return print(                                 o,  new StringBuilder(),             true               ).toString(); }
  public static String  print(                  long[][]        o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  long[][][]      o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  long[][][][]    o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  float[]         o) { return print(                                 o,  new StringBuilder(),             true               ).toString(); }
  public static String  print(                  float[][]       o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  float[][][]     o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  float[][][][]   o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  boolean[]       o) { return print(                                 o,  new StringBuilder(),             true               ).toString(); }
  public static String  print(                  boolean[][]     o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  boolean[][][]   o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  public static String  print(                  boolean[][][][] o) { return print(                                 o,  new StringBuilder(),             true, null         ).toString(); }
  /**
   * Innermost printer used by every array dimension. Elements are joined with ", " inside "{ " and
   * " }"; a null array prints "<null>". Nested calls pass terminate=false so that only the
   * outermost array ends with ";" and a newline.
   */
  private static StringBuilder print(           int[]           o, StringBuilder     sb,   boolean terminate) { if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{ "); for (int j = 0; j < o.length;     ++j) { sb.append(o[j]);                   if (j != o    .length - 1) sb.append(", "); } sb.append(" }"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           long[]          o, StringBuilder     sb,   boolean terminate) { if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{ "); for (int j = 0; j < o.length;     ++j) { sb.append(o[j]);                   if (j != o    .length - 1) sb.append(", "); } sb.append(" }"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  /**
   * Elements go through StringBuilder.append(float), so 1 prints as 1.0 and NaN as NaN.
   */
  private static StringBuilder print(           float[]         o, StringBuilder     sb,   boolean terminate) { if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{ "); for (int j = 0; j < o.length;     ++j) { sb.append(o[j]);                   if (j != o    .length - 1) sb.append(", "); } sb.append(" }"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           boolean[]       o, StringBuilder     sb,   boolean terminate) { if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{ "); for (int j = 0; j < o.length;     ++j) { sb.append(o[j]);                   if (j != o    .length - 1) sb.append(", "); } sb.append(" }"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  /**
   * Each byte is widened to int when appended, so values print as signed decimals such as -1 or
   * 127.
   */
  private static StringBuilder print(           byte[]          o, StringBuilder     sb,   boolean terminate) { if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{ "); for (int j = 0; j < o.length;     ++j) { sb.append(o[j]);                   if (j != o    .length - 1) sb.append(", "); } sb.append(" }"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  /**
   * Writes prefix and "{" on one line, then each row on its own line as prefix, two spaces and the
   * inline 1-D form, with a comma after all but the last row, then prefix and "}". new
   * int[][]{{1}, {2, 3}} at top level gives "{", "  { 1 },", "  { 2, 3 }", "};" on four lines; a
   * null row prints "<null>".
   */
  private static StringBuilder print(           int[][]         o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { if (null != prefix) sb.append((prefix)); sb.append("  "); print(o    [j], sb, false            ); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           long[][]        o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { if (null != prefix) sb.append((prefix)); sb.append("  "); print(o    [j], sb, false            ); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           float[][]       o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { if (null != prefix) sb.append((prefix)); sb.append("  "); print(o    [j], sb, false            ); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           boolean[][]     o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { if (null != prefix) sb.append((prefix)); sb.append("  "); print(o    [j], sb, false            ); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           byte[][]        o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { if (null != prefix) sb.append((prefix)); sb.append("  "); print(o    [j], sb, false            ); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  /**
   * Each 2-D element is printed by the 2-D printer with prefix plus two spaces, and that printer
   * writes the prefix before its own "{". With an empty starting prefix the 2-D blocks open at two
   * spaces and their rows sit at four. Passing terminate=false keeps ";" off the inner blocks.
   */
  private static StringBuilder print(           int[][][]       o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           long[][][]      o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           float[][][]     o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           boolean[][][]   o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           byte[][][]      o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  /**
   * Adds one more level of two-space indentation over the 3-D printer, so with an empty starting
   * prefix the innermost rows sit six spaces deep.
   */
  private static StringBuilder print(           int[][][][]     o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           long[][][][]    o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           float[][][][]   o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           boolean[][][][] o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }
  private static StringBuilder print(           byte[][][][]    o, StringBuilder     sb,   boolean terminate, String prefix)    { if (null == prefix) prefix = NO_PREFIX; sb.append(prefix); if (null == o) sb.append(PrintUtils.INTERNAL_NULL); else { sb.append("{").append(PrintUtils.NEWLINE); for (int j = 0; j < o.length;     ++j) { print(o    [j], sb, false,     prefix+STANDARD_PREFIX); if (j != o    .length - 1) sb.append(",");                            sb.append(PrintUtils.NEWLINE); } sb.append(prefix).append("}"); } if (terminate) sb.append(";").append(PrintUtils.NEWLINE); return sb; }

  // Prints "<s>: " followed by each element and a space
  public static String print(String s, Collection<?> c) {
    // Both s and c must be non-null; each element, including a null printed as "null", is followed
    // by one space, so print("ids", [1, 2]) gives "ids: 1 2 " with a trailing space.
    StringBuilder sb = new StringBuilder(s);
    sb.append(": ");
    for (Object o : c) {
      sb.append(o);
      sb.append(" ");
    }
    return sb.toString();
  }

  // Returns a string that prints a string array in the following format [string1, string2]
  public static String print(String[] strings) {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    // The array itself must be non-null, while null entries print as "null"; entries are joined
    // with ", ", so {"a", "b"} gives "[a, b]".
    for (int i = 0; i < strings.length; ++i) {
      if (i > 0)
        sb.append(", ");
      sb.append(strings[i]);
    }
    sb.append("]");
    return sb.toString();
  }

  // Returns a string that prints an Object array in the following format [\nObject1, Object2]
  public static String print(Object[] objects) {
    StringBuffer sb = new StringBuffer();
    // The opening bracket is always followed by "\n", not NEWLINE, so new Object[]{1, 2} gives
    // "[", a newline, then "1, 2]".
    sb.append("[\n");
    for (int i = 0; i < objects.length; ++i) {
      if (i > 0) {
        // When the text so far ends in "\n", as when an earlier element's toString ends with a
        // newline, the comma is inserted before that newline so it stays on the element's line;
        // otherwise ", " is appended.
        if (sb.charAt(sb.length() - 1) == '\n') // if we already new line, add comma just before new line
          sb.insert(sb.length() - 1, ",");
        else
          sb.append(", ");
      }
      // if element is also an array, make a recursive call to print it
      if (null != objects[i] && objects[i].getClass().isArray()) {
        // copied element by element, so that an array of primitives prints too
        Object[] nested = new Object[Array.getLength(objects[i])];
        for (int j = 0; j < nested.length; j++)
          nested[j] = Array.get(objects[i], j);
        // Each nested level opens its own "[\n": new Object[]{1, new int[]{2, 3}} gives "[",
        // newline, "1, [", newline, "2, 3]]". Array.get returns boxed values such as Integer, so
        // primitive elements print through their toString.
        sb.append(print(nested));
      }
      else
        sb.append(objects[i]);
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Splits a millisecond count into hours, minutes, seconds and milliseconds; hours are not
   * wrapped into days. 90,061,001 ms gives ms 1, then 90,061 s gives sec 1, then 1,501 min gives
   * min 1 and hours 25, so the result is "25:01:01.001".
   */
  public static String getPrintableInterval(long time) {
    long num;
    long hours  = 0;
    long min    = 0;
    long sec    = 0;
    long days   = 0;

    // ms
    num = time;
    long ms = num % 1000;  num /= 1000;

    // The guards skip further division once nothing is left; the skipped fields stay at zero,
    // which is what the division would have produced.
    if (num > 0L) {
      sec  = num % 60;   num /= 60;
      if (num > 0) {
        min  = num % 60;   num /= 60;
        hours= num;
      }
    }

    return String.format(PrintUtils.HHMMSSMSMS_FMT, hours, min, sec, ms);
  }

  /**
   * Current time with no offset, in the same format as the Date overload.
   */
  public static String getPrintableTime() {
    return getPrintableTime(0L);
  }

  /**
   * Current time shifted by offsetMillis, which may be negative to show a time in the past.
   */
  public static String getPrintableTime(final long offsetMillis) {
    return PrintUtils.getPrintableTime(offsetMillis, new Date());
  }

  public static String getPrintableTime(final long offsetMillis, Date date) {
    // date.getTime() is called directly, so, unlike the one-argument Date overload, a null date
    // here raises NullPointerException.
    long time = date.getTime() + offsetMillis;
    return PrintUtils.getPrintableTime(new Date(time));
  }

  public static String getPrintableTime(Date  date) {
    // Uses the JVM default locale and time zone through String.format, giving year/month/day
    // hour:minute:second.millis with zero-padded fields.
    return null == date ? PrintUtils.THERE_ISNT_ONE : String.format(PrintUtils.DATE_FMT, date);
  }

  public static String getStackTraceStr(final Throwable throwable) {
    // Output goes through printStackTrace below, so linked exceptions and any class loader dump
    // are included; the flush makes sure everything the PrintWriter buffered has reached the
    // StringWriter before it is read.
    StringWriter  sw = new StringWriter();
    PrintWriter   pw = new PrintWriter(sw);
    printStackTrace(throwable, pw);
    pw.flush();
    return sw.toString();
  }

  public static String getStackTraceStr(StackTraceElement[] elements) {
    StringWriter  sw = new StringWriter();
    PrintWriter   pw = new PrintWriter(sw);
    // One line per frame, tab and "at " first in the usual stack-trace layout; elements must be a
    // non-null array.
    for (StackTraceElement  element : elements)
      pw.println("\tat " + element);

    pw.flush();
    return sw.toString();
  }

  // Prints the throwable and then each linked (target, wrapped or cause) exception in turn
  public static void printStackTrace(final Throwable throwable, PrintWriter pw) {
    Throwable  t = throwable;
    // Each pass prints one throwable, then chooses the next. For InvocationTargetException,
    // ClassNotFoundException and UndeclaredThrowableException the next is the exception each
    // wraps; for any other type the wrapped link is null. If that link is null, the cause of the
    // throwable just printed is used. For a RuntimeException caused by an IOException, both traces
    // print with "Linked exception:" between them, and the output ends with "No linked exception."
    // and a blank line.
    while (null != t) {
      final Throwable oldT = t;        // kept so the cause can be followed when no wrapped exception is found
      t.printStackTrace(pw);
      if        (t instanceof java.lang.reflect.InvocationTargetException) {
        t = ((InvocationTargetException) t).getTargetException();
      } else if (t instanceof java.lang.ClassNotFoundException) {
        t = ((ClassNotFoundException) t).getException();
        // After a ClassNotFoundException the context class loader chain is printed so its search
        // path appears next to the failure.
        printClassLoader(pw);
      } else if (t instanceof java.lang.reflect.UndeclaredThrowableException) {
        t = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
      } else {
        if        (t instanceof NoClassDefFoundError) {
          // A NoClassDefFoundError also gets the class loader dump, though it has no wrapped
          // exception to follow.
          printClassLoader(pw);
        } else if (t instanceof ClassNotFoundException) {
          printClassLoader(pw);
        }
        t = null;
      }
      pw.println("");

      // Runs after every branch, so even a wrapper whose wrapped exception is null continues down
      // its getCause chain.
      if (null == t)
        t = oldT.getCause();
      if (null != t)
        pw.println("Linked exception:");
      else {
        pw.println("No linked exception.");
        break;
      }
    }
    pw.println("");
  }

  public static String getClassLoaderStr() {          // Gets string of the current context class loader chain.
    StringWriter  sw = new StringWriter();
    PrintWriter   pw = new PrintWriter(sw);
    printClassLoader(pw);
    pw.flush();
    return sw.toString();
  }

  public static String getClassLoaderStr(final ClassLoader classLoader) {          // Gets string of the given class loader chain.
    StringWriter  sw = new StringWriter();
    PrintWriter   pw = new PrintWriter(sw);
    printClassLoader(classLoader, pw);
    pw.flush();
    return sw.toString();
  }

  public static void printClassLoader(PrintWriter pw) {
    // Inspects the context class loader of the calling thread, which may differ from the loader
    // that loaded this class, and labels it before the chain.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    pw.print("ContextClassLoader: ");
    printClassLoader(classLoader, pw);
  }

  /**
   * Walks from the given loader up through getParent, printing each loader's toString; for a
   * URLClassLoader each URL follows on a tab-indented line. A null starting loader prints just
   * "null".
   */
  public static void printClassLoader(ClassLoader classLoader, PrintWriter pw) {
    if (null == classLoader) {
      pw.println("null");
    } else {
      while (null != classLoader) {
        pw.println(classLoader.toString());
        if (classLoader instanceof URLClassLoader) {
          URL[] urls = ((URLClassLoader) classLoader).getURLs();
          if (null == urls) {
            pw.println("Has empty array of URLs.");
          } else {
            pw.println("Has " + urls.length + "URLS:");
            for (int i = 0; i < urls.length; ++i)
              pw.println("\t" + urls[i]);
          }
        }
        ClassLoader parent = classLoader.getParent();
        pw.println("");
        // Stops at a null parent, and also at a loader whose getParent returns itself, which would
        // otherwise loop forever.
        if (null != parent && parent != classLoader) {
          pw.println("Parent follows.");
          classLoader = parent;
        } else {
          pw.println("Has no parent.");
          classLoader = null;
        }
      }
    }
  }

  // Prints the two arrays side by side, marking differing values with "**"
  public static String print(float[][][][] a, float[][][][] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  /**
   * Walks only the indices both arrays share, so trailing elements of the longer one are not
   * printed; each level appends the text of the next lower dimension's comparison. Both arrays,
   * and each pair of sub-arrays, must be non-null. The result holds one line per pair of innermost
   * values, with no index labels.
   */
  private static StringBuilder print(float[][][][] a, float[][][][] b, StringBuilder sb) {
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(print(a[i], b[i]));
    }
    return sb;
  }

  public static String print(float[][][] a, float[][][] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  private static StringBuilder print(float[][][] a, float[][][] b, StringBuilder sb) {
    // 3-D level of the same walk: compares the shared indices only and appends each 2-D pair's
    // text.
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(print(a[i], b[i]));
    }
    return sb;
  }

  public static String print(float[][] a, float[][] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  private static StringBuilder print(float[][] a, float[][] b, StringBuilder sb) {
    // 2-D level: each row pair goes to the 1-D comparison, whose lines are appended in row order.
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(print(a[i], b[i]));
    }
    return sb;
  }

  public static String print(float[] a, float[] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  /**
   * Prints each value pair as "a<TAB>b" and adds "<TAB>**" when they differ: {1.0, 2.0} against
   * {1.0, 2.5} gives "1.0\t1.0" and "2.0\t2.5\t**". Comparison uses float !=, so NaN pairs are
   * always marked, while 0.0 and -0.0 count as equal and are not.
   */
  private static StringBuilder print(float[] a, float[] b, StringBuilder sb) {
    final boolean CHECK_DIFFS = true;
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(a[i] + "\t" + b[i]);
      if (CHECK_DIFFS && a[i] != b[i])
        sb.append("\t**");
      // Lines here end with a literal "\n", while the int comparison ends them with NEWLINE, so on
      // platforms whose separator is not "\n" the two outputs end their lines differently.
      sb.append("\n");
    }
    return sb;
  }

  public static String print(int[][] a, int[][] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  /**
   * Compares only the rows both arrays have, delegating each row pair to the 1-D int comparison.
   */
  private static StringBuilder print(int[][] a, int[][] b, StringBuilder sb) {
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(print(a[i], b[i]));
    }
    return sb;
  }

  public static String print(int[] a, int[] b) {
    StringBuilder   sb            = new StringBuilder(1024);
    return print(a, b, sb).toString();
  }

  /**
   * Same per-pair layout as the float version: {1, 2} against {1, 3} gives "1\t1" and "2\t3\t**",
   * each line ended with NEWLINE.
   */
  private static StringBuilder print(int[] a, int[] b, StringBuilder sb) {
    final boolean CHECK_DIFFS = true;
    for (int i = 0; i < a.length && i < b.length; ++i) {
      sb.append(a[i] + "\t" + b[i]);
      if (CHECK_DIFFS && a[i] != b[i])
        sb.append("\t**");
      sb.append(NEWLINE);
    }
    return sb;
  }
}
