package com.ibm.apc.helpers.copyable;

/**
 * Implement this interface to indicate that your class
 * can run a deepCopy() function to make a full copy of an entire objects
 * hierarchy that can be operated on without affecting existing structures.
 */
public interface DeepCopyable<Q> {
  /**
   * Runs a deep copy and returns the new copy.
   * The returned object (and referenced objects) should
   * be fully independent deep copies of the original object hierarchy.
   * 
   * @return a copy of the current object and any objects it refers to.
   */
  public Q deepCopy();
}
