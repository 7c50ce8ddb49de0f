/*
 * Counts how many times a singleton has been handed out and runs its unhook callback once that
 * count falls to zero. reset stores the callback and zeroes the count, inc and dec move it, and a
 * shared static list records each helper from reset until unhook so listTrackedSingletons can
 * print the outstanding ones to standard error.
 */
package com.ibm.apc.helpers.singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class APCSingletonHelper {
  private static final boolean DEBUG_UNHOOK = true;
  private int howManyGivenOut;
  private APCSingletonUnhookCallback cbck;
  /**
   * Class-wide; guarded by the class lock and matched by identity, since equals is not overridden
   * here.
   */
  private static final Collection<APCSingletonHelper> trackedSingletons = new ArrayList<APCSingletonHelper>();

  /**
   * The callback gets sent from each singleton that gets returned.
   */
  public void reset(APCSingletonUnhookCallback cbck) {
    howManyGivenOut = 0;
    this.cbck = cbck;
    if (DEBUG_UNHOOK) {
      synchronized (APCSingletonHelper.class) {
        // A second reset without an unhook in between prints the current stack and keeps a single
        // entry.
        if (trackedSingletons.contains(this)) {
          Thread.dumpStack();
        } else {
          trackedSingletons.add(this);
        }
      }
    }
  }

  public void inc() {
    ++howManyGivenOut;
  }

  public void dec() {
    --howManyGivenOut;
    // Example: reset, inc, inc, dec leaves 1, and the next dec reaches 0 and unhooks. Further decs
    // find cbck null and do nothing more.
    if (0 >= howManyGivenOut) {
      if (null != cbck) {
        cbck.reallyUnhook();
        if (DEBUG_UNHOOK) {
          synchronized (APCSingletonHelper.class) {
            if (!trackedSingletons.contains(this)) {
              Thread.dumpStack();
            } else {
              trackedSingletons.remove(this);
            }
          }
        }
      }
      cbck = null;
    }
  }

  public static void listTrackedSingletons() {
    if (DEBUG_UNHOOK) {
      synchronized (APCSingletonHelper.class) {
        if (!trackedSingletons.isEmpty()) {
          System.err.println("BEGIN singleton list");
          Iterator<APCSingletonHelper> iter = trackedSingletons.iterator();
          while (iter.hasNext()) {
            APCSingletonHelper aSingleton = iter.next();
            if (null != aSingleton.cbck) {
              System.err.println(" singleton " + aSingleton.cbck.getClass().getName() + " needs "
                  + aSingleton.howManyGivenOut + " unhooks.");
            } else {
              System.err.println(" singleton <null> needs " + aSingleton.howManyGivenOut + " unhooks.");
            }
          }
          System.err.println("END   singleton list");
        }
      }
    }
  }

  public interface APCSingletonUnhookCallback {
    void reallyUnhook();
  }

}
