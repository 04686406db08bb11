package mpi.bc;

/**
 * A node whose file can be removed by the user.
 */
interface RemovableNode
{
	void remove();
}
