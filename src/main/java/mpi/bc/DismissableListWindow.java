/*
 * A dismissable window showing a JList whose items can be replaced, with mouse listeners attached
 * to the list itself rather than the frame.
 */
package mpi.bc;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.RepaintManager;

public class DismissableListWindow 
	extends DismissableWindow
	implements ActionListener
{
	private JList _list;
	
	public DismissableListWindow(Vector items, String title, int width, int height)
	{
		super(new JList(items), title, width, height);
		// The superclass stores the list as its component; the cast recovers it as a JList.
		_list = (JList) _component;
	}
	public DismissableListWindow(JList  list, String title, int width, int height)
	{
		super(list, title, width, height);
		_list = (JList) _component;
	}
	/**
	 * Adds MouseListener to the JListObject itself.
	 */
	public void addMouseListener(MouseListener ml)
	{
		_list.addMouseListener(ml);
	}
	/**
	 * Resets the list and repaints it
	 */
	 public void reset(Vector items)
	 {
	 	_list.setListData(items);
		// Marks the list invalid so the repaint manager revalidates it after new data is set.
		RepaintManager.currentManager(_list).addInvalidComponent(_list);
	 }
}
