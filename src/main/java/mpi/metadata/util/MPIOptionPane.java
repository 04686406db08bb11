package mpi.metadata.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Options pane similar to JOptionPane but with more design freedom.
 *
 */
public class MPIOptionPane extends JPanel{

	/**
	 * Constants that made up meaningful "codes" for the clients of this class.
	 *
	 */
	public static int OK_OPTION = 0;
	/**
	 * OK_OPTION is both an options value (a single OK button) and a result. CANCEL_OPTION is only
	 * ever returned, never passed as options.
	 */
	public static int CANCEL_OPTION=-1;
	public static int OK_CANCEL_OPTION = 1; 
	
	/** The hosting dialog*/
	private static JDialog dialog;

	/** The result of the most recent dialog*/
	private int selectedOption;
	
	/**
	 * Show a message in a simple dialog with some warning image and an OK button.
	 * @param parent, the parent component that triggers display of this dialog
	 * @param title, the title of this dialog (also shown in some frame deocrations)
	 * @param text, the actual message to display
	 */
	public static void showWarningDialog(Component parent, String title, String text){
		showWarningDialog(parent, title, text, (JComponent)null);
	}
	/**
	 * Show a message in a more complex dialog with some warning image and an OK button..
	 * @param parent, the parent component that triggers display of this dialog
	 * @param title, the title of this dialog (also shown in some frame deocrations)
	 * @param text, the actual message to display
	 * @param optional JComponent, this component is displayed centered below the text. The component could be e.g. a
	 * panel with concrete explainations and suggestions how to resolve solve the error. 
	 */
	public static void showWarningDialog(Component parent, String title, String text, JComponent component){
		ImageIcon warningIcon = new ImageIcon(MPIOptionPane.class.getResource(
                "/mpi/metadata/util/resources/warning.gif"));
		// These overloads always request OK_OPTION, so the result is dropped.
		showMessageDialog(parent, title, warningIcon, text, component, OK_OPTION);
	}
	
	public static int showWarningDialog(Component parent, String title, String text, int options){
		return showWarningDialog(parent, title, text, (JComponent)null, options);
	}
	public static int showWarningDialog(Component parent, String title, String text, JComponent component, int options){
		ImageIcon warningIcon = new ImageIcon(MPIOptionPane.class.getResource(
                "/mpi/metadata/util/resources/warning.gif"));
		return showMessageDialog(parent, title, warningIcon, text, component, options);
	}
	
	
	
	/**
	 * Show a message in a simple dialog with some error image and an OK button.
	 * @param parent, the parent component that triggers display of this dialog
	 * @param title, the title of this dialog (also shown in some frame deocrations)
	 * @param text, the actual message to display
	 */
	public static void showErrorDialog(Component parent, String title, String text){
		showErrorDialog(parent, title, text, (JComponent)null);
	}
	/**
	 * Show a message in a more complex dialog with some error image and an OK button..
	 * @param parent, the parent component that triggers display of this dialog
	 * @param title, the title of this dialog (also shown in some frame deocrations)
	 * @param text, the actual message to display
	 * @param optional JComponent, this component is displayed centered below the text. The component could be e.g. a
	 * panel with concrete explainations and suggestions how to resolve solve the error. 
	 */
	public static void showErrorDialog(Component parent, String title, String text, JComponent component){
		ImageIcon warningIcon = new ImageIcon(MPIOptionPane.class.getResource(
                "/mpi/metadata/util/resources/error.gif"));
		showMessageDialog(parent, title, warningIcon, text, component, OK_OPTION);
	}
	
	public static int showErrorDialog(Component parent, String title, String text, int options){
		return showErrorDialog(parent, title, text, (JComponent)null, options);
	}
	public static int showErrorDialog(Component parent, String title, String text, JComponent component, int options){
		ImageIcon warningIcon = new ImageIcon(MPIOptionPane.class.getResource(
                "/mpi/metadata/util/resources/error.gif"));
		return showMessageDialog(parent, title, warningIcon, text, component, options);
	}
	
	
	/** The "central" showMessageDialog facility of this class.
	 * @param text, the actual message to display
	 */
	public static void showMessageDialog(Component parent, String title, ImageIcon icon, String text){
		showMessageDialog(parent, title, icon, text, (JComponent)null, OK_OPTION);
	}
	
	public static void showMessageDialog(Component parent, String title, ImageIcon icon, String text, JComponent component){
		showMessageDialog(parent, title, icon, text,component, OK_OPTION);
	}
	
	public static int showMessageDialog(Component parent, String title, ImageIcon icon, String text, int options){
		return showMessageDialog(parent, title, icon, text, (JComponent)null, options);
	}
	
	public static int showMessageDialog(Component parent, String title, ImageIcon icon, String text, JComponent component, int options){
		// A dialog inside a JFrame is owned by the frame. Otherwise it is owned by the nearest
		// JDialog. If neither is found, pdialog is null and the dialog is built without an owner.
		JFrame frame = findFrame(parent);
		if (frame != null) {
			// The dialog goes into the static field before the pane is built below, because
			// init sets the default button on this dialog and ButtonListener hides it.
			dialog = new JDialog(frame, title, true);
		} else {
			JDialog pdialog = findDialog(parent);
			dialog = new JDialog(pdialog, title, true);
		}
		
		if (dialog != null) { 
			Container cont = dialog.getContentPane();
			MPIOptionPane pane = new MPIOptionPane(icon, text, component, options);
			cont.setLayout(new BorderLayout());
			cont.add(pane, BorderLayout.CENTER);
			dialog.pack();
			// This runs after pack so the final size is used for placing the dialog relative to
			// parent.
			dialog.setLocationRelativeTo(parent);
			
			// The dialog is modal, so this blocks until a button hides it; the choice can then be
			// read. Closing the window without a button leaves selectedOption at 0, which equals
			// OK_OPTION.
			dialog.setVisible(true);
			return pane.getSelectedOption();
		}
		return -1;
	}
	
 /**
  * Returns parentComp itself or its nearest JFrame ancestor. Anything that is not a Container,
  * including null, yields null.
  */
 private static JFrame findFrame(Component parentComp){
 		if(!(parentComp instanceof Container))
		{
			return null;
		}
 		Container parent = (Container) parentComp;
		if(parent == null){
			return null;
		}else if(parent instanceof JFrame){
			return (JFrame)parent;
		}else if((parent.getParent()) instanceof JFrame)
		{
			return (JFrame) parent.getParent();
		}else if(parent.getParent()!=null){
			return findFrame(parent.getParent());
		}
		
		return null;
		
	}
 
 /**
  * This is consulted only when no JFrame was found, and walks the parent chain the same way.
  */
 private static JDialog findDialog(Component parentComp){
	 if(!(parentComp instanceof Container))
		{
			return null;
		}
	 Container parent = (Container) parentComp;
	 if(parent == null){
			return null;
		}else if(parent instanceof JDialog){
			return (JDialog)parent;
		}else if((parent.getParent()) instanceof JDialog)
		{
			return (JDialog) parent.getParent();
		}else if(parent.getParent()!=null){
			return findDialog(parent.getParent());
		}
		
		return null;
 }
	
	/**
	 * Private constructor.
	 * @param icon, The Icon to display, usually one of warning.gif and error.gif 
	 * @param text, the message to display
	 * @param component, the optional component to display below the text message
	 */
	private MPIOptionPane(ImageIcon icon, String text, JComponent component, int options){
		// The constructor is private, so panes are created only by showMessageDialog, after dialog
		// has been set.
		init(icon, text, component, options);
	}
	
	
	/**
	 * All the inner details of laoying out the message text, the optional component
	 * and the OK button.
	 */
	private void init(ImageIcon icon, String text, JComponent component, int options){
		setLayout(new BorderLayout());
	
		// By default the text is laid out for 400 pixels. With an extra component, the text
		// follows that component's preferred width, so both line up.
		int width = 400;
		if(component!=null)
			width = component.getPreferredSize().width;
		
		/** First, some margin control*/
		JPanel messagePanel = new JPanel(new BorderLayout(10,10));
		messagePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		/** The icon goes in at the left*/
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setVerticalAlignment(JLabel.TOP);
		
		/** .. allright take some fancy font for some error info. But we need word wrapping*/
		/** Todo: compute the lines and their distances mathematically*/
		
		JTextArea messageTA = new JTextArea(text);
		messageTA.setFont(new Font("Dialog", Font.BOLD, 12));
		messageTA.setWrapStyleWord(true); 
		messageTA.setLineWrap(true);
		/** It must behave like a label*/
		messageTA.setEditable(false);
		messageTA.setBorder(null);
		messageTA.setOpaque(false);
		
		// The 30 pixels are the left and right empty border (10 each) plus the 10 pixel gap beside
		// the icon. For example, width 400 with a 32 pixel icon leaves 338.
		int tawidth = width - iconLabel.getPreferredSize().width - 30;
		messageTA.setSize(tawidth, 200);
		int lines = messageTA.getLineCount();
		int lineHeight = messageTA.getFontMetrics(messageTA.getFont()).getHeight();
		
		int size = lines * lineHeight;
		
		// The width set here is the width the wrapped text is laid out against.
		messageTA.setSize(tawidth, lineHeight);
		/**..and put it all together*/
		messagePanel.add(iconLabel, BorderLayout.WEST);
		messagePanel.add(messageTA,  BorderLayout.CENTER);
		add(messagePanel, BorderLayout.NORTH);
		
		/**Add it later, if needed*/
		if(component!=null)
			add(component, BorderLayout.CENTER);
		
		/** Deal with the button panel*/
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(new EtchedLineBorder(),
		                                                         BorderFactory.createEmptyBorder(6,10,6,10)));
		
		// One listener serves every button and tells them apart by action command. The commands
		// set below must match the strings tested in ButtonListener.
		ButtonListener butl = new ButtonListener();
		/** Buttons*/
		if(options == OK_OPTION){
			JButton okb = new JButton("OK"); 
			okb.addActionListener(butl);
			okb.setActionCommand("OK");
			/** Set it as default button*/
			dialog.getRootPane().setDefaultButton(okb);
			/** Add it to the panel*/
			buttonPanel.add(okb);
		}
		
		if(options == OK_CANCEL_OPTION){
			JButton okb = new JButton("OK"); 
			okb.addActionListener(butl);
			okb.setActionCommand("OK");
			/** Set it as default button*/
			dialog.getRootPane().setDefaultButton(okb);
			/** Add it to the panel*/
			buttonPanel.add(okb);
			JButton cancelb = new JButton("Cancel");
			cancelb.addActionListener(butl);
			cancelb.setActionCommand("CANCEL");
			buttonPanel.add(cancelb);
		}
		
		// An options value other than OK_OPTION or OK_CANCEL_OPTION leaves this panel without
		// buttons.
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private int getSelectedOption(){
		return selectedOption;
	}
			
	
	/**
	 * This writes selectedOption of the enclosing pane, then hides the static dialog, which
	 * releases the blocking setVisible call in showMessageDialog.
	 */
	private class ButtonListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getActionCommand().equals("OK")){
				selectedOption = OK_OPTION; 
				dialog.setVisible(false);
			}
			if(e.getActionCommand().equals("CANCEL")){
				selectedOption = CANCEL_OPTION;
				dialog.setVisible(false);
			}
		}
	}
	
}
