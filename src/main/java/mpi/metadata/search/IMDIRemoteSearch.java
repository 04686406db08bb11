package mpi.metadata.search;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Searches a remote search service: the query (with its [session] lines and the closing empty
 * line) is posted to the http URL, and each line of the answer is handed on. A proxy is taken
 * from Java's proxy settings.
 */
class IMDIRemoteSearch extends IMDISearch {
	private String service = null;
	private HttpURLConnection connection = null;

	IMDIRemoteSearch(String proxy) {
	}

	public void setSearchService(String service) {
		this.service = service;
	}

	public void run() {
		boolean finished = false;
		String error = null;
		try {
			connection = (HttpURLConnection) new URL(service).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(searchQuery.getBytes("UTF-8"));
			os.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#PROGRESS") && Float.parseFloat(line.substring(9)) == 1.0) {
					finished = true;
				}
				commandLineListener.stdOut(line);
			}
			br.close();
		} catch (Exception e) {
			System.err.println("IMDIRemoteSearch: error searching " + service + ": " + e);
			commandLineListener.stdOut("#ERROR " + e);
			error = "Error: " + e;
		}
		if (!finished) {
			commandLineListener.stdOut("#PROGRESS 1.0");
		}
		// after the progress, which shows the time taken
		if (error != null) {
			commandLineListener.stdOut("#DISPLAY " + error);
		}
		commandLineListener.flush();
	}

	public void cleanup() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
