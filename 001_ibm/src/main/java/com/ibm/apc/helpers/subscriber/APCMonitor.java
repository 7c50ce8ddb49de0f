package com.ibm.apc.helpers.subscriber;

import java.util.Map;

/**
 * The consumer of monitor API
 * <p>
 * This represents a monitor which yields a collection of monitored objects.
 *
 * @param <Q> Q
 */
public interface APCMonitor<Q> {
  /**
   * Get the monitor output without copying it in any way. This is dangerous since
   * once received there's no protection against changes made by the monitor
   * to those objects.
   *
   * @return monitor output
   */
  Map<String, Q> getAllNoCopy();

  /**
   * Unhooks this monitor
   */
  void unhook();
}
