/*
 * Drives the browser end to end. A single main window, opened by Browser.main on the bundled test
 * corpus, is shared by most tests through the static fields; tests that need another root open
 * their own BrowseTool and dispose it. Actions are fired the way the UI fires them: doNodeAction,
 * actionPerformed with a command string, or synthetic key and mouse events, often on the event
 * thread through invokeAndWait. Results that arrive later are polled with waitFor, and replies to
 * prompts are set beforehand with answer. Global switches are set back in finally blocks so that
 * later tests see the defaults.
 */
package mpi.bc;

import static mpi.bc.CoreFixture.*;
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The browser's jobs, run in the main window that Browser.main opens on the test corpus.
 */
public class BrowserJobsTest {
	/**
	 * Directory made by newHome for this run; the cache folder, the temporary corpora and the
	 * local tool's output file are all written under it.
	 */
	static File home;
	/**
	 * The window opened in start, its tree panel and the TestCorpus node are shared by all tests,
	 * so a test that changes them, such as the basket, must leave them as the other tests expect.
	 */
	static BrowseTool bt;
	static DirBrowsPanel dp;
	static DefaultMutableTreeNode corpus;

	/**
	 * Runs once before every test. The tool configuration is written into the cache folder before
	 * the browser starts, and localTool depends on the Copy Audio entry it defines.
	 */
	@BeforeClass
	public static void start() throws Exception {
		home = newHome("bcjobs");
		File cache = new File(home, ".imdi-bc");
		cache.mkdirs();
		// a local tool for sessions with audio: copies the audio file into the home directory
		try (FileWriter w = new FileWriter(new File(cache, "LocalTools.xml"))) {
			w.write("<LocalTools><Entry Node=\"Session\" Name=\"Copy Audio\"><Resources MimeType1=\"audio/*\"/>"
				+ "<Command Platform=\"UNIX\">cp $F1 " + new File(home, "copied.wav") + "</Command></Entry></LocalTools>");
		}
		String[] args = {dataPath("corpus.imdi")};
		// Browser.main builds Swing windows, so it runs on the event thread; invokeAndWait also
		// makes start wait until the window exists before getCurrentBrowseTool is read.
		SwingUtilities.invokeAndWait(() -> Browser.main(args));
		bt = BrowseTool.getCurrentBrowseTool();
		dp = bt._dirBrowsPanel;
		// Most tests start from this node, found by its display name among the children of the
		// tree root.
		corpus = child(dp, (DefaultMutableTreeNode) dp.treeModel.getRoot(), "TestCorpus");
	}

	/** The command-line corpus: its sub-corpus, expanded lazily, and its 3.0 and 1.x sessions. */
	@Test
	public void openCorpusFromCommandLine() {
		// Browser.main must register the window it opens in Browser.browseTools.
		assertTrue(Browser.browseTools.contains(bt));
		assertNotNull(child(dp, corpus, "Session30"));
		assertNotNull(child(dp, corpus, "Session1x"));
		DefaultMutableTreeNode sub = child(dp, corpus, "SubCorpus");
		// The sub-corpus is a full corpus node whose first child is a link node (CorpusRefBCnode),
		// while Session30b beneath it is a full session node.
		assertTrue(node(sub) instanceof CorpusBCnode);
		assertTrue(node((DefaultMutableTreeNode) sub.getFirstChild()) instanceof CorpusRefBCnode);
		assertTrue(node(child(dp, sub, "Session30b")) instanceof SessionBCnode);
	}

	/** The Root URL field with Enter opens a directory; .imdi files appear as their corpus or session. */
	@Test
	public void rootUrlFieldOpensDirectory() throws Exception {
		// A separate window, so replacing its root does not disturb the shared one; it is disposed
		// at the end.
		BrowseTool b = new BrowseTool();
		String dir = new File(dataPath("corpus.imdi")).getParent();
		// Enter is sent as a KEY_PRESSED event on the event thread; the new root must be in place
		// when invokeAndWait returns, since the asserts read it at once.
		SwingUtilities.invokeAndWait(() -> {
			b._dirBrowsPanel.topnode_field.setText(dir);
			b._dirBrowsPanel.topnode_field.dispatchEvent(new KeyEvent(b._dirBrowsPanel.topnode_field,
				KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot();
		// In directory mode sub-folders become DirectoryNodes, an .imdi file shows under its
		// session name (Session30, not session30.imdi), and an html file becomes an InfoFileNode.
		assertTrue(node(root) instanceof DirectoryNode);
		assertTrue(node(child(b._dirBrowsPanel, root, "media")) instanceof DirectoryNode);
		assertTrue(node(child(b._dirBrowsPanel, root, "Session30")) instanceof SessionBCnode);
		assertTrue(node(child(b._dirBrowsPanel, root, "notes.html")) instanceof InfoFileNode);
		b.dispose();
	}

	/** Selecting nodes: description and info; an html info file in the info panel; a corpus becomes current. */
	@Test
	public void selectNodes() throws Exception {
		DefaultMutableTreeNode session = child(dp, corpus, "Session30");
		// The description and info texts are checked right after the click, whereas the html notes
		// page is awaited with waitFor because it arrives later.
		click(dp, session);
		assertTrue(bt.getDescriptionPanel().getText().startsWith("Two speakers talk about the weather."));
		assertTrue(bt.getInfoPanel().getText().startsWith("Session information:"));
		click(dp, child(dp, session, "Notes"));
		assertTrue(waitFor(() -> bt.getInfoPanel().getText().contains("Notes on the")));
		click(dp, corpus);
		// Selecting a corpus makes its structure service the current CorpusStructure, and the
		// window must report the same service.
		assertEquals(((CorpusBCnode) node(corpus)).getCorpusStructureService(), CorpusStructure.getCurrent().toString());
		assertEquals(CorpusStructure.getCurrent().toString(), bt.getCurrentCorpusStructureService());
	}

	/** Popup menu commands on a session and its resources, and a command run in a window. */
	@Test
	public void nodeActions() throws Exception {
		DefaultMutableTreeNode session = child(dp, corpus, "Session30");
		SessionBCnode s = (SessionBCnode) node(session);
		// Show As HTML is awaited with waitFor, while the plain Show of weather.txt and List
		// Sessions are checked right after their calls.
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(s, "Show As HTML"), session));
		assertTrue(waitFor(() -> bt.getInfoPanel().getText().contains("Weather talk")));
		DefaultMutableTreeNode txt = child(dp, session, "weather.txt");
		dp.doNodeAction(action(node(txt), "Show"), txt);
		assertTrue(bt.getInfoPanel().getText().startsWith("Anna: het regent."));
		// The returned node is discarded; the lookup is only done for its effect on the tree
		// before List Sessions runs.
		child(dp, corpus, "SubCorpus");
		dp.doNodeAction(action(node(corpus), "List Sessions"), corpus);
		assertTrue(bt.getInfoPanel().getText().contains("session30.imdi"));
		// An ad hoc execInWindow action whose argument is the shell command, trailing spaces
		// included; the window must end up holding exactly echo's single output line.
		dp.doNodeAction(new NodeAction("Echo", "execInWindow", new String[]{"echo \"hello\"  "}), session);
		// The first showing ProcessTextWindow in getWindows order is taken, so windows from
		// earlier runs must be closed, as w.close does here.
		ProcessTextWindow w = (ProcessTextWindow) java.util.Arrays.stream(java.awt.Window.getWindows())
			.filter(x -> x instanceof ProcessTextWindow && x.isShowing()).findFirst().get();
		assertTrue(waitFor(() -> w._textarea.getText().equals("hello\n")));
		w.close();
	}

	/** A local tool from the configuration runs its command on the session's audio file. */
	@Test
	public void localTool() throws Exception {
		DefaultMutableTreeNode session = child(dp, corpus, "Session30");
		// The copy is checked by comparing byte lengths with the source wav; waitFor polls because
		// cp runs as a separate process.
		dp.doNodeAction(action(node(session), "Copy Audio"), session);
		long len = new File(dataPath("media/weather.wav")).length();
		assertTrue(waitFor(() -> new File(home, "copied.wav").length() == len));
	}

	/** Basket: add a corpus, save; the next browse tool restores it. */
	@Test
	public void basketSavedAndRestored() throws Exception {
		// Add puts the selected node into the basket, so the corpus is clicked first.
		click(dp, corpus);
		dp.actionPerformed(new ActionEvent(dp, 0, "Add"));
		assertEquals(1, dp.getSelectedNodes().size());
		// The reply is set before Save runs on the event thread, so the prompt raised there finds
		// it waiting.
		answer(null, true);
		SwingUtilities.invokeAndWait(() -> dp.actionPerformed(new ActionEvent(dp, 0, "Save")));
		assertTrue(new File(BCApp.cacheDir, "SelectedCorpora.xml").exists());
		// A new window must show the same basket, which it can only take from the saved
		// SelectedCorpora.xml.
		BrowseTool b = new BrowseTool();
		assertEquals(dp.getSelectedNodes(), b._dirBrowsPanel.getSelectedNodes());
		assertTrue(b.getSelectedNodesXmlSpec().contains("TestCorpus"));
		b.dispose();
		// Clear empties the shared window's basket again so other tests find it empty.
		dp.actionPerformed(new ActionEvent(dp, 0, "Clear"));
		assertEquals(0, dp.getSelectedNodes().size());
	}

	/** A bookmark added from the node menu, opened with a double click; a cancelled name adds none. */
	@Test
	public void bookmarks() throws Exception {
		// n is read first because the bookmark list may already hold entries; the new bookmark is
		// expected at index n.
		int n = bt.getBookmarks().getBookmarkEntries().size();
		answer("mine", true);
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(node(corpus), "Add to Bookmarks"), corpus));
		// The second attempt has a cancelled answer and must add nothing, hence n + 1 after two
		// attempts.
		answer("other", false);
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(node(corpus), "Add to Bookmarks"), corpus));
		assertEquals(n + 1, bt.bookmarkList.getModel().getSize());
		assertEquals("mine", bt.bookmarkList.getModel().getElementAt(n).toString());
		// The bookmark made in bt must show in a new window's list at the same index n.
		BrowseTool b = new BrowseTool();
		// The double click (click count 2) goes straight to each mouse listener of the list, at a
		// point 2 pixels inside row n; it must make corpus.imdi the root of the new window.
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = b.bookmarkList.getCellBounds(n, n);
			MouseEvent e = new MouseEvent(b.bookmarkList, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_MASK, r.x + 2, r.y + 2, 2, false);
			for (MouseListener l : b.bookmarkList.getMouseListeners()) l.mouseClicked(e);
		});
		assertEquals("corpus.imdi", node((DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot()).getTag());
		b.dispose();
	}

	/** Options > Preferences: one dialog; Save stores the font and applies it to the info panel. */
	@Test
	public void preferences() throws Exception {
		// Repeated calls for the same window return one dialog, so its panels keep their state
		// between tests.
		mpi.metadata.util.PreferencesDialog d = Browser.getPreferencesDialog(bt);
		assertSame(d, Browser.getPreferencesDialog(bt));
		// Save goes through PreferencesDialog.actionPerformed, which saves every panel and
		// notifies the controller; the defaults are then stored as user properties.
		SwingUtilities.invokeAndWait(() -> d.actionPerformed(new ActionEvent(d, 0, "Save")));
		assertEquals("Dialog", BCApp.getUserProperty("user.font"));
		assertEquals("Dialog", bt.getInfoPanel().textArea.getFont().getName());
		assertEquals("false", BCApp.getUserProperty("BCApp.useProxy"));
		// The configuration panel is a scroll pane whose view is a text area; its text must name
		// the cache directory.
		String conf = ((javax.swing.JTextArea) ((javax.swing.JScrollPane) Browser.getConfigurationInfoPanel()).getViewport().getView()).getText();
		assertTrue(conf.contains("cache directory: " + BCApp.cacheDir));
	}

	/** Cancel in the network preferences sets the fields back: the next Save keeps the old proxy. */
	@Test
	public void networkPreferencesCancel() throws Exception {
		mpi.metadata.util.PreferencesDialog d = Browser.getPreferencesDialog(bt);
		// host is kept so the asserts can show that the typed proxy.test was dropped.
		String host = BCApp.proxyHost;
		SwingUtilities.invokeAndWait(() -> {
			// The panel returned by getPreferencesPanel is the one in the dialog; its first text
			// field is taken to be the proxy host.
			find(mpi.util.NetworkPreferencesPanel.getPreferencesPanel(null, "imdi-browser"), javax.swing.JTextField.class).setText("proxy.test");
			// Cancel makes every panel run doCancel, which sets the field back, so the Save right
			// after stores the old host.
			d.actionPerformed(new ActionEvent(d, 0, "Cancel"));
			d.actionPerformed(new ActionEvent(d, 0, "Save"));
		});
		assertEquals(host, BCApp.proxyHost);
		assertEquals(host, BCApp.getUserProperty("BCApp.proxyHost"));
		// with the box unticked, Save sets no proxy of the JVM from the filled fields
		mpi.util.NetworkPreferencesPanel np = mpi.util.NetworkPreferencesPanel.getPreferencesPanel(null, "imdi-browser");
		SwingUtilities.invokeAndWait(() -> {
			find(np, javax.swing.JCheckBox.class).setSelected(false);
			find(np, javax.swing.JTextField.class).setText("proxy.test");
			d.actionPerformed(new ActionEvent(d, 0, "Save"));
		});
		// Also requires that no earlier step set the http.proxyHost system property.
		assertNull(System.getProperty("http.proxyHost"));
		// The old host is written back and saved, so the stored settings end as they began.
		SwingUtilities.invokeAndWait(() -> {
			find(np, javax.swing.JTextField.class).setText(host);
			d.actionPerformed(new ActionEvent(d, 0, "Save"));
		});
	}

	/** A written resource present only gzipped: Unzip writes the unpacked file beside it. */
	@Test
	public void unzipResource() throws Exception {
		// A temporary session with only the packed weather.txt.gz beside it, so the tree shows the
		// resource under its .gz name.
		File dir = Files.createTempDirectory(home.toPath(), "gz").toFile();
		Files.copy(new File(dataPath("session30.imdi")).toPath(), new File(dir, "s.imdi").toPath());
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "weather.txt.gz")))) {
			Files.copy(new File(dataPath("weather.txt")).toPath(), out);
		}
		BrowseTool b = new BrowseTool(new File(dir, "s.imdi").getPath());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot();
		DefaultMutableTreeNode txt = child(b._dirBrowsPanel, child(b._dirBrowsPanel, root, "Session30"), "weather.txt.gz");
		// The action must report true and write weather.txt beside the .gz file with exactly the
		// original bytes.
		assertTrue(b._dirBrowsPanel.doNodeAction(action(node(txt), "Unzip"), txt));
		assertArrayEquals(Files.readAllBytes(new File(dataPath("weather.txt")).toPath()),
			Files.readAllBytes(new File(dir, "weather.txt").toPath()));
		b.dispose();
	}

	/** The info panel's Back and Forward buttons. */
	@Test
	public void backAndForward() throws Exception {
		HTMLTextPanel p = bt.getInfoPanel();
		String notes = new File(dataPath("notes.html")).toURI().toURL().toString();
		String txt = new File(dataPath("weather.txt")).toURI().toURL().toString();
		// Both pages are set in one event-thread task, so notes enters the history before txt;
		// Back is then enabled and Forward is not.
		SwingUtilities.invokeAndWait(() -> {
			p.setPage(notes, "text/html");
			p.setPage(txt, "text/plain");
		});
		assertTrue(p.backButton.isEnabled());
		assertFalse(p.forwardButton.isEnabled());
		// After Back the page URL is polled until it is notes again, and only then is Forward
		// expected to be enabled.
		SwingUtilities.invokeAndWait(() -> p.backButton.doClick());
		assertTrue(waitFor(() -> p.textArea.getPage() != null && p.textArea.getPage().toString().equals(notes)));
		assertTrue(p.forwardButton.isEnabled());
	}

	/** Clone Node opens a second window with Close; Close removes it. */
	@Test
	public void cloneAndClose() throws Exception {
		// n counts the windows before cloning; the clone is taken as the one registered last.
		int n = Browser.browseTools.size();
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(node(corpus), "Clone Node"), corpus));
		BrowseTool c = (BrowseTool) Browser.browseTools.lastElement();
		assertEquals(n + 1, Browser.browseTools.size());
		// Close is the second item of the clone's first menu.
		assertEquals("Close", c.getJMenuBar().getMenu(0).getItem(1).getText());
		// Close must take the window out of Browser.browseTools and dispose it, so the count drops
		// back to n.
		SwingUtilities.invokeAndWait(() -> c.actionPerformed(new ActionEvent(c, 0, "Close")));
		assertEquals(n, Browser.browseTools.size());
		assertFalse(c.isDisplayable());
	}

	/** A corpus over http behind Basic authentication: protected, then opened after logging in. */
	@Test
	public void httpCorpusWithLogin() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress; every path is
		// served from the test data folder behind Basic authentication that accepts only ann with
		// secret.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		File dir = new File(dataPath("corpus.imdi")).getParentFile();
		server.createContext("/", (HttpExchange x) -> {
			byte[] b = Files.readAllBytes(new File(dir, x.getRequestURI().getPath()).toPath());
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		}).setAuthenticator(new BasicAuthenticator("corpora") {
			public boolean checkCredentials(String user, String pw) {
				return user.equals("ann") && pw.equals("secret");
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/session30.imdi";
			RFile f = new RFile(url);
			// Before any login the file is seen as existing but protected.
			assertTrue(f.exists());
			assertTrue(f.isProtected());
			// The login reply is the user and password joined by a colon, set before BrowseTool
			// opens the URL.
			answer("ann:secret", true);
			BrowseTool b = new BrowseTool(url);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot();
			assertNotNull(child(b._dirBrowsPanel, root, "Session30"));
			// After the login the earlier RFile must also initialise.
			assertTrue(f.initialise(false));
			b.dispose();
		} finally {
			// Stopped in finally so that a failed assert does not leave the server running.
			server.stop(0);
		}
	}

	/**
	 * Prepared requests with their own method and header: a body sent with it, and the same
	 * request again after a login.
	 */
	@Test
	public void httpPreparedRequest() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The reply echoes the method, the X-Corpus header and the body, showing which prepared
		// parts reached the server.
		com.sun.net.httpserver.HttpHandler echo = (HttpExchange x) -> {
			byte[] b = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Corpus") + " "
				+ new String(x.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		};
		server.createContext("/open", echo);
		server.createContext("/closed", echo).setAuthenticator(new BasicAuthenticator("posts") {
			public boolean checkCredentials(String user, String pw) {
				return user.equals("ann") && pw.equals("secret");
			}
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			for (String path : new String[]{"/open", "/closed"}) {
				HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("X-Corpus", "demo");
				// The wrapper is built after method, output flag and header are set and must carry
				// them, also when the request to /closed is sent again after the login.
				AuthenticatedHttpConnection ahc = new AuthenticatedHttpConnection(c, BCApp.getFrame(), false, true);
				if (path.equals("/open")) {
					// Only /open writes a body, so /closed expects "POST demo " with a trailing
					// space and nothing after it.
					ahc.getOutputStream().write("query".getBytes("UTF-8"));
				} else {
					answer("ann:secret", true);
				}
				String reply = new String(ahc.getInputStream().readAllBytes(), "UTF-8");
				assertEquals(path.equals("/open") ? "POST demo query" : "POST demo ", reply);
			}
		} finally {
			server.stop(0);
		}
	}

	/** Show As HTML of a session with text beyond Latin-1, then of another session in the same pane. */
	@Test
	public void showAsHtmlTwice() throws Exception {
		File dir = Files.createTempDirectory(home.toPath(), "html").toFile();
		Files.copy(new File(dataPath("session30.imdi")).toPath(), new File(dir, "a.imdi").toPath());
		String s = new String(Files.readAllBytes(new File(dataPath("session30.imdi")).toPath()), "UTF-8");
		// b.imdi is a UTF-8 copy with the session renamed and the title changed to characters
		// beyond Latin-1.
		Files.write(new File(dir, "b.imdi").toPath(), s.replace("Session30", "SessionPL").replace("Weather talk", "\u0141\u00f3d\u017a talk").getBytes("UTF-8"));
		BrowseTool b = new BrowseTool(dir.getPath());
		DirBrowsPanel bdp = b._dirBrowsPanel;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) bdp.treeModel.getRoot();
		DefaultMutableTreeNode pl = child(bdp, root, "SessionPL");
		SwingUtilities.invokeAndWait(() -> bdp.doNodeAction(action(node(pl), "Show As HTML"), pl));
		javax.swing.JEditorPane pane = b.getInfoPanel().textArea;
		// The shown text is read from the pane's document; a BadLocationException while the
		// document is being replaced counts as not ready yet.
		assertTrue(waitFor(() -> {
			try {
				return pane.getDocument().getText(0, pane.getDocument().getLength()).contains("\u0141\u00f3d\u017a talk");
			} catch (javax.swing.text.BadLocationException e) {
				return false;
			}
		}));
		DefaultMutableTreeNode weather = child(bdp, root, "Session30");
		SwingUtilities.invokeAndWait(() -> bdp.doNodeAction(action(node(weather), "Show As HTML"), weather));
		assertTrue(waitFor(() -> b.getInfoPanel().getText().contains("Weather talk")));
		// After the second page the window's cursor must return to the default one.
		assertTrue(waitFor(() -> b.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
		b.dispose();
	}

	/** Without the description panel, selecting a node shows its info. */
	@Test
	public void withoutDescriptionPanel() throws Exception {
		// The flag is set before the window is built and set back in finally, since the shared
		// window's later tests expect the description panel.
		Browser.useDescriptionPanel = false;
		try {
			BrowseTool b = new BrowseTool(dataPath("session30.imdi"));
			DefaultMutableTreeNode session = child(b._dirBrowsPanel, (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot(), "Session30");
			click(b._dirBrowsPanel, session);
			assertTrue(b.getInfoPanel().getText().startsWith("Session information:"));
			b.dispose();
		} finally {
			Browser.useDescriptionPanel = true;
		}
	}

	/** Create Service Files with the Windows command line sets the corpus's new services. */
	@Test
	public void createServiceFilesOnWindows() throws Exception {
		File dir = Files.createTempDirectory(home.toPath(), "win").toFile();
		Files.copy(new File(dataPath("session30.imdi")).toPath(), new File(dir, "session30.imdi").toPath());
		try (FileWriter w = new FileWriter(new File(dir, "wincorpus.imdi"))) {
			w.write("<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" Type=\"CORPUS\" FormatId=\"IMDI 3.03\">"
				+ "<Corpus><Name>win</Name><CorpusLink Name=\"Session30\">session30.imdi</CorpusLink></Corpus></METATRANSCRIPT>");
		}
		BrowseTool b = new BrowseTool(new File(dir, "wincorpus.imdi").getPath());
		DefaultMutableTreeNode win = child(b._dirBrowsPanel, (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot(), "win");
		CorpusBCnode c = (CorpusBCnode) node(win);
		// OS is switched to WINDOWS only around the action and restored in finally; the wait below
		// runs after the restore.
		String os = BCApp.OS;
		BCApp.OS = "WINDOWS";
		try {
			answer(null, true);
			SwingUtilities.invokeAndWait(() -> b._dirBrowsPanel.doNodeAction(action(c, "Create Service Files"), win));
		} finally {
			BCApp.OS = os;
		}
		// The search service is polled until it equals the search folder plus the corpus file name
		// with .dbf appended, here wincorpus.imdi.dbf; a matching .hry file must exist as well.
		assertTrue(waitFor(() -> new File(BCApp.searchDir, "wincorpus.imdi.dbf").getPath().equals(c.getSearchService())));
		assertTrue(new File(BCApp.searchDir, "wincorpus.imdi.hry").exists());
		b.dispose();
	}

	/** A metadata file that holds no corpus or session: the content search falls back to the default structure. */
	@Test
	public void metadataFileWithoutNodes() throws Exception {
		File f = new File(home, "empty.imdi");
		try (FileWriter w = new FileWriter(f)) {
			// A CORPUS document without a Corpus element, so it yields no corpus or session node.
			w.write("<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" Type=\"CORPUS\" FormatId=\"IMDI 3.03\"/>");
		}
		BrowseTool b = new BrowseTool(f.getPath());
		assertNotNull(b.getSelectedSearchFiles());
		b.dispose();
	}

	/** Local tools set up in a cache folder that does not exist yet: the default configuration is copied there and read. */
	@Test
	public void localToolsInNewCacheFolder() throws Exception {
		File dir = new File(home, "newcache");
		try {
			// A null first argument and a folder that does not exist yet; afterwards the
			// configuration file is ltConfigFileName inside that folder and must exist.
			mpi.bc.tools.LocalTools.setConfiguration(null, dir.getPath());
			assertEquals(new File(dir, Browser.ltConfigFileName), mpi.bc.tools.LocalTools.getConfigFile());
			assertTrue(mpi.bc.tools.LocalTools.getConfigFile().exists());
		} finally {
			// The configuration is pointed back at the normal cache folder for the other tests.
			mpi.bc.tools.LocalTools.setConfiguration(null, BCApp.cacheDir);
		}
	}

	/** Resources beside classes in a jar and in a class folder, both in a folder whose name has a space. */
	@Test
	public void resourcesInFolderWithSpace() throws Exception {
		File dir = new File(home, "my programs");
		File classes = new File(dir, "classes");
		// ResourceFileAccess's own class file is placed, together with scripts/a.pl, in both a
		// class folder and a jar, inside a folder whose name contains a space.
		String cls = "mpi/bc/ResourceFileAccess.class";
		byte[] code = ResourceFileAccess.class.getResourceAsStream("/" + cls).readAllBytes();
		new File(classes, "mpi/bc").mkdirs();
		new File(classes, "scripts").mkdirs();
		Files.write(new File(classes, cls).toPath(), code);
		Files.write(new File(classes, "scripts/a.pl").toPath(), "print 1;".getBytes());
		try (JarOutputStream j = new JarOutputStream(new FileOutputStream(new File(dir, "app.jar")))) {
			j.putNextEntry(new JarEntry(cls));
			j.write(code);
			j.putNextEntry(new JarEntry("scripts/a.pl"));
			j.write("print 1;".getBytes());
		}
		for (File root : new File[]{classes, new File(dir, "app.jar")}) {
			// With a null parent loader the class cannot come from the test's class path, so c is
			// the copy in that root and its resources must be found there.
			try (URLClassLoader l = new URLClassLoader(new URL[]{root.toURI().toURL()}, null)) {
				Class c = l.loadClass("mpi.bc.ResourceFileAccess");
				assertTrue(java.util.Arrays.stream(ResourceFileAccess.getResourceFiles(c)).anyMatch(r -> r.getName().equals("a.pl")));
				File to = Files.createTempDirectory(home.toPath(), "res").toFile();
				// a.pl is copied out of the scripts folder of that root into a fresh temporary
				// folder.
				ResourceFileAccess.copyResourceFileTo("a.pl", "scripts", c, to);
				assertTrue(new File(to, "a.pl").exists());
			}
		}
	}

	/**
	 * Delete Local Service Files on a root corpus leaves it without a structure; its sub-corpus
	 * with service files of its own still opens.
	 */
	@Test
	public void subCorpusUnderRootWithoutServices() throws Exception {
		File dir = Files.createTempDirectory(home.toPath(), "del").toFile();
		String head = "<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" Type=\"CORPUS\" FormatId=\"IMDI 3.03\"><Corpus>";
		Files.write(new File(dir, "deltop.imdi").toPath(), (head + "<Name>deltop</Name><CorpusLink Name=\"delsub\">delsub.imdi</CorpusLink></Corpus></METATRANSCRIPT>").getBytes());
		Files.write(new File(dir, "delsub.imdi").toPath(), (head + "<Name>delsub</Name></Corpus></METATRANSCRIPT>").getBytes());
		// Empty .hry and .dbf files are made for both corpora, so each has local service files
		// before the delete.
		new File(BCApp.searchDir).mkdirs();
		for (String f : new String[]{"deltop.imdi.hry", "deltop.imdi.dbf", "delsub.imdi.hry", "delsub.imdi.dbf"})
			new File(BCApp.searchDir, f).createNewFile();
		BrowseTool b = new BrowseTool(new File(dir, "deltop.imdi").getPath());
		DefaultMutableTreeNode top = child(b._dirBrowsPanel, (DefaultMutableTreeNode) b._dirBrowsPanel.treeModel.getRoot(), "deltop");
		// After the delete the top corpus must have no structure service, yet its sub-corpus must
		// still appear as a corpus node.
		SwingUtilities.invokeAndWait(() -> b._dirBrowsPanel.doNodeAction(action(node(top), "Delete Local Service Files"), top));
		assertNull(((CorpusBCnode) node(top)).getCorpusStructureService());
		assertTrue(node(child(b._dirBrowsPanel, top, "delsub")) instanceof CorpusBCnode);
		b.dispose();
	}
}
