package com.ibm.apc.helpers.configs;

/**
 * Base class for all configurable task options.
 * @param <T> the type of the option's value
 */
public abstract class APCConfigOption<T> {
  private static final String fullClassName =
    APCConfigOption.class.getName();
  private static final String shortClassName = 
    fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

  private final T defaultValue;    // immutable
  private final String name;       // immutable
  private T value;                 // mutable value
  
  /**
   * Allocates a Config Option.
   * @param n the name of the config option.
   * @param def the default value of the option.
   */
  public APCConfigOption(String n, T def) {
    defaultValue = def;
    name = n;
    value = def;
  }
  
  /**
   * Allows a caller to set the current value of the option to a string.
   * @param s the string to try and set this option to
   * @return true if changed, false if not.
   * @throws NumberFormatException if it can't convert the string
   */
  public abstract boolean setFromString(String s)
    throws NumberFormatException;
  
  /**
   * Sees if the passed property name is yours or not.
   * @param someName name to query
   * @return true if it's yours, false if not
   */
  public synchronized boolean isYourName(String someName) {
    return (this.getName().equals(someName));
  }
  
  /**
   * Gets the name of the config option.
   * @return the name.
   */
  public synchronized String getName() {
    return name;
  }
  
  /**
   * Sets the current value of the option
   * @param newValue the new value to set
   * @return true if changed, false if not.
   */
  public synchronized boolean set(T newValue) {
    boolean ret = false; 
    
    if (!this.get().equals(newValue)) {
      value = newValue;
      ret = true;
    }
    
    return ret;
  }
  
  /**
   * Tells the config option to reset itself to the default value.
   * @return true if it was changed, false if it wasn't.
   */
  public synchronized boolean resetToDefault() {
    return set(defaultValue);
  }
  
  /** 
   * Accessor for the value.
   * @return the current value of the setting
   */
  public synchronized T get() {
    return value;
  }
  
  /**
   * Returns the default value of this option.
   * @return the default value.
   */
  public T getDefault() {
    return this.defaultValue;
  }
  
  /**
   * Returns the default value of this option as a string.
   * @return the default value as a string.
   */
  public String getDefaultAsString() {
    return this.defaultValue.toString();
  }
  
  /**
   * Prints the config option suitably for debug, etc.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    
    sb.append("{").
       append(shortClassName).append(" ").
       append("name=").append(this.name).append(", ").
       append("val=").append(this.value).append(", ").
       append("def=").append(this.defaultValue);
    sb.append("}");
    return sb.toString();
  }
}
