package mpi.bc;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A bookmark that can be written out as a Bookmark XML element.
 */
class Bookmark
{
    public String name = "";
    public String searchService = "";
    public String corpusStructureService = "";
    public MimeType type;
    public String platform;
    public String url;
    public String description;
    public boolean saveInFile;
    
    
    /**
     * Null services are written as "" and stored back into the fields. Text is written with XML
     * entities; type and platform must be non-null for the write to succeed.
     */
    void print(BufferedWriter w) throws IOException
    {
        if (searchService ==null){
        searchService="";
        }
        if (corpusStructureService ==null){
        corpusStructureService="";
        }
        w.write( "<Bookmark " );
        w.write(" Name=\"");
        w.write(XMLUtil.toStdEnt(name));
        w.write("\"");
        w.newLine();
        w.write(" SearchService=\"");
        w.write(XMLUtil.toStdEnt(searchService));
        w.write("\"");
        w.newLine();
        w.write(" CorpusStructureService=\"");
        w.write(XMLUtil.toStdEnt(corpusStructureService));
        w.write("\"");
        w.newLine();
        w.write("\tLink=\"");
        w.write(XMLUtil.toStdEnt(url));
        w.write("\"");
        w.write("\tType=\"");
        w.write(type.toString());
        w.write("\"");
        w.newLine();
        w.write("\tPlatform=\"");
        w.write(platform);
        w.write("\"");
        w.newLine();
        w.write(">");
        w.newLine();
        // The description becomes the element's text between the start and end tags.
        w.write(XMLUtil.toStdEnt(description));
        w.write("</Bookmark>");
        w.newLine();
    }
    
    /**
     * The name if it is non-empty, otherwise the url.
     */
    public String toString()
    {
        if (name != null && !name.equals(""))
        {
            return name;
        }
        else
        {
            return url;
        }
    }
} // Bookmark
