package mpi.bc;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.ProgressMonitorInputStream;

/**
 * A ProgressMonitorInputStream told the size of the stream, which URL streams do not report.
 */
public class MyProgressMonitorInputStream extends ProgressMonitorInputStream {
	public MyProgressMonitorInputStream(Component parent, Object message, InputStream in, int size) {
		super(parent, message, in);
		if (size > 0) getProgressMonitor().setMaximum(size);
	}
}
