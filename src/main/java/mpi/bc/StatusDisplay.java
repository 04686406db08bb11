package mpi.bc;

/**
 * Receives status and error messages for display.
 */
public interface StatusDisplay{
  /**
   * Displays a normal status message.
   */
  public void showstatus(String s);
    
  /**
   * Displays an error message.
   */
  public void showerror(String s);
}
