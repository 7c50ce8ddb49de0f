package com.ibm.apc.helpers.configs;

/**
 * Implements a configurable option that is a Float.
 */
public class APCConfigFloat extends APCConfigOption<Float> {
  /**
   * Allocates a Float configuration option.
   * @param n the name of the config option.
   * @param def the default value of the option.
   */
  public APCConfigFloat(String n, Float def) {
    super(n, def);
  }

  /**
   * Utility method that takes a string and tries to convert it to a Float
   * and set the current value of the option.  If the string can't be converted,
   * throws a NumberFormatException.
   * @param s the string to try and set this option to
   * @return true if changed, false if not.
   */
  @Override
  public boolean setFromString(String s) throws NumberFormatException {
    return set(Float.parseFloat(s));
  }
}
