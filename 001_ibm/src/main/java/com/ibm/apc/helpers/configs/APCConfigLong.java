/*
 * Long-valued option that parses its value from decimal text.
 */
package com.ibm.apc.helpers.configs;

public class APCConfigLong extends APCConfigOption<Long> {
  public APCConfigLong(String n, Long def) {
    super(n, def);
  }

  @Override
  public boolean setFromString(String s) throws NumberFormatException {
    // Invalid or null text throws NumberFormatException before set runs.
    return set(Long.parseLong(s));
  }
}
