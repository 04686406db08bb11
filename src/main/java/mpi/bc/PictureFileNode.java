package mpi.bc;

/**
 * Represents an image or photo resource.
 */
class PictureFileNode extends LanguageResourceNode
{
	PictureFileNode(String name)
	{
		super(name);
	}

	static SelectableIcon _PictureFile_icon = new SelectableIcon("media.xbm");

	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_PictureFile_icon);
	}
}
