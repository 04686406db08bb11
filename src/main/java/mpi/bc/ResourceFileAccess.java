package mpi.bc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Can access resource files in a certain context. The context is determined by
 * the provided class: all resources that are in that class's context can be
 * found in the classes collection of resource files.<br>
 * The context of a class is "the directory it resides in", depending on the way
 * the package name is specified. In case of passing an object that represents a
 * jar file the context is "that jar file".<br>
 * Resources are collected from the file system in case the classes are in .class
 * files that are in a "normal" directory structure. Resources are collected from
 * jarfiles in case a jarfile provided.<br>
 * This utility also handles copying resources to the file system and determining
 * whether resources have to be copied (store a created <tt>ResourceFile</tt> array
 * for <it>all</it> resources in a sub directory if that is expected to happen
 * often or is known to happen often.)<br>
 */
public abstract class ResourceFileAccess
{
    /**
     * When true, files ending in ".class" are left out of directory listings; jar listings always
     * leave them out.
     */
    private static boolean REMOVE_CLASS_FILES = true;
    /**
     * Copy modes for copyResourceFileTo. Any other value copies nothing, because docopy stays
     * false.
     */
    public static int COPY_ALWAYS = 0;
    public static int COPY_WHEN_LATER = 1;
    public static int COPY_WHEN_NON_EXISTENT = 2;

    /**
     * Returns the context root of the provided class.
     */
    public static OurURL getContextRoot(Class reference)
        throws MalformedURLException
    {
        String name = reference.getName();
        // Example: class a.b.C becomes "/a/b/C.class". The leading slash makes the lookup
        // absolute, so it is not resolved against the class's own package.
        name = "/" + name.replace('.','/') + ".class";
        OurURL url = new OurURL(reference.getResource(name));
        String us = url.toString();
        // A class inside a jar has a URL like "jar:file:/x/app.jar!/a/b/C.class"; the text between
        // "jar:" and "!" is the jar's own URL, "file:/x/app.jar".
        int jarprotindx = us.indexOf("jar:");
        int jarextindx = us.indexOf("!");
        // Requiring "jar:" before "!" keeps a "!" elsewhere in a plain path from being taken as a
        // jar separator.
        if (jarprotindx != -1 && jarextindx != -1 && jarprotindx < jarextindx)
        {
            us = us.substring(jarprotindx+4,jarextindx);
            url = new OurURL(us);
        }
        else
        {
            // Cutting the URL where the class name starts leaves the classes root without a
            // trailing slash, e.g. "file:/x/classes" from "file:/x/classes/a/b/C.class".
            int nameidx = us.indexOf(name);
            if (nameidx != -1)
            {
                url = new OurURL(us.substring(0,nameidx));
            }
            else // fall back to the root resource
            {
                url = new OurURL(reference.getResource("/"));
            }
        }
        return url;
    }

    /**
     * Returns true if the context root of the provided class is a jarfile.
     */
    public static boolean contextRootIsJarFile(Class reference)
        throws MalformedURLException
    {
        OurURL url = getContextRoot(reference);
        // Only a root whose URL ends in ".jar" counts, so a jar with another extension is treated
        // as a directory.
        if (url.toString().endsWith(".jar"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     *  Depending on the context root of the class, the resource files are either
     * gotten from a jarfile or from an existing (not jar)file structure.
     */
    public static ResourceFile[] getResourceFiles(Class reference)
        throws IOException, MalformedURLException
    {
        OurURL url = getContextRoot(reference);

        Vector rfs = new Vector();

        // Unlike getResourceFilesIn, which tests indexOf, only a URL ending in ".jar" selects the
        // jar branch here.
        if (url.toString().endsWith(".jar"))
        {
            // the url.getFile() does not replace the %20 (space) sign
            File jarfile = new File(url.getFile().replace("%20", " "));
            JarEntry[] entries = getJarEntries(jarfile);
            for (int i = 0; i < entries.length; i++)
            {
                if (!entries[i].getName().endsWith(".class"))
                {
                    // Entry names are relative to the jar root, so the leading "/" makes the
                    // lookup through reference absolute.
                    OurURL rurl = new OurURL(reference.getResource("/"+entries[i].toString()));
                    rfs.addElement(new ResourceFile(rurl,entries[i]));
                }
            }
        }
        else
        {
            File rootfile = new File(url.getFile().replace("%20", " "));
            // The root directory itself is not listed, but every subdirectory is and becomes a
            // ResourceFile too.
            Vector files = getAllFilesIn(rootfile);
            for (int i = 0; i < files.size(); i++)
            {
                File file = (File)files.elementAt(i);
                if (REMOVE_CLASS_FILES)
                {
                    if (!file.getName().endsWith(".class"))
                    {
                        rfs.addElement(new ResourceFile(file,rootfile));
                    }
                }
                else
                {
                    rfs.addElement(new ResourceFile(file,rootfile));
                }
            }
        }
        // update the array to return
        ResourceFile[] rfiles = new ResourceFile[rfs.size()];
        for (int i = 0; i < rfs.size(); i++)
        {
            rfiles[i] = (ResourceFile)rfs.elementAt(i);
        }
        return rfiles;
    }

    /**
     * Only gets the files in the specified resource directory. All other files
     * that are in the context root directory(structure) are not included.
     */
    public static ResourceFile[] getResourceFilesIn(String resourcePackage, Class reference)
        throws IOException, MalformedURLException
    {
        OurURL url = getContextRoot(reference);

        Vector rfs = new Vector();

        // Dotted names become paths, e.g. "a.b.res" becomes "a/b/res", matching both jar entry
        // names and relative file paths.
        resourcePackage = resourcePackage.replace('.','/');

        if (url.toString().indexOf(".jar") != -1)
        {
// the url.getFile() does not replace the %20 (space) sign
            String us = url.toString();
            String nus = "";
            int start = 0;
            int end = 0;
            // Example: "file:/my%20dir/app.jar" becomes "file:/my dir/app.jar". Only %20 is
            // decoded; other escapes are left as they are.
            while ((end = us.indexOf("%20",start)) != -1)
            {
                nus = nus + us.substring(start,end) + " ";
                start = end+3;
            }
            nus = nus + us.substring(start,us.length());
            url = new OurURL(nus);

            File jarfile = new File(url.getFile());
            JarEntry[] entries = getJarEntries(jarfile);
            for (int i = 0; i < entries.length; i++)
            {
                String name = entries[i].getName();
                if (!name.endsWith(".class"))
                {
                    // A plain prefix test, so "res" also matches entries under "resources/", and
                    // the package directory entry itself is included.
                    if (name.startsWith(resourcePackage))
                    {
                        OurURL rurl = new OurURL(reference.getResource("/"+entries[i].toString()));
                        rfs.addElement(new ResourceFile(rurl,entries[i]));
                    }
                }
            }
        }
        else
        {
            File rootfile = new File(url.getFile().replace("%20", " "));
            // Only the subtree under the package is scanned, but the context root is still passed
            // as the base.
            File startfile = new File(rootfile,resourcePackage);
            Vector files = getAllFilesIn(startfile);
            for (int i = 0; i < files.size(); i++)
            {
                File file = (File)files.elementAt(i);
                if (REMOVE_CLASS_FILES)
                {
                    if (!file.getName().endsWith(".class"))
                    {
                        rfs.addElement(new ResourceFile(file, rootfile));
                    }
                }
                else
                {
                    rfs.addElement(new ResourceFile(file, rootfile));
                }
            }
        }
        // update the array to return
        ResourceFile[] rfiles = new ResourceFile[rfs.size()];
        for (int i = 0; i < rfs.size(); i++)
        {
            rfiles[i] = (ResourceFile)rfs.elementAt(i);
        }
        return rfiles;
    }


    /**
     * Will always copy.
     */
    public static void copyResourceFilesTo(String resourcePackage, Class reference, File toDir)
        throws IOException, MalformedURLException
    {
        copyResourceFilesTo(resourcePackage, reference, toDir, COPY_ALWAYS);
    }

    /**
     * The copy mode controls if the files are always copied or not, based on
     * whether the destination file is there and when it was made or modified
     * compared to the source file.
     */
    public static void copyResourceFilesTo(String resourcePackage, Class reference, File toDir,
                                           int copymode)
        throws IOException, MalformedURLException
    {
        // A null filename means every file in the package subtree is considered.
        copyResourceFileTo(null,resourcePackage,reference,toDir,copymode);
    }

    /**
     * Will always copy.
     */
    public static void copyResourceFileTo(String filename, String resourcePackage,
                                          Class reference, File toDir)
        throws IOException, MalformedURLException
    {
        copyResourceFileTo(filename,resourcePackage,reference,toDir,COPY_ALWAYS);
    }


    /**
     * The copy mode controls if the files are always copied or not, based on
     * whether the destination file is there and when it was made or modified
     * compared to the source file.
     * If filename is not null, ONLY that file in the directory subtree will be copied.
     */
    public static void copyResourceFileTo(String filename, String resourcePackage,
                                          Class reference, File toDir, int copymode)
        throws IOException, MalformedURLException
    {
        ResourceFile[] rfiles = getResourceFilesIn(resourcePackage, reference);
        // Converted again because the caller's value is still dotted; the conversion inside
        // getResourceFilesIn does not change this variable.
        resourcePackage = resourcePackage.replace('.','/');

        for (int i = 0; i < rfiles.length; i++)
        {
            File outfile = null;
            try
            {
                String rel = rfiles[i].getPath();
                // Strips the package so files land relative to it. Example: package "a/b/res" (7
                // chars), path "/a/b/res/img/x.gif", substring(8) gives "/img/x.gif", written to
                // toDir/img/x.gif.
                if (rel.startsWith("/"+resourcePackage))
                {
                    rel = rel.substring(resourcePackage.length()+1);
                }
                // skip the package directory itself and any directories
                if (!rel.equals("") && !rel.equals("/") && !rfiles[i].isDirectory())
                {
                    outfile = new File(toDir, rel);
                    // A failed mkdirs is only logged. The FileOutputStream below then fails and is
                    // reported by the catch.
                    if (!outfile.getParentFile().exists())
                    {
                        boolean done = outfile.getParentFile().mkdirs();
                        if (done)
                        {
                            System.out.println("[ResourceFileAccess] Created directory: " +
                                outfile.getParentFile());
                        }
                        else
                        {
                            System.out.println("[ResourceFileAccess] Could not create directory: " +
                                outfile.getParentFile());
                        }
                    }
                    // determine if the file should be copied or not
                    boolean docopy = false;
                    if (copymode == COPY_ALWAYS)
                    {
                        docopy = true;
                    }
                    else if (copymode == COPY_WHEN_LATER)
                    {
                        if (!outfile.exists())
                        {
                            docopy = true;
                        }
                        else
                        {
                            long cdt = outfile.lastModified();
                            long rt = rfiles[i].getModified();
                            // Copies only when the source is strictly newer; equal times leave the
                            // destination as it is.
                            if (rt > cdt)
                            {
                                docopy = true;
                            }
                        }
                    }
                    else if (copymode == COPY_WHEN_NON_EXISTENT)
                    {
                        if (!outfile.exists())
                        {
                            docopy = true;
                        }
                    }
                    // The name filter runs after the mode decision, so it can only veto a copy,
                    // never force one.
                    if (filename != null)
                    {
                        if (!filename.equals(rfiles[i].getName()))
                        {
                            docopy = false;
                        }
                    }
                    if (docopy)
                    {
                        InputStream is = rfiles[i].getURL().openStream();
                        OutputStream os = new FileOutputStream(outfile);
                        StreamCopier.copy(is,os);
                        System.out.println("[ResourceFileAccess] Copied: " + rfiles[i].getPath());
                        System.out.println("                         to: " + outfile);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure for one file is logged and the loop goes on, so one bad resource does
                // not stop the rest.
                System.out.println("[ResourceFileAccess] Could not copy: " + rfiles[i].getURL());
                System.out.println("                                 to: " + outfile);
                System.out.println("                            because: " + e.getMessage());
            }
        }
    }

    /**
     * Returns ALL the files in the specified directory and it's sub directories.
     * But not the directory itself...
     */
    private static Vector getAllFilesIn(File rootfile)
    {
        Vector files = new Vector();
        File[] sfiles = rootfile.listFiles();
        if (sfiles != null) // null when not a directory or on an I/O error
        {
            for (int i = 0; i < sfiles.length; i++)
            {
                files.addElement(sfiles[i]);
                if (sfiles[i].isDirectory())
                {
                    // Depth-first: each directory is followed directly by its contents, so parents
                    // come before their children.
                    files.addAll(getAllFilesIn(sfiles[i]));
                }
            }
        }
        return files;
    }

    /**
     * Get all the entries of the jar/zip file.
     */
    private static JarEntry[] getJarEntries(File jarFile) throws IOException
    {
        JarFile jf = new JarFile(jarFile);
        // Entries keep the order in which the jar lists them.
        Enumeration entries = jf.entries();
        Vector entr = new Vector();
        while (entries.hasMoreElements()) {
            JarEntry je = (JarEntry) entries.nextElement();
            entr.addElement(je);
        }
        JarEntry[] jfentries = new JarEntry[entr.size()];
        for (int i = 0; i < entr.size(); i++) {
            jfentries[i] = (JarEntry) entr.elementAt(i);
        }
        return jfentries;
    }

}
