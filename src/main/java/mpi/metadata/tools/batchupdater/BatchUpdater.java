/*
 * Rewrites XML files in place with an XSLT stylesheet, which the user can pick from a stylesheet
 * folder in the cache directory. The public entry points turn File arrays into file: URL strings,
 * and updateFiles compiles the stylesheet once and loops over the URLs in a SwingWorker while an
 * UpdateProgressDialog shows progress. For each file, removeEntities masks '&' and '^' and cuts
 * out the DOCTYPE so the transformer sees neither, and addEntities restores both in the result and
 * overwrites the file. A failure on one file is printed and the loop goes on with the next.
 */
package mpi.metadata.tools.batchupdater;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mpi.bc.BCApp;
import mpi.metadata.util.SwingWorker;

public abstract class BatchUpdater
{
    /**
     * Opens the stylesheet chooser on getStylesheetDirectory and returns the file it reports;
     * callers treat null as no choice.
     */
    public static File showSelectBatchUpdateSheetDialog(JDialog parent)
    {
        SelectBatchUpdateSheetDialog sbusd =
            new SelectBatchUpdateSheetDialog(parent, getStylesheetDirectory());

        return sbusd.getStylesheetFile();
    }

    /**
     * Same as the JDialog variant, with a frame as owner.
     */
    public static File showSelectBatchUpdateSheetDialog(JFrame parent)
    {
        SelectBatchUpdateSheetDialog sbusd =
            new SelectBatchUpdateSheetDialog(parent, getStylesheetDirectory());

        return sbusd.getStylesheetFile();
    }

    /**
     * Turns each File into a file: URL string, the form updateFiles expects, and hands the strings
     * to the String variant; a null or empty array does nothing.
     */
    public static void updateFilesWithStylesheet(JDialog parent,
                                                 File[] files,
                                                 File stylesheet)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        String[] strs = new String[files.length];
        try {
            for (int i=0; i<strs.length; i++) {
                strs[i] = files[i].toURL().toString();
            }
        } catch (Exception e) {}
        updateFilesWithStylesheet(parent, strs, stylesheet);
    }

    public static void updateFilesWithStylesheet(JFrame parent,
                                                 File[] files,
                                                 File stylesheet)
        throws IOException, TransformerConfigurationException
	 {
        if (files == null || files.length == 0) {return;}
        String[] strs = new String[files.length];
        try {
            for (int i=0; i<strs.length; i++) {
                strs[i] = files[i].toURL().toString();
            }
        } catch (Exception e) {}
        updateFilesWithStylesheet(parent, strs, stylesheet);
    }

    /**
     * Creates a progress dialog owned by parent and passes it, with the URLs, to updateFiles.
     */
    public static void updateFilesWithStylesheet(JDialog parent,
                                                 String[] files,
                                                 File stylesheet)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        updateFiles(new UpdateProgressDialog(parent), files, stylesheet);
    }

    public static void updateFilesWithStylesheet(JFrame parent,
                                                 String[] files,
                                                 File stylesheet)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        updateFiles(new UpdateProgressDialog(parent), files, stylesheet);
    }

    /**
     * Compiles the stylesheet before any file is touched, so a bad stylesheet throws here and no
     * file changes. The one Transformer is then reused for each file in turn on the worker thread.
     */
    private static void updateFiles(final UpdateProgressDialog upd,
                                    final String[] urls,
                                    final File stylesheet)
        throws IOException, TransformerConfigurationException
    {
        final Transformer transformer = makeTransformer(stylesheet);
        upd.setTotal(urls.length);

        // swing worker
        SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                for (int i = 0; i < urls.length; i++)
                {
                    // Names ending in .tmp or .tmp2 are skipped but still advance the progress.
                    if (!urls[i].endsWith(".tmp") &&
                        !urls[i].endsWith(".tmp2"))
                    {
                        File file = null, tempfile = null;
                        try
                        {
                            // Only checks that the string is a valid URL; a malformed one throws
                            // and the catch below skips the file.
                            new URL(urls[i]);
                            // Only file: URLs are processed; substring(5) drops the "file:"
                            // prefix, so "file:/home/a.xml" becomes "/home/a.xml". For other URLs file
                            // stays null, and reading it fails into the catch below.
                            if (urls[i].startsWith("file:"))
                            {
                                // A file at the path plus ".tmp" is deleted after this file is
                                // handled, and is also marked for deletion at exit.
                                tempfile = new File(urls[i].substring(5) + ".tmp");
                                tempfile.deleteOnExit();
                                file = new File(urls[i].substring(5));
                                upd.setSheet(file.getName());
                            }
                            // proces the file
                            String[] strs = removeEntities(file);
                            String str = strs[0];
                            String doctype = strs[1];

                            Source source = new StreamSource(new StringReader(str));
                            StringWriter wrt = new StringWriter();
                            Result result = new StreamResult(wrt);
                            // The masked text is transformed in memory; the file itself is only
                            // overwritten when addEntities writes the result.
                            transformer.transform(source, result);

                            str = wrt.toString();
                            addEntities(str, file, doctype);
                        }
                        catch(Exception e)
                        {
                            // Any failure, including an encoding name Java does not know, ends
                            // work on this file only.
                            System.out.println("Error for URL: "+ urls[i] +
                                               " --> " + e.getMessage());
                        }

                        if (tempfile != null) {tempfile.delete();}
                    }
                    // Passes the index, so for 3 URLs the dialog gets 0, 1 and 2 against a total
                    // of 3.
                    upd.setProgress(i);
                }
                return null;
            }

            public void finished()
            {
                upd.stop();
            }
        };

        worker.start();
        upd.start();
    }

    // masks entity references ('&' becomes "^1", a caret of the text "^0") and cuts out the
    // DOCTYPE declaration; returns the remaining text and the DOCTYPE
    static String[] removeEntities(File file)
        throws IOException
    {
        // Reads the whole file in the encoding that its XML declaration names.
        char[] buffer = new char[2560];
        StringBuffer buf= new StringBuffer();

        // Decoding as ISO-8859-1 maps every byte to one char, so the ASCII XML declaration can be
        // read whatever the file's real encoding; the file is then read again in the encoding it
        // names.
        String head = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        FileReader reader = new FileReader(file, Charset.forName(declaredEncoding(head)));
        int res = reader.read(buffer);
        while (res >= 0) {
            buf.append(buffer, 0, res);
            res = reader.read(buffer);
        }
        reader.close();
        String str = buf.toString();

        // Masking '&' keeps entity references away from the parser: "&lt;" passes through as
        // "^1lt;" and is restored by addEntities, as is a caret of the text, kept as "^0".
        str = str.replace("^", "^0").replace("&", "^1");
        // remove the <!DOCTYPE ... ]>
        String doctype = null;
        // Only a DOCTYPE followed by "]>", as with an internal subset, is cut out; with no "]>"
        // after it the DOCTYPE stays in the text. Example: "<?xml version='1.0'?><!DOCTYPE a
        // [<!ENTITY e 'x'>]><a/>" gives doctype "<!DOCTYPE a [<!ENTITY e 'x'>]>" and text "<?xml
        // version='1.0'?><a/>". The cut comes after masking, so any '&' inside the DOCTYPE is held
        // as "^1" too.
        if (str.indexOf("<!DOCTYPE") >=0)
        {
            int start = str.indexOf("<!DOCTYPE");
            int end = str.indexOf("]>", start);
            if (end > 0 && start >= 0)
            {
                doctype = str.substring(start,end+2);
                str = str.substring(0,start) + str.substring(end+2);
            }
        }
        String[] strs = {str, doctype};
        return strs;
    }

    /**
     * Puts the DOCTYPE back right after the first "?>", normally the XML declaration; without one
     * it is not restored. Then unmasks "^1" to '&' and "^0" to '^' and overwrites the file in the
     * encoding that its XML declaration names.
     */
    static void addEntities(String str, File file, String doctype)
        throws IOException
    {
        // add the DOCTYPE declaration after the first processing instruction
        if (doctype != null && str.indexOf("?>") >= 0) {
			   int start = str.indexOf("?>");
            if (start >= 0) {
                str = str.substring(0, start + 2) + doctype + str.substring(start + 2);
            }
        }

        // Order matters: a text "^1" was masked as "^01"; replacing "^1" first leaves it, then
        // "^0" gives back "^1", while the reverse order would end with "&". The DOCTYPE put back
        // above is unmasked here too.
        str = str.replace("^1", "&").replace("^0", "^");
        // The encoding comes from the declaration the transformer wrote, so the stylesheet's
        // output encoding decides how the file is written; without a declaration UTF-8 is used.
        FileWriter writer = new FileWriter(file, Charset.forName(declaredEncoding(str)));
        writer.write(str);
        writer.close();
    }

    // the encoding that the XML declaration at the start of str names; without one UTF-8, the
    // default of XML
    static String declaredEncoding(String str)
    {
        // Matches only at the very start, after optional whitespace, and looks for encoding inside
        // the declaration up to its first '>', with either quote. "<?xml version='1.0'
        // encoding='ISO-8859-1'?>" yields ISO-8859-1; a byte order mark before the declaration
        // stops the match, giving UTF-8.
        Matcher m = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']*)[\"']").matcher(str);
        return m.find() ? m.group(1) : "UTF-8";
    }

    /**
     * Uses the default JAXP factory; a stylesheet that cannot be compiled throws
     * TransformerConfigurationException.
     */
    private static Transformer makeTransformer(File stylesheet)
        throws IOException, TransformerConfigurationException
    {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Source stylesource = new StreamSource(stylesheet);
        Transformer transformer = tFactory.newTransformer(stylesource);

        return transformer;
    }

    /**
     * Asks for a stylesheet, then runs the File update; a null choice leaves every file as it is.
     * The other three overloads do the same for frames and URL strings.
     */
    public static void updateFilesWithSelectedStyleSheet(JDialog parent,
                                                         File[] files)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        File ssfile = showSelectBatchUpdateSheetDialog(parent);
        if (ssfile != null) {
            updateFilesWithStylesheet(parent, files, ssfile);
        }
    }

    public static void updateFilesWithSelectedStyleSheet(JFrame parent,
                                                         File[] files)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        File ssfile = showSelectBatchUpdateSheetDialog(parent);
        if (ssfile != null) {
            updateFilesWithStylesheet(parent, files, ssfile);
        }
    }

    public static void updateFilesWithSelectedStyleSheet(JDialog parent,
                                                         String[] files)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        File ssfile = showSelectBatchUpdateSheetDialog(parent);
        if (ssfile != null) {
            updateFilesWithStylesheet(parent, files, ssfile);
        }
    }

    public static void updateFilesWithSelectedStyleSheet(JFrame parent,
                                                         String[] files)
        throws IOException, TransformerConfigurationException
    {
        if (files == null || files.length == 0) {return;}
        File ssfile = showSelectBatchUpdateSheetDialog(parent);
        if (ssfile != null) {
            updateFilesWithStylesheet(parent, files, ssfile);
        }
    }

    public static File getStylesheetDirectory()
    {
            // The folder is created when missing, and returned even if mkdirs fails.
            File cdir = new File(BCApp.cacheDir);

            // first check the store directory in the cache directory
            File mdir = new File(cdir, "Batch-Update-Stylesheets");
            if (!mdir.exists()) {mdir.mkdirs();}

            return mdir;
    }
}
