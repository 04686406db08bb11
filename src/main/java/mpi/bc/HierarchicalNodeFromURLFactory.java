package mpi.bc;

import java.net.MalformedURLException;

/**
 * Builds nodes from URL strings. "eudico:" references become EudicoRefNode; http, ftp, nfs and
 * file URLs go through the shared file node factory; any other protocol yields null.
 */
public class HierarchicalNodeFromURLFactory {

    static AbstractHierarchicalFileNodeFactory fileNodeFactory =
        new AbstractHierarchicalFileNodeFactory();

    public HierarchicalNodeFromURLFactory() {}

    public HierarchicalNode createHierarchicalNode(String urlstr) {
        if (BCApp.debug) {
            System.out.println(
                    "HierarchicalNodeFromURLFactory:createHierarchicalNode(String); "+urlstr );
        }
        // With no context, urlstr must be an absolute URL or it falls back to a file path.
        return  createHierarchicalNode(null, urlstr);
    }
    
    /** 
     * Creates a new hierarchical node; for an XML file node, the search and
     * corpus structure services are set on its first corpus node where missing.
     *
     *@param searchService The URL of the search service required.
     *@param corpusStructureService - the URL of the corpus structure service required.
     */
    public HierarchicalNode createHierarchicalNode(String urlstr, String searchService, String corpusStructureService) {
        if (BCApp.debug) {
            System.out.println(
                    "HierarchicalNodeFromURLFactory:createHierarchicalNode(String); "+urlstr );
        }
        HierarchicalNode hn = createHierarchicalNode(null, urlstr);

        if (hn == null) {
            return hn;
        }
        if (hn instanceof XmlFileNode) {
            HierarchicalNode[] ns = ((XmlFileNode)hn).getCorporaNodes(null);
            // Only the first corpus node is updated, and only its services that are null or empty;
            // services already set are kept.
            if (ns != null && ns[0] != null) {
                CorSesBCnode cn = (CorSesBCnode)ns[0];
                if (cn.getSearchService() == null || cn.getSearchService().equals("")) {
                    cn.setSearchService(searchService);
                }
                if (cn.getCorpusStructureService() == null || cn.getCorpusStructureService().equals("")) {
                    cn.setCorpusStructureService(corpusStructureService);
                }
            }
        }
        return hn;
    }

    public HierarchicalNode createHierarchicalNode(OurURL context, String urlstr) {
        if (BCApp.debug) {
            System.out.println("HierarchicalNodeFromURLFactory:createHierarchicalNode(context,String); Entering "+ urlstr);
        }
        HierarchicalNode node = null;
        
        // With a current corpus structure, the string is normalised by its corpus before the
        // "eudico:" check.
        if (CorpusStructure.getCurrent() != null) {
            urlstr = CorpusStructure.getCurrent().getCorpus().normalize(urlstr);
        }
       
        if (urlstr != null) {
            if (urlstr.startsWith("eudico:")) {
                node = new EudicoRefNode(urlstr);
            } else {
                OurURL u = null;
                // A string that does not parse as a URL, such as "/data/corpus.imdi", is retried
                // as a file URL with an empty host; a relative path is taken from the working folder.
                try { // If not given a full URL fall back to file-protocol
                    u = new OurURL(context, urlstr);
                } catch (MalformedURLException e) { 
                    try {
                        u = new OurURL("file", "", new java.io.File(urlstr).getAbsolutePath());
                    } catch (MalformedURLException e1) {
                        if (BCApp.debug) {
                            System.out.println("HierarchicalNodeFromURLFactory:createHierarchicalNode; " +
                                    "MalformedURLException");
                        }
                        System.err.println("HierarchicalNodeFromURLFactory:createHierarchicalNode; " +
                                "MalformedURLException for " + urlstr);
                        node = null;
                    }
                }
                if (u.getProtocol().equals("http")) {
                    node = fileNodeFactory.createHierarchicalFileNode(u.toString());
                } else if (u.getProtocol().equals("ftp")) {
                    node = fileNodeFactory.createHierarchicalFileNode(u.toString());
                } else if (u.getProtocol().equals("nfs")) {
                    node = fileNodeFactory.createHierarchicalFileNode(u.toString());
                } else if (u.getProtocol().equals("file")) {
                    node = fileNodeFactory.createHierarchicalFileNode(u.toString());
                } else if (u.getProtocol().equals("eudico")) {
                    node = new EudicoRefNode(u.toString());
                } else {
                    node = null; // We don't understand the protocol
                }
            }
        }
        if (BCApp.debug) {
            System.out.println("HierarchicalNodeFromURLFactory:createHierarchicalNode; leaving " + node);
        }
        return node;
    }
}
