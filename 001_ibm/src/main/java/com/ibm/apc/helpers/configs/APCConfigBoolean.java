/*
 * Boolean config option that parses text and reports whether the stored value changed.
 */
package com.ibm.apc.helpers.configs;

public class APCConfigBoolean extends APCConfigOption<Boolean> {
  public APCConfigBoolean(String n, Boolean def) {
    super(n, def);
  }

  @Override
  public boolean setFromString(String s) throws NumberFormatException {
    // parseBoolean never throws: only "true", in any case, gives true, and any other text or null
    // gives false.
    return set(Boolean.parseBoolean(s));
  }
}
