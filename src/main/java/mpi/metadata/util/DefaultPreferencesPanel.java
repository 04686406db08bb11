package mpi.metadata.util;

import javax.swing.ImageIcon;

public class DefaultPreferencesPanel extends PreferencesPanel{

	/**
	 * The save icon is ignored and this panel adds no components.
	 */
	public DefaultPreferencesPanel(ImageIcon saveIcon)
	{
	}
	
	/**
	* Save action; this default panel has nothing to save.
	*/
	public void doSave()
	{
		
	}
	
	
	/**
	* Cancel action; this default panel has nothing to discard.
	*/
	public void doCancel()
	{
		
	}
}
