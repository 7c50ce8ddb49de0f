package com.ibm.apc.helpers.configs;

/**
 * Implements a configurable option that is an Integer.
 */
public class APCConfigInteger extends APCConfigOption<Integer> {
  /**
   * Allocates an Integer configuration option.
   * @param n the name of the config option.
   * @param def the default value of the option.
   */
  public APCConfigInteger(String n, Integer def) {
    super(n, def);
  }

  /**
   * Utility method that takes a string and tries to convert it to an
   * Integer and set the current value of the option.
   * If the string can't be converted, throws a NumberFormatException.
   * @param s the string to try and set this option to
   * @return true if changed, false if not.
   */
  @Override
  public boolean setFromString(String s) throws NumberFormatException {
    return set(Integer.parseInt(s));
  }
}
