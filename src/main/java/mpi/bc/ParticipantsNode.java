package mpi.bc;

/**
 * The top node in branches with participants (IMDI 1.x); unlike ActorsNode its tag is the one set.
 */
class ParticipantsNode extends ActorsNode
{
	ParticipantsNode(FileNode context, CorSesBCnode lastCorpus)
	{
		super(context, lastCorpus);
	}

	public String getTag()
	{
		return _tag;
	}
}
