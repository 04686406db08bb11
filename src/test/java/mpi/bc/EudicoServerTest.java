/*
 * Starts one folder corpus server over RMI for the whole class, on a loopback port that was free
 * when picked. The server's home and URL are kept in static fields that every test shares, and the
 * registry is unexported after the last test. Most tests open a BrowseTool on an eudico: URL and
 * drive it as a user would: the Enter key, expansion, clicks, node actions and dialog answers.
 * Other tests use a port with nothing listening to check behaviour without a server.
 */
package mpi.bc;

import static mpi.bc.CoreFixture.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import mpi.bc.eudico.EudicoNodeProxy;
import mpi.eudico.server.corpora.clomimpl.folder.FolderCorpusServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser's jobs on an annotation corpus server (eudico: URLs), against the replacement
 * server serving src/test/resources/eudico/corpora on a free loopback port.
 */
public class EudicoServerTest {
	static Registry registry;
	static String url;
	static File home;

	/**
	 * Binding port 0 lets the system pick a free port. The socket is closed on return, so the port
	 * is free for the server or stays unused as a port nobody listens on.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		home = newHome("eudico");
		BCApp.init();
		Browser.initSt();
		int port = freePort();
		Vector tools = new Vector();
		tools.add("Annotator");
		// The tool list names "Annotator", the action that toolActionReachesToolStandIn later
		// runs.
		registry = FolderCorpusServer.start(new File(EudicoServerTest.class.getResource("/eudico/corpora").toURI()), port, "corpora", tools);
		url = "eudico://127.0.0.1:" + port + "/corpora";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// With force set to true, the registry is unexported even if calls are still pending.
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/** Root URL field + Enter, expand down to the resources; select a session, show a resource. */
	@Test
	public void rootUrlFieldExpandAndShow() throws Exception {
		BrowseTool bt = new BrowseTool();
		DirBrowsPanel dp = bt._dirBrowsPanel;
		SwingUtilities.invokeAndWait(() -> {
			dp.topnode_field.setText(url);
			// The test reads the tree root right after this call, so the Enter handler must
			// replace the root while on the event thread.
			dp.topnode_field.dispatchEvent(new KeyEvent(dp.topnode_field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) dp.treeModel.getRoot();
		assertTrue(node(root) instanceof EudicoRefNode);
		// Walks corpora, then demo, village and s1. Each child() call expands a leaf the way a
		// double click does.
		DefaultMutableTreeNode session = child(dp, child(dp, child(dp, child(dp, root, "corpora"), "demo"), "village"), "s1");
		// The tree's mouse listeners fill the info and description panels that the next lines
		// check.
		click(dp, session);
		assertTrue(bt.getInfoPanel().getText().contains("- Title: Market talk"));
		assertEquals("Two traders at the market.", bt.getDescriptionPanel().getText());
		assertEquals(2, session.getChildCount());
		DefaultMutableTreeNode txt = child(dp, session, "s1.txt");
		// The text resource's preferred action shows its content in the info panel.
		dp.doNodeAction(node(txt).getPreferedNodeAction(null), txt);
		assertTrue(bt.getInfoPanel().getText().contains("Fresh fish today!"));
		bt.dispose();
	}

	/** An IMDI CorpusLink to the server; its actions: Connect, Show URL, Clone Node, Add to History. */
	@Test
	public void corpusLinkAndItsActions() throws Exception {
		File corpus = new File(home, "top.imdi");
		try (FileWriter w = new FileWriter(corpus)) {
			w.write("<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" Type=\"CORPUS\" FormatId=\"IMDI 3.03\">"
				+ "<Corpus><Name>top</Name><CorpusLink Name=\"server\">" + url + "</CorpusLink></Corpus></METATRANSCRIPT>");
		}
		BrowseTool bt = new BrowseTool(corpus.getPath());
		DirBrowsPanel dp = bt._dirBrowsPanel;
		DefaultMutableTreeNode ref = child(dp, child(dp, (DefaultMutableTreeNode) dp.treeModel.getRoot(), "top"), url);
		HierarchicalNode n = node(ref);
		assertEquals(5, n.getNodeActions(null).length);
		// The preferred action connects and loads the server's top node, "corpora", under the
		// link.
		dp.doNodeAction(n.getPreferedNodeAction(null), ref);
		assertEquals("corpora", node((DefaultMutableTreeNode) ref.getFirstChild()).getTag());

		dp.doNodeAction(action(n, "Show URL"), ref);
		assertEquals("URL: " + url, bt.getDescriptionPanel().getText());
		// The clone adds a BrowseTool to Browser.browseTools, so the count grows by one. The clone
		// is closed right away so later window counts stay unaffected.
		int windows = Browser.browseTools.size();
		dp.doNodeAction(action(n, "Clone Node"), ref);
		assertEquals(windows + 1, Browser.browseTools.size());
		((BrowseTool) Browser.browseTools.lastElement()).close();
		answer("server", true);
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(n, "Add to History"), ref));
		Bookmark b = (Bookmark) bt.getBookmarks().getBookmarkEntries().lastElement();
		assertEquals(url, b.url);
		assertEquals("server", b.name);
		bt.dispose();
	}

	/** A server that is not running: no children, asked again at the next expansion. */
	@Test
	public void serverNotRunning() throws Exception {
		// A fresh free port with no server behind it. Per the test's comment, the node returns
		// null instead of an empty array so it can ask the server again at the next expansion.
		BrowseTool bt = new BrowseTool("eudico://127.0.0.1:" + freePort() + "/corpora");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) bt._dirBrowsPanel.treeModel.getRoot();
		assertEquals(0, root.getChildCount());
		assertNull(node(root).getCorporaNodes(null));
		bt.dispose();
	}

	/** A server tool on a node goes to the annotation program's tool database. */
	@Test
	public void toolActionReachesToolStandIn() throws Exception {
		HierarchicalNode db = new HierarchicalNodeFromURLFactory().createHierarchicalNode(url).getCorporaNodes(null)[0];
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.err is captured because the tool action only reports there. The finally block
		// restores it even if the action throws.
		System.setErr(new PrintStream(buf, true));
		try {
			BrowseTool bt = new BrowseTool(db);
			bt._dirBrowsPanel.doNodeAction(action(db, "Annotator"), (DefaultMutableTreeNode) bt._dirBrowsPanel.treeModel.getRoot());
			bt.dispose();
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("The tool \"Annotator\" belongs to the separate annotation program"));
	}

	/** A proxy on a plain rmi URL, with or without an identity; without a server it is not made. */
	@Test
	public void proxyOnRmiUrl() throws Exception {
		String rmi = "rmi" + url.substring("eudico".length());
		assertEquals("demo", new EudicoNodeProxy(rmi).getCorporaNodes(null)[0].getTag());
		assertEquals("demo", new EudicoNodeProxy(rmi, null).getCorporaNodes(null)[0].getTag());
		try {
			// No server listens on this port, so the constructor is expected to throw
			// IllegalStateException.
			new EudicoNodeProxy("eudico://127.0.0.1:" + freePort() + "/corpora", null);
			fail("a proxy without a server");
		} catch (IllegalStateException e) {
		}
	}
}
