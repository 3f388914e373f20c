/*
 * Checked exception for a rollback that failed. It can carry the list of exceptions collected
 * during the failure, and the first of them becomes the cause.
 */
package com.ibm.agent;

import java.util.List;

/**
 * The TransactionFailedException indicates that the transaction could not be rolled-back.
 */
public class TransactionFailedException extends Exception {

  /** Serial version ID */
  private static final long serialVersionUID = 917315529059028538L;

  private List<Exception> exceptions = null;

  public TransactionFailedException(String message) {
    super(message);
  }

  /**
   * The list must be non-empty, because get(0) becomes the cause. An empty list throws
   * IndexOutOfBoundsException.
   */
  public TransactionFailedException(List<Exception> exceptions) {
    super(exceptions.get(0));
    this.exceptions = exceptions;
  }

  public TransactionFailedException(String message, List<Exception> exceptions) {
    super(message, exceptions.get(0));
    this.exceptions = exceptions;
  }

  public TransactionFailedException(String message, Throwable cause) {
    super(message, cause);
  }

  public TransactionFailedException(Throwable cause) {
    super(cause);
  }

  /**
   * Returns null unless the exception was built with one of the list constructors.
   */
  public List<Exception> getExceptions() {
    return exceptions;
  }
}
