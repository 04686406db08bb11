package mpi.metadata.util;

/**
 * Class for representing an error object in an IMDI Document
 */
public class IMDIError {

    /**
     * Fields hold the constructor arguments as given; null values are allowed and print as "null".
     */
    private String xpath = null;
    private String errord = null;
    private String contentd = null;
    private String contentl = null;

    /**
     * Create an error object with a description and error message
     * @param xpath a unique xpath for the part of the document that has an error
     * @param errordescription the description of the error
     * @param contentdescription a description of the expected content
     * @param contentlist a list of content options
     */
    public IMDIError(String xpath, String errordescription, String contentdescription, String contentlist) {
        this.xpath = xpath;
        this.errord = errordescription;
        this.contentd = contentdescription;
        this.contentl = contentlist;
    }

    /**
     * Returns the xpath
     */
    public String getXPath() {
        // This value is the key IMDIErrorParser uses to find and replace a node's error.
        return xpath;
    }

    /**
     * Returns the description of the error
     * @return the error description
     */
    public String getErrorDescription() {
        return errord;
    }

    /**
     * Returns a description of the content that is expected/permitted
     * @return content description
     */
    public String getContentDescription() {
        return contentd;
    }

    /**
     * Returns a list of content options
     * @return the content list
     */
    public String getContentList() {
        return contentl;
    }

    /**
     * Returns a string representation of the object.
     */
    public String toString() {
        // One field per line, each ending in a newline.
        String str = "IMDIError----------------------------------------------------------\n";
        str+="                 XPath = "+xpath+"\n";
        str+="     Error description : "+errord+"\n";
        str+="   Content description : "+contentd+"\n";
        str+="          Content list : "+contentl+"\n";
        return str;
    }

}
