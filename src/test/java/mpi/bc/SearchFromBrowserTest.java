/*
 * Drives the metadata browser through Swing, from a corpus given as a relative path to a saved
 * result corpus. The test starts the browser and creates the corpus's search service file. It puts
 * a sub-corpus in the basket as the search domain, searches from the corpus node, then saves the
 * hits as a corpus that a second browse tool opens and searches again. The search helper opens the
 * search window on the event thread, types the pattern, presses Search and waits for the button to
 * come back before reading the hit list.
 */
package mpi.bc;

import static mpi.bc.CoreFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import mpi.metadata.search.MDSearchTool;

import org.junit.Test;

/**
 * The metadata search as the browser runs it, on src/test/resources/search given as a relative path.
 */
public class SearchFromBrowserTest {

	/** The search window a corpus node's "MetaData Search" opens; its value field, Search, the hits. */
	static JList search(DirBrowsPanel dp, DefaultMutableTreeNode n) throws Exception {
		// Runs on the event thread and waits, so the search window already exists when the open
		// windows are scanned below.
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(node(n), "MetaData Search"), n));
		// Keeps the last showing MDSearchTool in the array of windows; get throws if none is
		// showing.
		MDSearchTool tool = (MDSearchTool) Arrays.stream(Window.getWindows())
			.filter(w -> w instanceof MDSearchTool && w.isShowing()).reduce((a, b) -> b).get();
		// Looked up once, so the click below and the wait after it use the same button.
		JButton searchButton = button(tool, "Search");
		SwingUtilities.invokeAndWait(() -> {
			JTextField name = find(tool, JTextField.class);
			name.setText("s*");
			// Fires the field's action listeners as Enter would, so "s*" is committed before
			// Search is pressed.
			name.postActionEvent();
			searchButton.doClick();
		});
		// The Search button being enabled again is taken as the end of the search.
		assertTrue(waitFor(() -> searchButton.isEnabled()));
		// Flushes events queued on the event thread before the hit list is read.
		SwingUtilities.invokeAndWait(() -> {});
		return find(tool, JList.class);
	}

	/**
	 * Depth-first search for a JButton with exactly this text; returns the first match in
	 * component order, or null if there is none.
	 */
	static JButton button(java.awt.Container c, String text) {
		return Arrays.stream(c.getComponents()).map(k -> k instanceof JButton && ((JButton) k).getText().equals(text)
			? (JButton) k : k instanceof java.awt.Container ? button((java.awt.Container) k, text) : null)
			.filter(b -> b != null).findFirst().orElse(null);
	}

	/**
	 * Create Service Files on the corpus node, its sub-corpus in the basket as the domain, the hits
	 * shown and saved as a result corpus that a new browse tool opens and searches again; Close.
	 */
	@Test
	public void searchFromCorpusNode() throws Exception {
		newHome("mdbrowser");
		String[] args = {"src/test/resources/search/corpus.imdi"};
		SwingUtilities.invokeAndWait(() -> Browser.main(args));
		DirBrowsPanel dp = BrowseTool.getCurrentBrowseTool()._dirBrowsPanel;
		DefaultMutableTreeNode corpus = child(dp, (DefaultMutableTreeNode) dp.treeModel.getRoot(), "test");
		CorpusBCnode c = (CorpusBCnode) node(corpus);
		// The relative argument ends up as an absolute path with a "file:" prefix.
		assertEquals("file:" + new File(args[0]).getAbsolutePath(), c.getFullPath());

		answer(null, true);
		SwingUtilities.invokeAndWait(() -> dp.doNodeAction(action(c, "Create Service Files"), corpus));
		// The service file is the corpus file's name plus ".dbf" in BCApp.searchDir.
		assertTrue(waitFor(() -> new File(BCApp.searchDir, "corpus.imdi.dbf").getPath().equals(c.getSearchService())));
		DefaultMutableTreeNode sub = child(dp, corpus, "sub");
		// With the sub-corpus as the domain, only its session is hit, so the search yields one
		// result.
		dp.doNodeAction(action(node(sub), "Add to basket"), sub);
		JList hits = search(dp, corpus);
		assertEquals(1, hits.getModel().getSize());
		assertEquals(new File("src/test/resources/search/sub/s2.imdi").getAbsolutePath(), hits.getModel().getElementAt(0).toString().trim());

		MDSearchTool tool = (MDSearchTool) SwingUtilities.getWindowAncestor(hits);
		// Saving writes SEARCH/results.imdi under BCApp.cacheDir, which the new browse tool opens.
		SwingUtilities.invokeAndWait(() -> button(tool, "Save results in:").doClick());
		File results = new File(BCApp.cacheDir, "SEARCH/results.imdi");
		BrowseTool rb = new BrowseTool(results.getPath());
		DirBrowsPanel rdp = rb._dirBrowsPanel;
		DefaultMutableTreeNode rc = child(rdp, (DefaultMutableTreeNode) rdp.treeModel.getRoot(), "results");
		rdp.doNodeAction(action(node(rc), "Add to basket"), rc);
		// The result corpus in the basket as the domain finds the same single hit again.
		assertEquals(1, search(rdp, rc).getModel().getSize());

		SwingUtilities.invokeAndWait(() -> {
			hits.setSelectedIndex(0);
			button(tool, "Show Session").doClick();
		});
		// Show Session opens the hit in a browse tool that becomes the current one, rooted at the
		// session file.
		assertTrue(node((DefaultMutableTreeNode) BrowseTool.getCurrentBrowseTool()._dirBrowsPanel.treeModel.getRoot()).getFullPath().endsWith("sub/s2.imdi"));
		// The second item of the first menu closes the search window.
		SwingUtilities.invokeAndWait(() -> tool.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertFalse(tool.isShowing());
	}
}
