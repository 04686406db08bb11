/*
 * Stand-in for the key-value panel of the separate IMDI metadata editor program, which this
 * program only calls into; the editor's panel adds the vocabularies chosen in IMDIVocabOverview.
 */
package mpi.metadata.tools.mdeditor.app.imdi;

import javax.swing.JPanel;

import mpi.vocabs.KeysPanelType;

public abstract class KeysPanel extends JPanel implements KeysPanelType {
}
