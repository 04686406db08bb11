/*
 * Declares one method that returns a text description of an object.
 */
package mpi.bc;

public interface DescriptedObject
{
	public String getDescription();
}
