/*
 * Chooses a concrete file node class for a path and returns it with its actions already created.
 * An existing directory is checked first. Otherwise the MIME type, taken from the extension when
 * none is supplied, selects an audio, video, chat, XML or text node, with a generic file node as
 * the fallback.
 */
package mpi.bc;

/**
 * Factory class for file nodes.
 **/
public class AbstractHierarchicalFileNodeFactory {


    public AbstractHierarchicalFileNodeFactory() {

    }

    public HierarchicalNode createHierarchicalFileNode(String f) {
        MimeType mt = MimeType.getMimeTypeFromExtension(f);
        return createHierarchicalFileNode(f, mt);
    }

    public HierarchicalNode createHierarchicalFileNode(String f, MimeType mt) {
        if (Browser.debug) {
            System.out.println("AbstractHierarchicalFileNode:createHierarchicalFileNode; Entering " + f);
        }
        AbstractHierarchicalFileNode af = null;
        RFile file = new RFile(f);
        // The file system is consulted before the MIME type, so a directory whose name looks like
        // a media file still becomes a DirectoryNode.
        if (file.exists() && file.isDirectory()) {
            af = new DirectoryNode(f);
        } else if ((mt != null && mt.getType() != null) && !mt.getType().equals("")) {
            //search for sound file types
            if (mt.getType().equals("audio")) {  
            	af = new SoundFileNode(f, mt.getFormat());
            } //search for video file types
            else if (mt.getType().equals("video")) {
                af = new VideoFileNode(f, mt.getFormat());
            } //search for chat file types
            else if (mt.equals("text/x-chat")) {
                af = new TranscriptFileNode(f);
                ((TranscriptFileNode) af).setMimeType(new MimeType("text", "x-chat"));
            }
            else if (mt.equals("text/xml")) {
               af = new XmlFileNode(f);
            } else if (mt.equals("application/x-mtb")) {
            	af = new XmlFileNode(f);
            }
            else if (mt.getType().equals("text")) {
                af = new InfoFileNode(f);
            } else {
                af = new FileNode(f);
            }
        } else {
            af = new FileNode(f);
        }

        if (af != null) {
            af.createActions();
        }
        if (Browser.debug) {
            System.out.println("AbstractHierarchicalFileNode:createHierarchicalFileNode; Leaving");
        }
        return af;
    }
} //end AbstractHierarchicalFileNodeFactory
