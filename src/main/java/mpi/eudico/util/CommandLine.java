package mpi.eudico.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Runs an external command (e.g. a perl script). Lines the command writes are handed to the
 * listener by two reader threads; stdIn writes to the command's input.
 */
public class CommandLine {
	private static final String CHARSET = "ISO-8859-1";
	private Process process = null;
	private Writer in = null;
	private CommandLineListener listener = null;

	public CommandLine() {
	}

	public void setCommandLineListener(CommandLineListener listener) {
		this.listener = listener;
	}

	/**
	 * The command is split at blanks; text between double quotes stays one argument, so
	 * "a b" and "" (an empty argument) can be passed.
	 */
	public void exec(String cmd, String[] envp, File dir) {
		Vector args = new Vector();
		StringBuffer arg = null;
		boolean quoted = false;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (arg == null) arg = new StringBuffer();
			} else if (c == ' ' && !quoted) {
				if (arg != null) args.add(arg.toString());
				arg = null;
			} else {
				if (arg == null) arg = new StringBuffer();
				arg.append(c);
			}
		}
		if (arg != null) args.add(arg.toString());
		try {
			process = Runtime.getRuntime().exec((String[]) args.toArray(new String[0]), envp, dir);
			in = new OutputStreamWriter(process.getOutputStream(), CHARSET);
			read(process.getInputStream(), false);
			read(process.getErrorStream(), true);
		} catch (IOException e) {
			System.err.println("CommandLine: cannot execute " + cmd + ": " + e);
			process = null;
			in = null;
		}
	}

	private void read(final InputStream is, final boolean err) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET));
					String line;
					while ((line = br.readLine()) != null) {
						if (listener == null) continue;
						if (err) listener.stdErr(line);
						else listener.stdOut(line);
					}
				} catch (IOException e) {
					// the stream closes when the process is destroyed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Writes s and a newline to the running command; does nothing when no command runs.
	 */
	public void stdIn(String s) {
		if (in == null) return;
		try {
			in.write(s + "\n");
			in.flush();
		} catch (IOException e) {
			System.err.println("CommandLine: error writing to command: " + e);
		}
	}

	public void destroy() {
		if (process != null) {
			process.destroy();
		}
		process = null;
		in = null;
	}
}
