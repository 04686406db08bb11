/*
 * Swing panel that shows a lazily built tree of HierarchicalNode objects and keeps a basket of
 * chosen corpus or session nodes. newtree wraps a root node in a DefaultTreeModel and fills it
 * through expandHierarchicalNode and addNodes, which can put a node's children in its place when
 * pruning is active. Only after that does newtree create the JTree. Double clicks and popup items
 * go to doNodeAction, which dispatches on a NodeAction command string to the owning BrowseTool,
 * and tree selection shows descriptions or pages there. The basket is the selectedNodes Vector of
 * BCNodeId values, which the cell renderer reads to pick icons and CorpusList uses for saving and
 * searching.
 */
package mpi.bc;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mpi.bc.eudico.EudicoNodeProxy;
import mpi.metadata.util.SwingWorker;

/**
 * The panel is its own tree selection listener and the shared action listener of the basket
 * buttons; because newtree replaces the JTree each time, the tree listeners are attached there
 * rather than here.
 */
class DirBrowsPanel extends GBJPanel implements TreeSelectionListener,
        ActionListener {
    /**
     * Owning tool; it receives descriptions, content, wait-cursor changes, the new top node and
     * the services picked by clicks in this panel.
     */
    BrowseTool _browsetool;
    JScrollPane treePane;
    /**
     * Null until newtree first runs; each newtree call replaces it with a fresh JTree over a fresh
     * model.
     */
    JTree tree;
    /**
     * All insertions and removals go through this model rather than through the tree nodes
     * directly, so the JTree gets node events and updates its rows.
     */
    DefaultTreeModel treeModel;
    JLabel topnode_text_label;
    JTextField topnode_field; // To enter url
    JLabel selopt_label;
    JLabel title_label;
    JLabel basket_label;

    /**
     * Holds one BCNodeId per basket item; the cell renderer checks membership here to choose the
     * marked icon.
     */
    Vector selectedNodes; // Nodes selected

    /**
     * Returns the live Vector itself, so changes made by a caller show up in the basket and in the
     * icons.
     */
    public Vector getSelectedNodes() {
        return selectedNodes;
    }

    // Produces an xmlspec form for selected nodes, returned as a String
    public String getSelectedNodesXmlSpec() {
        // A new CorpusList is built from the current basket on every call; nothing is cached.
        CorpusList cl = new CorpusList(selectedNodes);
        return cl.getXmlSpec();
    }

    // Produces an Vector form (Strings) for selected CorpusStructureNodes
    public Vector getSelectedSearchFiles() {
        System.out.println(
                "getSelectedSearchFiles: " + selectedNodes.size() + " selected nodes");
        CorpusList cl = new CorpusList(selectedNodes);

        // Needs the corpus structure of the tool's top node; without one the user is told the
        // whole corpus will be searched and null is returned.
        CorpusStructure cs = _browsetool.getTopNodeCorpusStructure();
        if (cs == null) {
            JOptionPane.showMessageDialog(null,
                    "No suitable  corpus structure file was found\n" +
                            "Doing Search on whole corpus", "Info",
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return cs.getSearchFilesFromCorpora(cl);
    }

    public void setSelectedNodes(Vector sn) {
        // Takes the caller's Vector by reference; a non-empty one turns the List button red, while
        // an empty one leaves its colour unchanged.
        selectedNodes = sn;
        if (selectedNodes.size() != 0)
            list_button.setForeground(Color.red);
    }

    /**
     * Builds the panel without a tree; one appears only when newtree runs, for example after Enter
     * in the URL field.
     */
    DirBrowsPanel(BrowseTool browsetool) {
        this(browsetool, (HierarchicalNode) null);
    }

    DirBrowsPanel(BrowseTool browsetool, String url) {
        // The root node is created from the URL by the shared node factory before delegating.
        this(browsetool, BrowseTool.nodeFactory.createHierarchicalNode(url));
    }

    /**
     * Kept as a field, unlike the other basket buttons, because basket changes recolour it: red
     * while items are held, black once the basket is emptied.
     */
    private JButton list_button = null;

    DirBrowsPanel(BrowseTool browsetool, HierarchicalNode initialnode) {
        // Room for 100 ids is reserved up front; the Vector still grows past that.
        selectedNodes = new Vector(100);
        _browsetool = browsetool;
        title_label = new JLabel("Metadata Descriptions Tree");
        JButton removeall_button = null;
        list_button = null;
        JButton save_button = null;
        JButton add_button = null;
        JButton remove_button = null;

        if (Browser.showURLfield) {
            topnode_text_label = new JLabel("Root URL");
            topnode_field = new JTextField(32);
        }

        // tree is still null at this point, so the scroll pane starts empty; newtree later
        // installs each JTree as the viewport view.
        treePane = new JScrollPane(tree);

        // The button captions double as the action commands that actionPerformed compares against.
        if (Browser.nodeSelectionEnabled) {
            basket_label = new JLabel("Basket functions");
            removeall_button = new JButton("Clear");
            removeall_button.setToolTipText("Remove all items from the basket");
            list_button = new JButton("List");
            list_button.setToolTipText("Show the contents of the basket");
            save_button = new JButton("Save");
            save_button.setToolTipText("Save the contents of the basket");
            add_button = new JButton("Add");
            add_button.setToolTipText("Add the selected item to the basket");
            remove_button = new JButton("Remove");
            remove_button.setToolTipText(
                    "Remove the selected item from the basket");
        }

        // Add components by the GridBagLayout
        try {
            // Any exception from laying out the components is only printed, so construction
            // continues and the tree is still built.
            addComponent(title_label, 0, 0, 5, 1, 1, GridBagConstraints.WEST,
                    1, 0);
            addComponent(treePane, 0, 1, 5, 4, 1, GridBagConstraints.CENTER, 1,
                    1);
            if (Browser.showURLfield) {
                addComponent(topnode_text_label, 0, 5, 1, 1, 0,
                        GridBagConstraints.CENTER, 0, 0);
                addComponent(topnode_field, 1, 5, 4, 1, 2,
                        GridBagConstraints.CENTER, 1, 0);
            }
            if (Browser.nodeSelectionEnabled) {
                addComponent(basket_label, 0, 6, 5, 1, 1,
                        GridBagConstraints.CENTER, 0, 0);
                addComponent(list_button, 0, 7, 1, 1, 2,
                        GridBagConstraints.CENTER, 1, 0);

                addComponent(save_button, 1, 7, 1, 1, 1,
                        GridBagConstraints.CENTER, 1, 0);
                addComponent(add_button, 2, 7, 1, 1, 1,
                        GridBagConstraints.CENTER, 1, 0);
                addComponent(remove_button, 3, 7, 1, 1, 1,
                        GridBagConstraints.CENTER, 1, 0);
                addComponent(removeall_button, 4, 7, 1, 1, 1,
                        GridBagConstraints.CENTER, 1, 0);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        // continue to create the tree
        if (BCApp.debug)
            System.out.println("Before calling newtree: ");
        // Without an initial node, tree and treeModel stay null until a tree is built later.
        if (initialnode != null)
            newtree(initialnode);
        // Begin to add listeners
        if (Browser.showURLfield) {
            // Enter rebuilds the whole tree from the typed URL, discarding the previous model and
            // its expansion state.
            topnode_field.addKeyListener(
                    new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                newtree(BrowseTool.nodeFactory.createHierarchicalNode(
                                        topnode_field.getText()));
                                repaint();
                            }
                        }
                    }
            );
        } // Adds the listeners to the buttons
        if (Browser.nodeSelectionEnabled) {
            // All five buttons share this panel as listener and are told apart by their action
            // command.
            list_button.addActionListener(this);
            save_button.addActionListener(this);
            add_button.addActionListener(this);
            remove_button.addActionListener(this);
            removeall_button.addActionListener(this);
        }

    }

    public void actionPerformed(ActionEvent e) {
        if (BCApp.debug)
            System.out.println(
                    "Innerclass; Command: " + e.getActionCommand());

        // The checks are independent ifs, but the commands are distinct strings, so at most one
        // branch runs per event.
        if (e.getActionCommand().equals("Clear")) {
            if (BCApp.debug)
                System.out.println("Remove All");
            clearSelNodes();
            repaint();
        }
        if (e.getActionCommand().equals("Remove")) {
            if (BCApp.debug)
                System.out.println("Remove");
            removeSelNode();
            repaint();
        }
        if (e.getActionCommand().equals("Add")) {
            if (BCApp.debug)
                System.out.println("Add");
            addSelNode();
            repaint();
        }
        if (e.getActionCommand().equals("Save")) {
            if (BCApp.debug)
                System.out.println("Save");
            // The basket is written even when empty; saving an empty basket overwrites the
            // selection file in the cache directory, which is why the message suggests Clear and
            // then Save.
            CorpusList corpusList = new CorpusList(selectedNodes);
            try {
                corpusList.writeToXmlSpec(
                        new File(BCApp.cacheDir, Browser.selectedCorporaFileName));
                JOptionPane.showMessageDialog(DirBrowsPanel.this, "Your selection has been saved\n" +
                                "To remove it use \"Clear\" and \"Save\"",
                        "Info message", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ioe) {
                System.err.println("Error writing to file:" +
                        Browser.selectedCorporaFileName + '\n' + ioe);
                JOptionPane.showMessageDialog(DirBrowsPanel.this, "Error saving selection",
                        "Error message", JOptionPane.ERROR_MESSAGE);
            }
        }  // Display selected nodes
        if (e.getActionCommand().equals("List")) {
            if (BCApp.debug)
                System.out.println(selectedNodes);
            // Opens a separate window listing the basket instead of changing the panel.
            listSelNodes();
        }

    }

    /**
     * Expands the HierarchicalNode object contained in the
     * (DefaultMutableTreeNode) where node.getUserObject() points and adds
     * the childnodes from HierarchicalNode.getCorporaNodes/getMetaDataNodes as children
     * traverse the tree in depth-first manner
     * See also addNodes
     */
    public void expandHierarchicalNode(
            DefaultMutableTreeNode node, boolean recursive) {
        if (BCApp.debug)
            System.out.println("expandHierarchicalNode: Entering " + node +
                    " recursive=" + recursive);
        HierarchicalNode[] c_items = null;
        HierarchicalNode[] d_items = null;
        HierarchicalNode[] l_items = null;

        // Any other user object ends the whole program, not just this expansion.
        if (!(node.getUserObject() instanceof HierarchicalNode)) {
            System.err.println(
                    "expandHierarchicalNode: node is not a HierarchicalNode but " +
                            node.getUserObject().getClass());
            System.exit(0);
        }
        HierarchicalNode hn = (HierarchicalNode) node.getUserObject();

        // The caller's flag is overwritten by the node's own expand() answer, so each node decides
        // whether expansion goes on below it.
        recursive = hn.expand();
        if (hn != null) {
            // Children come in three groups, each read with the default identity; a null array
            // means that group is absent.
            c_items = hn.getCorporaNodes(Browser.defidentity);
            d_items = hn.getMetaDataNodes(Browser.defidentity);
            l_items = hn.getLanguageResourceNodes(Browser.defidentity);
        }

        if (hn != null &&
                (c_items != null || d_items != null || l_items != null)) {
            // Only a node without tree children is filled; an already filled node is descended
            // into instead, so calling this again does not duplicate children.
            if (treeModel.isLeaf(node)) {
                if (c_items != null || d_items != null || l_items != null) {
                    // With pruning on for this node and a parent present, the node is replaced in
                    // its parent by its children, placed where it stood.
                    if (!Browser.noPrune && hn.getPrune() != HierarchicalNode.NO_PRUNE) {
                        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                        if (parent != null) {
                            // The index is read before the removal, because it is the slot the
                            // children will take.
                            int index = treeModel.getIndexOfChild(
                                    parent, node);
                            treeModel.removeNodeFromParent(node);
                            // Each group is inserted at the same index, so each later group lands
                            // before the earlier one: with two metadata, one corpus and one
                            // resource entry the parent reads resource, corpus, metadata, metadata
                            // from index on.
                            int d = addNodes(parent, d_items, index, recursive);
                            int c = addNodes(parent, c_items, index, recursive);
                            int l = addNodes(parent, l_items, index, recursive);
                            // d, c and l are array lengths, not inserted rows. When they total at
                            // most one and the node is hand-pruned, the entry now at index is
                            // expanded and opened as well, so a run of single-child levels is
                            // flattened one step at a time.
                            if (d + c + l <= 1 && hn.getPrune() == HierarchicalNode.HAND_PRUNE) {

                                expandHierarchicalNode(
                                        (DefaultMutableTreeNode) treeModel.getChild(parent, index), recursive);
                                expandTreeNode((DefaultMutableTreeNode) treeModel.getChild(parent, index),
                                        Browser.expandAll);

                            }
                        } else {
                            // A root has no parent to take its children, so they are added under
                            // the node itself.
                            addNodes(node, d_items, 0, recursive);
                            addNodes(node, c_items, 0, recursive);
                            addNodes(node, l_items, 0, recursive);
                        }
                    } else {
                        // Without pruning the children go under the node itself, again ending up
                        // in the order resource, corpus, metadata.
                        addNodes(node, d_items, 0, recursive);
                        addNodes(node, c_items, 0, recursive);
                        addNodes(node, l_items, 0, recursive);

                    }
                }
            } else {
                // An already filled node passes recursion on to every existing child with the flag
                // forced on, though each child still overrides it with its own expand().
                if (recursive) {
                    int count = treeModel.getChildCount(node);
                    for (int i = 0; i < count; i++) {
                        expandHierarchicalNode(
                                (DefaultMutableTreeNode) treeModel.getChild(node, i), true);
                    }
                }
            }
        } else {
            // No child group was reported, so nothing is added and the node stays a leaf.
            if (BCApp.debug)
                System.out.println(
                        "expandHierarchicalNode: " + hn.toString() +
                                " is not existing|readable|directory");
            if (BCApp.debug)
                System.out.println(
                        "expandHierarchicalNode: " + hn.toString() + " accessible " +
                                hn.isAccessible(Browser.defidentity));
            if (BCApp.debug)
                System.out.println(
                        "expandHierarchicalNode: " + (c_items != null) + (d_items != null) +
                                (l_items != null));
        }
        // tree is null before the first JTree exists, because newtree fills the model first;
        // otherwise the tree is queued for revalidation after the model change.
        if (tree != null) javax.swing.RepaintManager.currentManager(tree).addInvalidComponent(tree);
        if (BCApp.debug)
            System.out.println("expandHierarchicalNode: Leaving ");
    }

    /**
     * Add nodes from the given directory as DMTnode's
     */
    protected int addNodes(DefaultMutableTreeNode parent, HierarchicalNode[] nodes,
                           int index, boolean recursive) {
        if (BCApp.debug)
            System.out.println("addNodes: entering " + parent + " " + index);
        // i is declared outside the loop so that it can be returned: it equals nodes.length after
        // the loop, or 0 for a null array, and it counts null entries too.
        int i = 0;
        if (nodes != null) {
            for (i = 0; i < nodes.length; i++) {
                if (nodes[i] != null) {
                    // Once any child answers false from expand(), recursive stays false for that
                    // child and for all later siblings in this call.
                    if (!nodes[i].expand())
                        recursive = false;
                    if (BCApp.debug)
                        System.out.println("addNodes: child[i] " + i + " " +
                                nodes[i]);
                    // Pruning applies unless it is disabled globally or the child is marked
                    // NO_PRUNE.
                    if (!Browser.noPrune &&
                            nodes[i].getPrune() != HierarchicalNode.NO_PRUNE) {
                        // An auto-pruned child is replaced by its own children: corpus children
                        // first, or the child itself when it has none, then metadata and language
                        // resource children, each group placed after the previous one.
                        if (nodes[i].getPrune() == HierarchicalNode.AUTO_PRUNE) {
                            HierarchicalNode[] cnodes = nodes[i].getCorporaNodes(
                                    Browser.defidentity);
                            HierarchicalNode[] dnodes = nodes[i].getMetaDataNodes(
                                    Browser.defidentity);
                            HierarchicalNode[] lnodes = nodes[i].getLanguageResourceNodes(
                                    Browser.defidentity);
                            if (cnodes != null) {
                                // index moves on by the count returned, so the next group follows
                                // this one; for example three corpus children inserted at 4 leave
                                // index at 7.
                                index += addNodes(parent, cnodes, index, recursive);
                            } else {
                                DefaultMutableTreeNode n =
                                        new DefaultMutableTreeNode(nodes[i]);
                                // The post-increment keeps the children from one array in their
                                // array order.
                                treeModel.insertNodeInto(n, parent, index++);
                            }
                            if (dnodes != null) {
                                index += addNodes(parent, dnodes, index, recursive);
                            }
                            if (lnodes != null) {
                                index += addNodes(parent, lnodes, index, recursive);
                            }
                        } else if (nodes[i].getPrune() == HierarchicalNode.HAND_PRUNE && recursive) {
                            HierarchicalNode[] cnodes = nodes[i].getCorporaNodes(
                                    Browser.defidentity);
                            HierarchicalNode[] dnodes = nodes[i].getMetaDataNodes(
                                    Browser.defidentity);
                            HierarchicalNode[] lnodes = nodes[i].getLanguageResourceNodes(
                                    Browser.defidentity);
                            if (cnodes != null) {
                                index += addNodes(parent, cnodes, index, recursive);
                            } else {
                                DefaultMutableTreeNode n =
                                        new DefaultMutableTreeNode(nodes[i]);
                                treeModel.insertNodeInto(n, parent, index++);
                            }
                            if (dnodes != null) {
                                index += addNodes(parent, dnodes, index, recursive);
                            }
                            if (lnodes != null) {
                                index += addNodes(parent, lnodes, index, recursive);
                            }

                        } else {
                            // The child is inserted as it is and is not expanded, even when
                            // recursive is true.
                            DefaultMutableTreeNode n =
                                    new DefaultMutableTreeNode(nodes[i]);
                            treeModel.insertNodeInto(n, parent, index++);
                        }
                    } else {
                        // An unpruned child is inserted and, when recursive, filled at once, which
                        // builds the model depth first.
                        DefaultMutableTreeNode n =
                                new DefaultMutableTreeNode(nodes[i]);
                        treeModel.insertNodeInto(n, parent, index++);
                        if (recursive)
                            expandHierarchicalNode(n, recursive);
                    }
                }
            }
        }
        if (BCApp.debug)
            System.out.println("addNodes: leaving ");
        // The returned count is the number of array entries, which callers use to advance their
        // own index.
        return i;
    }

    /**
     * In both handlers sel is the tree's last selected node, while path is the node under the
     * pointer; the two are used separately.
     */
    MouseListener treeNodeMouseListener =
            new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int mod = e.getModifiers();
                    javax.swing.tree.DefaultMutableTreeNode sel =
                            (javax.swing.tree.DefaultMutableTreeNode)
                                    tree.getLastSelectedPathComponent();

                    //Indicate that this is the current browse tool
                    BrowseTool.currentBrowseTool = DirBrowsPanel.this._browsetool;

                    if (sel != null) {
                        tree.getRowForLocation(e.getX(), e.getY());
                        TreePath path =
                                tree.getPathForLocation(e.getX(), e.getY());
                        HierarchicalNode sf = (HierarchicalNode)
                                sel.getUserObject();
                        if (sf != null) {
                            // A single left click on a corpus node switches the current corpus
                            // structure and the tool's services to the ones that node names.
                            if (e.getClickCount() == 1 &&
                                    (mod & MouseEvent.BUTTON1_MASK) != 0) {
                                if (sf instanceof CorpusBCnode) {
                                    _browsetool.showWaitCursor(true);
                                    try {
                                        String cs = ((CorpusBCnode) sf).getCorpusStructureService();
                                        String ss = ((CorpusBCnode) sf).getSearchService();
                                        System.out.println(
                                                "BrowseTool: clicked on " + sf.getFullPath() + " " + cs + " " + ss);
                                        // Special search-result corpora keep the current structure
                                        // and services; only the metadata search GUI, when one
                                        // exists, still gets the node's search service.
                                        if (!CorpusStructure.isSpecialSearchResultCorpus(sf.getFullPath())) {
                                            CorpusStructure.setCurrent(cs);
                                            _browsetool._searchService = ss;
                                            _browsetool._corpusStructureService = cs;
                                        }
                                        if (_browsetool.mdsgui != null)
                                            _browsetool.mdsgui.setSearchService(ss);
                                    } catch (Exception ee) {
                                        // Errors are printed only, and the wait cursor is still
                                        // reset afterwards.
                                        ee.printStackTrace();
                                    }
                                    _browsetool.showWaitCursor(false);
                                } else if (sf instanceof LanguageResourceNode) {
                                }
                            } else if (e.getClickCount() == 2 &&
                                    (mod & MouseEvent.BUTTON1_MASK) != 0) {
                                // A double click on a node with no tree children yet, which still
                                // reports a child group, fills the model on demand; this is how
                                // the tree loads lazily. Otherwise the path is opened and the
                                // node's preferred action, if it has one, is run.
                                if (treeModel.isLeaf(sel) &&
                                        (sf.getCorporaNodes(Browser.defidentity) != null ||
                                                sf.getLanguageResourceNodes(Browser.defidentity) != null ||
                                                sf.getMetaDataNodes(Browser.defidentity) != null)) {
                                    _browsetool.showWaitCursor(true);
                                    expandHierarchicalNode(sel, Browser.expandAll);
                                    tree.expandPath(path);
                                    _browsetool.showWaitCursor(false);
                                } else {
                                    tree.expandPath(path);
                                    if (sf.getPreferedNodeAction(Browser.defidentity) !=
                                            null) {
                                        doNodeAction(sf.getPreferedNodeAction(
                                                Browser.defidentity), sel);
                                        System.out.println("calling Action: " +
                                                sf.getPreferedNodeAction(
                                                        Browser.defidentity).name);
                                    }
                                }
                            }
                        }
                    }
                }


                public void mousePressed(MouseEvent e) {
                    int mod = e.getModifiers();
                    javax.swing.tree.DefaultMutableTreeNode sel =
                            (javax.swing.tree.DefaultMutableTreeNode)
                                    tree.getLastSelectedPathComponent();
                    if (sel != null) {
                        tree.getRowForLocation(e.getX(), e.getY());
                        TreePath path =
                                tree.getPathForLocation(e.getX(), e.getY());
                        HierarchicalNode sf = (HierarchicalNode)
                                sel.getUserObject();

                        // The popup opens on press, for the right button or any button with Shift
                        // held, and offers the actions of the selected node at the pointer
                        // position.
                        if ((mod & MouseEvent.BUTTON3_MASK) != 0 ||
                                (mod & MouseEvent.SHIFT_MASK) != 0) {
                            if (BCApp.debug)
                                System.out.println("Popup: " + path);
                            JPopupMenu pm =
                                    createPopupMenu(sf.getNodeActions(Browser.defidentity), sel);
                            pm.show(tree, e.getX(), e.getY());
                        }
                    }
                }
            };

    /**
     * Opens the view path to node and, when recursive, every descendant already in the model; it
     * never loads children, so expandHierarchicalNode must fill the model first.
     */
    protected void expandTreeNode(DefaultMutableTreeNode node,
                                  boolean recursive) {
        // getPathToRoot gives the array from the root down to node that a TreePath needs.
        TreePath path = new TreePath(treeModel.getPathToRoot(node));
        tree.expandPath(path);
        if (recursive) {
            int count = treeModel.getChildCount(node);
            for (int i = 0; i < count; i++) {
                expandTreeNode((DefaultMutableTreeNode)
                        treeModel.getChild(node, i), true);
            }

        }
    }


    protected JPopupMenu createPopupMenu(NodeAction[] acts,
                                         DefaultMutableTreeNode node) {

        JPopupMenu pm = new JPopupMenu("Actions");
        // The array is walked from the end, so the menu lists actions in reverse: for actions a,
        // b, c the items read c, b, a.
        for (int i = acts.length - 1; i >= 0; i--) {
            // Each pass gets its own final copy, so every menu item captures its own action
            // together with the tree node.
            final NodeAction action = acts[i];
            pm.add(new javax.swing.AbstractAction(action.name) {
                public void actionPerformed(
                        ActionEvent e) {
                    doNodeAction(action, node);
                }
            });
        }
        return pm;
    }

    protected boolean doNodeAction(NodeAction action,
                                   DefaultMutableTreeNode node) {

        // Returns true unless a branch records a failure; a null action or node does nothing and
        // still gives true.
        boolean status = true;
        if (action != null && node != null) {
            // sf is the HierarchicalNode behind the tree node; several branches use its full path
            // in messages.
            HierarchicalNode sf = (HierarchicalNode) node.getUserObject();

            // Argument 0 is taken as the text to show; the true flag is passed on to the tool's
            // describe board call.
            if (action.command.equals("showDescription")) {
                _browsetool.showDescription( //show text in describe board
                        (String) action.getArg(0, _browsetool), true);
            }
            else if (action.command.equals("showInfo")) {
                _browsetool.showInfo( //show text in describe board
                        (String) action.getArg(0, _browsetool), true);
            }
            else if (action.command.equals("showHTML")) {
                System.out.println("doNodeAction->showHTML");
                _browsetool.showHtmlString(
                        (String) action.getArg(0, _browsetool));
            }
            else if (action.command.equals("showContent")) {
                // Argument 0 names the content item and argument 1 its MIME type.
                String id = (String) action.getArg(0, _browsetool);
                String mt = (String) action.getArg(1, _browsetool);
                // HTML types are loaded by the content panel from the node's full path, and the id
                // is not used on this path.
                if (mt.startsWith("text/html")) {
                    _browsetool.getContPanel().setPage(sf.getFullPath(), mt);
                }
                else {
                    try {
                        // Other types are streamed from the node and handed to the tool for
                        // display; a null stream shows nothing and leaves status true.
                        InputStream in = sf.getContentStream(
                                Browser.defidentity, id);
                        if (in != null) {
                            if (!_browsetool.showInputStream(in, mt)) {
                                _browsetool.showDescription(
                                        "Error showing content for: " +
                                                sf.getFullPath(), true);
                                status = false;
                            }
                        }
                    } catch (IOException ioe) {
                        _browsetool.showDescription(
                                "Error showing content for: " +
                                        sf.getFullPath() + '\n' + ioe,
                                true);
                        status = false;
                    }
                }
            }
            else if (action.command.equals("showContentInFrame")) {
                // nothing is done for this command
            }
            //some unzip action
            else if (action.command.equals("unzip")) {
                // Argument 0 is the URL of the file to write; the compressed source is requested
                // from the node under the same string with .gz appended, so a/b.txt is read from
                // a/b.txt.gz.
                String uurlstr = (String) action.getArg(0, _browsetool);
                String zurlstr = uurlstr + ".gz";
                FileOutputStream out;
                try {
                    // The output file comes from the file part of that URL and is opened before
                    // anything is read; if that fails the method returns false at once.
                    File ufile = new File(new OurURL(uurlstr).getFile());
                    out = new FileOutputStream(ufile);
                } catch (Exception e) {
                    _browsetool.showDescription(
                            "Error, can not open : " + uurlstr, true);
                    return (false);
                }
                try {
                    InputStream in = sf.getContentStream(
                            Browser.defidentity, zurlstr);
                    if (in != null) {
                        try {
                            StreamCopier.copy(in, out);
                        } catch (Exception e) {
                            _browsetool.showDescription(
                                    "Error, can not write to : " + uurlstr, true);
                            status = false;
                        }
                    } else {
                        _browsetool.showDescription("Error getting " +
                                "content for: " + sf.getFullPath(), true);
                        status = false;
                    }
                } catch (IOException ioe) {
                    _browsetool.showDescription("Error getting content for: "
                            + sf.getFullPath() + '\n' + ioe, true);
                    status = false;
                }
            }//unzip

            else if (action.command.equals("saveContent")) {
                // The branch runs only after the user approves a target file in the chooser.
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogType(JFileChooser.SAVE_DIALOG);
                int rv = chooser.showOpenDialog(_browsetool);
                if (rv == JFileChooser.APPROVE_OPTION) {
                    try {
                        FileOutputStream out =
                                new FileOutputStream(chooser.getSelectedFile());
                        // Only language resource nodes report a length; for every other node 0 is
                        // passed to the progress monitor.
                        long filelength = 0L;
                        if (sf instanceof LanguageResourceNode) {
                            filelength = ((LanguageResourceNode) sf).length();
                            System.out.println(sf.getFullPath() +
                                    " is a mpi.bc.LanguageResourceNode of length " +
                                    filelength);
                        }
                        // The content stream for argument 0 is wrapped in a progress monitor tied
                        // to the tool and then buffered.
                        InputStream in =
                                new BufferedInputStream(
                                        new MyProgressMonitorInputStream(
                                                _browsetool,
                                                "Copying " + sf.getFullPath(),
                                                sf.getContentStream(
                                                        Browser.defidentity,
                                                        action.getArg(0, _browsetool)),
                                                (int) filelength));
                        // The copy runs in a SwingWorker so the event thread is not blocked; the
                        // worker closes both streams after a successful copy, and its Boolean
                        // result is not read here.
                        final SwingWorker worker = new SwingWorker() {
                            public Object construct() {
                                try {
                                    StreamCopier.copy(in, out);
                                    in.close();
                                    out.close();
                                } catch (IOException ioe) {
                                    System.err.println(
                                            "Error or interrupted copying: " +
                                                    sf.getFullPath());
                                    return new Boolean("false");
                                }
                                return new Boolean("true");
                            }
                        };
                        worker.start();
                    } //end try
                    catch (Exception e) {
                        System.err.println("Error copying: " + sf.getFullPath() +
                                " " + e);
                        JOptionPane.showMessageDialog(DirBrowsPanel.this,
                                "Error copying resource\n" + e,
                                "Error message", JOptionPane.ERROR_MESSAGE);
                    }

                    // The wait cursor is reset as soon as the worker is started, while the copy
                    // may still be running.
                    _browsetool.showWaitCursor(false);
                }
            }// save end
            else if (action.command.equals("execInWindow")) {
                // Argument 0 is the command line run in a ProcessTextWindow; failures are printed
                // and status stays true.
                _browsetool.showWaitCursor(true);
                try {
                    System.out.println("BrowseTool: execute " +
                            action.getArg(0, _browsetool));
                    new ProcessTextWindow((String) action.getArg(0, _browsetool),
                            400, 600, null, null);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                _browsetool.showWaitCursor(false);
            } else if (action.command.equals("exec")) {   //no window
                // Starts empty so the error messages can still print it when normalizing fails.
                String cmdstring = "";                    // used at error
                _browsetool.showWaitCursor(true);
                try {
                    // The command is normalized by the current corpus structure's corpus, passed
                    // through BrowseTool.getCMDArguments and started without waiting for the
                    // process.
                    cmdstring = CorpusStructure.getCurrent().getCorpus().
                            normalize((String) action.getArg(0, _browsetool));
                    System.out.println("Executing command: " +
                            action.name + " , " + cmdstring);
                    java.lang.Runtime.getRuntime().
                            exec(BrowseTool.getCMDArguments(cmdstring));
                } catch (IOException exp) {
                    System.err.println("Error executing command: " + action.name);
                    _browsetool.showInfo(
                            "Error executing command: " + action.name + "\n" +
                                    exp + '\n' + cmdstring, true);
                    status = false;
                } catch (Exception ee) {
                    _browsetool.showInfo(
                            "Error executing command: " + action.name + "\n" + ee +
                                    '\n' + cmdstring, true);
                    status = false;
                    ee.printStackTrace();
                }
                _browsetool.showWaitCursor(false);
            }
            else if (action.command.equals("addToBookmarks") || action.command.equals("addToHistory")) {
                // Bookmarks and history both go through addBookmark, fed with the action's first
                // four arguments.
                _browsetool.addBookmark((String)
                        action.getArg(0, _browsetool), (String)
                        action.getArg(1, _browsetool), (String)
                        action.getArg(2, _browsetool), (String)
                        action.getArg(3, _browsetool), null, null, true);
            }// end else if
            else if (action.command.equals("addSelNode")) {
                // The repaint lets the renderer redraw the node's icon with or without the basket
                // mark.
                addSelNode((CorSesBCnode) sf);
                repaint();
            }// end
            else if (action.command.equals("removeSelNode")) {
                removeSelNode((CorSesBCnode) sf);
                repaint();
            }
            else if (action.command.equals("expand") || action.command.equals("connect")) {
                // Fills the model below node with recursion requested, then opens every loaded
                // descendant in the view.
                expandHierarchicalNode(node, true);
                expandTreeNode(node, true);
            }
            else if (action.command.equals("clone")) {
                // Opens a new browse tool rooted at this node and registers it with the browser.
                Browser.addBrowseTool(new BrowseTool(sf));
            } else if (action.command.equals("Eudico action")) {
                try {
                    // Argument 1 is cast to the node proxy type and runs its tool with argument 0;
                    // any failure is only printed.
                    System.out.println("Eudico action: " + action.name + " " +
                            action.command + " " + action.getArg(0, _browsetool));
                    ((EudicoNodeProxy) action.getArg(1, _browsetool)).executeEudicoTool(action.getArg(0, _browsetool));
                }catch(Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Unknown commands are only reported on stderr, and status stays true.
                System.err.println("Illegal menu command: " + action.name + " " +
                        action.command + " from " + sf.getFullPath());
            }
        }
        return status;
    }

    /**
     * Adds the selected tree node only when it is a corpus or session node with a non-empty corpus
     * structure service, or a special search-result corpus. Other corpus or session nodes get a
     * dialog; anything else returns false silently.
     */
    protected boolean addSelNode() {
        javax.swing.tree.DefaultMutableTreeNode sel =
                (javax.swing.tree.DefaultMutableTreeNode)
                        tree.getLastSelectedPathComponent();
        if (sel != null &&
                (sel.getUserObject() instanceof CorpusBCnode ||
                        sel.getUserObject() instanceof SessionBCnode)) {
            CorSesBCnode corpus = (CorSesBCnode) sel.getUserObject();
            if (corpus.getCorpusStructureService() != null && !corpus.getCorpusStructureService().
                    equals("")) {
                // Red marks the List button while the basket holds something.
                list_button.setForeground(Color.red);
                return addSelNode(corpus);
            }

            // If the corpus is a special search result corpus
            else if (CorpusStructure.isSpecialSearchResultCorpus(
                    corpus.getFullPath())) {
                list_button.setForeground(Color.red);
                return addSelNode(corpus);
            } else {
                JOptionPane.showMessageDialog(null,
                        "No corpus structure service available\n" +
                                "You can not select this corpus", "Info",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return false;
    }

    protected boolean addSelNode(CorSesBCnode corpus) {
        if (corpus != null) {
            // The basket stores ids rather than nodes, so the same node built again still matches.
            BCNodeId nid = new BCNodeId(corpus);
            if (corpus.isSelectable(Browser.defidentity)) {
                // Duplicates are found by Vector.contains, which compares BCNodeId values with
                // equals. The method returns true whether the node was added, was already present
                // or was not selectable.
                if (!selectedNodes.contains(nid)) {
                    selectedNodes.add(nid);
                    list_button.setForeground(Color.red);
                    if (BCApp.debug)
                        System.out.println("Added to list: " + nid.path);
                }
            }
        }
        return true;
    }

    protected boolean removeSelNode() {
        javax.swing.tree.DefaultMutableTreeNode sel =
                (javax.swing.tree.DefaultMutableTreeNode)
                        tree.getLastSelectedPathComponent();
        // Removes the node selected in the tree; the result is false only when nothing suitable is
        // selected.
        if (sel != null && sel.getUserObject() instanceof BCnode) {
            CorSesBCnode corpus = (CorSesBCnode) sel.getUserObject();
            return removeSelNode(corpus);
        } else {
            return false;
        }
    }

    protected boolean removeSelNode(CorSesBCnode corpus) {
        if (corpus != null) {
            BCNodeId nid = new BCNodeId(corpus);
            // Vector.remove drops the first id equal to this one and ignores ids that are not
            // present.
            selectedNodes.remove(nid);
            if (selectedNodes.size() == 0) {
                // The List button goes back to black once the basket is empty.
                list_button.setForeground(Color.black);
            }

        }
        return true;
    }

    protected void clearSelNodes() {
        // Empties the basket in place, so holders of the same Vector see it empty too.
        selectedNodes.clear();
        list_button.setForeground(Color.black);
    }

    protected boolean listSelNodes() {
        Vector items = new Vector(10);

        for (int i = 0; i < selectedNodes.size(); i++) {
            items.add(((BCNodeId) selectedNodes.get(i)).path);
        }
        // A JList built on a Vector reads that Vector directly, so the window shows the basket
        // itself; setListData is still needed to refresh it after changes.
        final JList selNodeList = new JList(selectedNodes);
        MouseListener selNodeListMouseListener =
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 1) {
                            selNodeList.locationToIndex(e.getPoint());
                        }
                        if (e.getClickCount() == 2) {
                            int index = selNodeList.locationToIndex(e.getPoint());
                            BCNodeId bcnodeid = (BCNodeId) selectedNodes.get(index);
                        }
                    }

                    public void mousePressed(MouseEvent e) {
                        int mod = e.getModifiers();
                        int index = selNodeList.locationToIndex(e.getPoint());
                        // The index comes from the press point and is looked up in selectedNodes,
                        // whose order the list follows because it reads that Vector.
                        final BCNodeId bcnodeid = (BCNodeId) selectedNodes.get(index);
                        if ((mod & MouseEvent.BUTTON3_MASK) != 0 ||
                                (mod & MouseEvent.SHIFT_MASK) != 0) {
                            JPopupMenu pm =
                                    new JPopupMenu("Actions");
                            pm.add(new AbstractAction("Remove") {
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the id, rebuilds the list model and repaints this
                                    // panel so the tree icon loses its basket mark.
                                    selectedNodes.remove(bcnodeid);
                                    selNodeList.setListData(selectedNodes);
                                    RepaintManager.currentManager(selNodeList).
                                            addInvalidComponent(selNodeList);
                                    DirBrowsPanel.this.repaint();
                                }
                            }
                            );
                            pm.add(new AbstractAction("Show info") {
                                public void actionPerformed(ActionEvent e) {
                                    // Shows every stored field of the id in the tool's describe
                                    // board.
                                    _browsetool.showDescription("Name: " + bcnodeid.name + "\nPath: " + bcnodeid.path
                                            + "\nClass: " + bcnodeid.className + "\nSearch service: " + bcnodeid.searchService
                                            + "\nCorpus structure service: " + bcnodeid.corpusStructureService, true);
                                }
                            });
                            pm.show(selNodeList, e.getX(), e.getY());
                        }

                    }
                };

        DismissableListWindow dlw =
                new DismissableListWindow(selNodeList, "Selected Nodes", 500, 300);
        // The listener is attached to the window that holds the list.
        dlw.addMouseListener(selNodeListMouseListener);
        return true;
    }

    /**
     * Replaces the whole tree with a new root, a new model filled by expandHierarchicalNode, and a
     * new JTree with single selection, tooltips, the custom renderer and this panel's listeners.
     * Always returns true.
     */
    public boolean newtree(HierarchicalNode f) {
        if (BCApp.debug)
            System.out.println("newtree: " + f.getFullPath());
        //Indicate that this is the current browse tool
        BrowseTool.currentBrowseTool = DirBrowsPanel.this._browsetool;
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(f);

        treeModel = null;
        treeModel = new DefaultTreeModel(top);
        // The model is filled before the JTree exists, so expansion touches only the model at this
        // point.
        expandHierarchicalNode(top, Browser.expandAll);

        tree = null;
        System.gc();
        tree = new JTree(treeModel);

        tree.putClientProperty("JTree.lineStyle", "Angled");

        tree.getSelectionModel().
                setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The tree must be registered for the tooltips the renderer sets on each cell to appear.
        ToolTipManager.sharedInstance().registerComponent(tree);

        tree.setCellRenderer(new OurTreeCellRenderer(this));
        // Placing the JTree in the viewport is what makes it visible; the old tree is dropped
        // along with its listeners.
        treePane.getViewport().setView(tree);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(treeNodeMouseListener);

        if (Browser.showURLfield) {
            // Keeps the URL field in step with the root that is actually shown.
            topnode_field.setText(f.getFullPath());
        }

        // The tool records the new root as its top node.
        _browsetool.topNode =
                f;
        return true;
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (BCApp.debug)
            System.out.println("valueChanged: ");
        javax.swing.tree.DefaultMutableTreeNode sel =
                (javax.swing.tree.DefaultMutableTreeNode)
                        tree.getLastSelectedPathComponent();
        if (sel != null) {
            HierarchicalNode sf = (HierarchicalNode) sel.getUserObject();
            String desc = sf.getDescription();
            // Every selection first shows the node's description, then either loads a page into
            // the content panel or shows the node's info.
            _browsetool.showDescription(desc, true);
            Class cl = sf.getClass();
            // The class name is matched exactly, so subclasses are not treated this way; only
            // these five text MIME types qualify, and the node must be accessible.
            if (cl.getName().equals("mpi.bc.InfoFileNode") &&
                    sf.isAccessible(Browser.defidentity) &&
                    (sf.getContentType(Browser.defidentity, null).equals("text/html") ||
                            sf.getContentType(Browser.defidentity, null).equals("text/htm") ||
                            sf.getContentType(Browser.defidentity, null).equals("text/txt") ||
                            sf.getContentType(Browser.defidentity, null).equals("text/text") ||
                            sf.getContentType(Browser.defidentity, null).equals("text/plain"))
                    ) {
                _browsetool.getContPanel().setPage(sf.getFullPath(),
                        sf.getContentType(Browser.defidentity, null));
            } else if (sf instanceof BCnode &&
                    ((BCnode) sf).getWWWref() != null) {
                // A node with a web reference loads it as HTML only when accessible; an
                // inaccessible one shows no page and also skips the info branch.
                if (sf.isAccessible(Browser.defidentity))
                    _browsetool.getContPanel().
                            setPage(((BCnode) sf).getWWWref(), "text/html");
            }
            else {
                // The second argument is true only when the tool has a description panel.
                _browsetool.showInfo(sf.getInfo(),
                        (_browsetool.getDescriptionPanel() != null));
                // showInfo add to describeboard
            }

        }
    } // valuechanged

    /**
     * Static nested class that keeps its panel explicitly in order to read the basket; a single
     * instance configures itself for each cell and returns itself, as DefaultTreeCellRenderer
     * does.
     */
    static class OurTreeCellRenderer extends DefaultTreeCellRenderer {

        TreeView fv;
        private final DirBrowsPanel owner;

        OurTreeCellRenderer(DirBrowsPanel owner) {
            this.owner = owner;
            fv = new TreeView();
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean isSelected,
                                                      boolean isExpanded,
                                                      boolean isLeaf,
                                                      int row,
                                                      boolean cellHasFocus) {

            // A null value yields no component at all.
            if (value == null) {
                return null;
            }
            // Any value other than a DefaultMutableTreeNode ends the program.
            if (!(value instanceof DefaultMutableTreeNode)) {
                System.err.println("getTreeCellRendererComponent: " +
                        "value is not instanceof DefaultMutableTreeNode");
                System.exit(0);
            }
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) value;
            HierarchicalNode node = (HierarchicalNode) treenode.getUserObject();
            String s = "";
            // The superclass sets selection colours and defaults first; the icon, text, tooltip
            // and font set afterwards override its choices.
            super.getTreeCellRendererComponent(tree,
                    value,
                    isSelected,
                    isExpanded,
                    isLeaf,
                    row,
                    cellHasFocus);
            if (node != null) {
                // For corpus and session nodes the icon shows basket membership, tested with an id
                // built the same way as in addSelNode.
                if (node instanceof CorSesBCnode) {
                    BCNodeId nid = new BCNodeId((CorSesBCnode) node);
                    setIcon(
                            node.getNodeIcon(
                                    (owner.selectedNodes.contains(nid))));
                } else {
                    setIcon(node.getNodeIcon(false));
                }
                // The cell shows the node's tag as its text.
                s = node.getTag();
                // A tooltip is set only when the node has a title.
                if (node.getTitle() != null) {
                    setToolTipText(
                            node.getTitle());
                }
                setText(s);
                // The tree's font is applied to each cell so cells match the tree.
                super.setFont(tree.getFont());
            }

            repaint();
            return this;
        }
    } // class OurTreeCellRenderer
}
