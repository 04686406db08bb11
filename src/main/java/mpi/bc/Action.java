/*
 * Callback that computes a string from a context object.
 */
package mpi.bc;

public interface Action {
    String execute(Object context);
}
