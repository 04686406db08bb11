/*
 * Stand-in for a type of the annotation tools of the separate annotation program, which is not
 * part of this one.
 */
package mpi.eudico.tool;

/**
 * Names an annotation tool a server offers; sent to the client.
 */
public interface ToolID extends java.io.Serializable {
	String getName();

	boolean isImplemented();
}
