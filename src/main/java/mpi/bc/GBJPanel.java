package mpi.bc;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The panel that extends JPanel to simplify the addition of
 * components using the GridBagLayout
 */
public class GBJPanel
extends JPanel
{
	// insets used to add borders to separate components
  private int inset = 5;

  /**
   * Sets the padding between the borders of the component and the borders of the its parent.
   *
   * @param n the value in pixels
   */
  public void setInset( int n ) {
    // Only components added after this call use the new value, since insets are copied into each
    // component's constraints when it is added.
    inset = n;
  }

	/**
	 * Add a component to the GridBag.
	 *
	 * @param	component		the component to add
	 * @param	gridx	 		index of the cell to place the component in
	 * @param	gridy	 		index of the cell to place the component in
	 * @param	gridwidth	define the size of the component
   * @param	gridheight	define the size of the component
	 * @param	fill 			defines in which direction a component is allowed to grow
	 * @param	anchor  	defines where within a cell a component is placed
	 * @param	weightx		weight compared to the other components
	 * @param	weighty 	weight compared to the other components
	 *
	 * @throws AWTException	Thrown if the panel's Layout Manager is not a GridBagLayout
	 */
	public void addComponent(	Component component,
														int gridx,
														int gridy,
														int gridwidth,
														int gridheight,
														int fill,
														int anchor,
														int weightx,
														int weighty )
	throws AWTException
	{
		LayoutManager lm = getLayout();
		// This fails only if setLayout replaced the GridBagLayout installed by the constructor.
		if( !(lm instanceof GridBagLayout) )
			throw new AWTException(	"Invalid layout" + lm );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		// This internal padding is a fixed 5 pixels, independent of setInset. It enlarges the
		// component's own minimum size.
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
    // The same inset applies on all four sides, so with the default 5 two neighbouring components
    // sit 10 pixels apart.
    gbc.insets = new Insets( inset, inset, inset, inset );

		// set the constraints
		((GridBagLayout)lm).setConstraints( component, gbc );

		add( component );
	}

	public GBJPanel()
	{
		super( new GridBagLayout() );
	}


}
