/*
 * Stand-in for the remote IMDI metadata search service that an "http:" search service names
 * (IMDIRemoteSearch posts its queries there), which cannot be had. It answers the same line
 * protocol from this machine, on the loopback address: the posted query goes to the project's
 * perl search, imdi_search.pl, over a search file (.dbf); given a corpus .imdi instead, it first
 * makes that file with CreateCorpusStructures.pl. The corpus root of the hits is sent as
 * $REMOTE_CORPUSROOT. Needs perl.
 *   java -cp corpus-browser.jar mpi.metadata.search.IMDISearchServer <port> <corpus.imdi | file.dbf>
 * The search service is then http://localhost:<port>/
 */
package mpi.metadata.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class IMDISearchServer {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: IMDISearchServer <port> <corpus.imdi | file.dbf>");
			System.exit(1);
		}
		System.out.println("IMDISearchServer: " + start(Integer.parseInt(args[0]), args[1]));
	}

	/**
	 * Starts the server and returns its search service URL.
	 */
	public static String start(int port, String source) throws Exception {
		File dir = Files.createTempDirectory("imdisearch").toFile();
		final File search = script(dir, "/perl/imdi_search.pl");
		String dbf = new File(source).getAbsolutePath();
		if (!dbf.endsWith(".dbf")) {
			File ccs = script(dir, "/mpi/metadata/search/CreateCorpusStructures.pl");
			String out = new File(dir, "corpus").getPath();
			Process p = new ProcessBuilder("perl", ccs.getPath(), dbf, "", out + ".hry", out + ".dbf")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			if (p.waitFor() != 0) {
				throw new Exception("cannot make a search file of " + source);
			}
			dbf = out + ".dbf";
		}
		final String dbfile = dbf;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					answer(ex, search, dbfile);
				} catch (Exception e) {
					System.err.println("IMDISearchServer: " + e);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	private static File script(File dir, String resource) throws Exception {
		File f = new File(dir, resource.substring(resource.lastIndexOf('/') + 1));
		InputStream in = IMDISearchServer.class.getResourceAsStream(resource);
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return f;
	}

	/**
	 * The query comes as UTF-8; the perl pipes are ISO-8859-1.
	 */
	private static void answer(HttpExchange ex, File search, String dbfile) throws Exception {
		String query = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		Process p = new ProcessBuilder("perl", search.getPath(), "-qf", dbfile).start();
		Writer in = new OutputStreamWriter(p.getOutputStream(), "ISO-8859-1");
		in.write(query.endsWith("\n\n") ? query : query + "\n\n");
		in.close();
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, 0);
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1"));
		Writer w = new OutputStreamWriter(ex.getResponseBody(), "UTF-8");
		String line;
		while ((line = out.readLine()) != null) {
			if (line.startsWith("$LOCAL_CORPUSROOT='")) {
				line = "$REMOTE_CORPUSROOT='file:" + line.substring("$LOCAL_CORPUSROOT='".length());
			}
			w.write(line + "\n");
			w.flush();
		}
		w.close();
		p.waitFor();
	}
}
