package com.ibm.apc.helpers.exceptions;

public class APCException extends Exception {
  /**
   * Allocate the serial ID so we can override Exception.
   * */ 
  private static final long serialVersionUID = 2450568981307073786L;

  public APCException() { }

  public APCException(String message) {
    super(message);
  }

  public APCException(String message, Throwable cause) {
    super(message, cause);
  }

  public APCException(Throwable cause) {
    super(cause);
  }
}
