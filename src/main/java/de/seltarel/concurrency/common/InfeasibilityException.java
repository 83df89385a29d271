package de.seltarel.concurrency.common;

/**
 * Checked exception signalling infeasibility.
 */
public class InfeasibilityException extends Exception {
  /**
   * Fixed, so serialized instances stay readable across builds while the fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Exception instance
   */
  public InfeasibilityException() {
    super();
  }

  /**
   * Exception instance with detail message
   * 
   * @param message
   *          Detail message for this exception instance
   */
  public InfeasibilityException( String message ) {
    super( message );
  }

  /**
   * Exception instance
   * 
   * @param message
   *          Detail message for this exception instance
   * @param cause
   *          The original exception
   */
  public InfeasibilityException( String message, Throwable cause ) {
    super( message, cause );
  }

  /**
   * Exception instance
   * 
   * @param cause
   *          The original exception
   */
  public InfeasibilityException( Throwable cause ) {
    // Throwable sets the message to cause.toString(), or null when the cause is null.
    super( cause );
  }
}
