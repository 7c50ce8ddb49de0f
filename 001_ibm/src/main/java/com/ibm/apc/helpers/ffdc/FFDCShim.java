package com.ibm.apc.helpers.ffdc;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.PrintUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shim over FFDC to help handle FFDC methods in a consistent manner.
 */
public class FFDCShim {
  private static final String fullClassName =
    FFDCShim.class.getName();
  private static final String className = null;
  private static final Logger logger =
    Logger.getLogger(fullClassName, null);
  
  // <FFDC routines>  
  public static void processException(Throwable t, String v, String m) {
    getFFDCGate().processException1(t, v, m);
  } /* processException(Throwable, String, String) */

  public static void processException(Throwable t, String v, String m, Object o) {
    getFFDCGate().processException2(t, v, m, o);
  } /* processException(Throwable, String, String, Object) */

  public static void processException(Throwable t, String v, String m, Object[] o) {
    getFFDCGate().processException3(t, v, m, o);
  } /* processException(Throwable, String, String, Object[]) */
  
  public static void processException(Throwable t, String v, String m, Object o, Object[] os) {
    getFFDCGate().processException4(t, v, m, o, os);
  } /* processException(Throwable, String, String, Object, Object[]) */

  private static FFDCShim instance = null;
  private static final Map<String, Method> methodMap = GenericsHelpers.newHashMap();

  /**
   * Returns the shim, deciding on first use whether or not we can use
   * WAS FFDC or have to fall back to logging.
   * @return the shared shim instance.
   * */  
  private static synchronized FFDCShim getFFDCGate() {
    /// See if we have a link to methods.
    if (null == instance) {
      final String baseFFDCName, baseMethodName;
      baseFFDCName = "com.ibm.ws.ffdc.FFDCFilter";
      baseMethodName = "processException";

      /// Find the class reference -- if we find it, we're good.
      final Class<?> ffdcClass;
      boolean canDoFFDC = false;
      try {
        ffdcClass = Class.forName(baseFFDCName);
        canDoFFDC = true;
        
        /// Now do some extra work to twin up the parameter list.
        /// Search through the local class' processException() method
        /// signatures and then see if we can find the same signature
        /// in the FFDC filter class -- if we do, we're golden. If not, we'll
        /// assume we can't find processException() in the classpath and will
        /// fall back to using logger calls.
        final Method[] callerMethods = ffdcClass.getMethods();
        for (final Method checkMethod : FFDCShim.class.getDeclaredMethods()) {
          if ((checkMethod.getName().startsWith(baseMethodName)) &&
              (!Modifier.isStatic(checkMethod.getModifiers()))) {

            final Class<?>[] checkParams = checkMethod.getParameterTypes();

            Method finalMethod = null;
            for (final Method testMethod : callerMethods) {
              if (testMethod.getName().startsWith(baseMethodName)) {
                final Class<?>[] testParams = testMethod.getParameterTypes();
                  
                if (checkParams.length == testParams.length) {
                  boolean matched = true;
                    
                  for (int ii = 0; ii < checkParams.length; ii++) {
                    if (!(testParams[ii].equals(checkParams[ii]))) {
                      matched = false;
                      break;
                    } /* if not same */
                  } /* compare parameter types */
              
                  if (matched) {
                    finalMethod = testMethod;
                    break;
                  }
                } /* same number of parameters? */
              } /* if method name matches */
            } /* foreach caller method */
            
            if (null == finalMethod) {
              canDoFFDC = false; // if we can't find processException(...) in the classpath
              methodMap.clear();
              break;
            } else {
              methodMap.put(checkMethod.getName(), finalMethod);
            } /* if matching method found */
          } /* if it cares about processException(...) */
        } /* foreach local method */
      } catch (final ClassNotFoundException cnfe) { canDoFFDC = false; }
      instance = new FFDCShim(canDoFFDC);
    }
    
    return instance;
  } /* getFFDCGate() */
  
  /// Whether or not we can use FFDC or not.
  private final boolean useWASFFDC;
  
  private FFDCShim(final boolean canUseWASFFDC) {
    useWASFFDC = canUseWASFFDC;
    if (logger.isLoggable(Level.FINER))
      logger.logp(Level.FINER, className, "FFDCGate",
        (useWASFFDC ? "Using" : "Not using") + " WAS FFDC.");
}
  
  // <FFDC routines hidden here>
  private void processException1(
    final Throwable t, final String v, final String m) {
    if (useWASFFDC) {
      final String method = Thread.currentThread().getStackTrace()[2].getMethodName();
      final Method target = methodMap.get("processException1");
      try {
        target.invoke(null, t, v, m);
      } catch (final Exception x) {
        logger.logp(Level.FINER, className, method,
          "ERROR: Caught exception attempting to call WASFFDC" + PrintUtils.getStackTraceStr(x));
      }
    } else {
      logger.logp(Level.FINER, className, "processException",
        v + " " + m + " " + PrintUtils.getStackTraceStr(t));
    }
  }
  
  private void processException2(
    final Throwable t, final String v, final String m, final Object o1) {
    if (useWASFFDC) {
      final String method = Thread.currentThread().getStackTrace()[2].getMethodName();
      final Method target = methodMap.get("processException2");
      try {
        target.invoke(null, t, v, m, o1);
      } catch (final Exception x) {
        logger.logp(Level.FINER, className, method,
          "ERROR: Caught exception attempting to call WASFFDC" + PrintUtils.getStackTraceStr(x));      
      }
    } else {
      logger.logp(Level.FINER, className, "processException",
        v + " " + m + " " + o1 + " " + PrintUtils.getStackTraceStr(t));
    }
  }

  private void processException3(
    final Throwable t, final String v, final String m, final Object[] os) {
    if (useWASFFDC) {
      final String method = Thread.currentThread().getStackTrace()[2].getMethodName();
      final Method target = methodMap.get("processException3");
      try {
        target.invoke(null, t, v, m, os);
      } catch (final Exception x) {
        logger.logp(Level.FINER, className, method,
          "ERROR: Caught exception attempting to call WASFFDC" + PrintUtils.getStackTraceStr(x));      
      }
    } else {
      logger.logp(Level.FINER, className, "processException",
        v + " " + m + " " + os + " " + PrintUtils.getStackTraceStr(t));
    }
  }

  private void processException4(
    final Throwable t, final String v, final String m, final Object o1, final Object[] os) {
    if (useWASFFDC) {
      final String method = Thread.currentThread().getStackTrace()[2].getMethodName();
      final Method target = methodMap.get("processException4");
      try {
        target.invoke(null, t, v, m, o1, os);
      } catch (final Exception x) {
        logger.logp(Level.FINER, className, method,
          "ERROR: Caught exception attempting to call WASFFDC" + PrintUtils.getStackTraceStr(x));      
      }
    } else {
      logger.logp(Level.FINER, className, "processException",
        v + " " + m + " " + o1 + " " + os + " " + PrintUtils.getStackTraceStr(t));
    }
  }
} /* class FFDCShim */
