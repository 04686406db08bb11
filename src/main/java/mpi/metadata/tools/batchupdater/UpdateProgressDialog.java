/*
 * Shows a modal progress dialog for a batch update. A Timer firing every 100 ms refreshes the bar,
 * the sheet label and the remaining-time estimate from fields that setTotal, setProgress and
 * setSheet write. start records the zero time and starts the timer before setVisible(true), which
 * blocks the calling thread because the dialog is modal, so those setters and stop are called from
 * other code while it is shown.
 */
package mpi.metadata.tools.batchupdater;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

class UpdateProgressDialog extends JDialog implements ActionListener {
    
    private int total=0;
    private int progress=0;
    private Timer timer;

    private JProgressBar progressBar;
    private static ImageIcon SHEET_ICON = new ImageIcon(BatchUpdater.class.getResource("/mpi/metadata/tools/batchupdater/resources/updatesheet.gif"));
    
    private JLabel titleL;
    private JLabel sheetL;
    private JLabel timeL;
    
    private String sheetText="";
    
    private long nulltime=0;
    private long lastprogress=0;
    
    public UpdateProgressDialog(JFrame frame) {
	super(frame, "Batch Update Progress", true);
	init();
	setLocationRelativeTo(frame);
    }
    
    public UpdateProgressDialog(JDialog dialog) {
	super(dialog, "Batch Update Progress", true);
	init();
	setLocationRelativeTo(dialog);
    }
    
    private void init() {
	
	// Calls actionPerformed every 100 ms on the Swing event thread.
	timer = new Timer(100, this);
	
	Container cont = getContentPane();
	cont.setLayout(new BorderLayout(6,6));
	
	titleL = new JLabel("Updating...");
	titleL.setFont(new Font("Dialog", Font.BOLD, 20));
	titleL.setHorizontalAlignment(JLabel.LEFT);
	sheetL = new JLabel(SHEET_ICON);
	sheetL.setHorizontalAlignment(JLabel.LEFT);
	timeL = new JLabel("Time Remaining: -");
	timeL.setHorizontalAlignment(JLabel.LEFT);
	
	JPanel pP = new JPanel(new BorderLayout(6, 6));
	pP.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	
	sheetL.setPreferredSize(new Dimension(250, 20));
	JPanel tp = new JPanel(new BorderLayout(6,6));
	tp.add(titleL, BorderLayout.NORTH);
	tp.add(sheetL, BorderLayout.CENTER);
	progressBar = new JProgressBar();
	pP.add(tp, BorderLayout.NORTH);
	pP.add(progressBar, BorderLayout.CENTER);
	pP.add(timeL, BorderLayout.SOUTH);
	
	pP.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	
	cont.add(pP, BorderLayout.CENTER);
	
	pack();
    }
    
    public void start() {
	nulltime = System.currentTimeMillis();
	timer.start();
	setVisible(true);
    }
    
    public void stop() {
	timer.stop();
	setVisible(false);
    }
    
    public void setTotal(int total) {
	this.total=total;
    }
    
    public void setProgress(int progress) {
	// lastprogress holds the elapsed time at the most recent increase; repeated or lower values
	// leave it unchanged.
	if (progress > this.progress) {
	    lastprogress = System.currentTimeMillis()-nulltime;
	}
	this.progress=progress;
    }
    
    public void setSheet(String sheet) {
	sheetText = sheet;
    }
    
    public void actionPerformed(ActionEvent e) {
	long time = System.currentTimeMillis()-nulltime;
	double timeleft = 0;
	if ((total-progress)>0) {
	    if (progress >0) {
		// time per item, and the estimated fraction of the current item already done
		int tpp = ((int)time)/progress;
		double prgrsfrac = ((double) (time-lastprogress)) / ((double)tpp);
		// The cap keeps a stalled item from counting as more than one finished item.
		if (prgrsfrac > 1.0) {
		    prgrsfrac = 1.0;
		}
		double nprogress = progress + prgrsfrac;
		timeleft = (time / nprogress) * (total-nprogress);
	    }
	}
	int secs = (int)(timeleft/1000.0);
	String us = getTimeRemaining(secs);
	timeL.setText("Estimated Time Remaining: "+us);
	
	// Integer percent for the bar's default 0–100 range; progress 4 of 10 gives 40.
	progressBar.setValue((100*progress)/total);
	sheetL.setText(sheetText);
    }
    
    private String getTimeRemaining(int secs) {
	// Only the largest whole unit is shown, rounded down: 125 gives "2 minutes" and 3700 gives "1
	// hours". A value of zero, which is also the case before any progress, shows "Unknown".
	if (secs <= 0) return "Unknown";
	if (secs < 60) return ""+secs+" seconds";
	int mins = secs/60;
	secs = secs-(mins*60);
	if (mins < 60) return ""+mins+" minutes";
	int hrs = mins/60;
	return ""+hrs+" hours";
    }
}
