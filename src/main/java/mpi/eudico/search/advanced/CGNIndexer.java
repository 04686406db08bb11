/*
 * Builds a word index for one tier of a corpus of text files: it finds files with a given
 * extension under a directory, reads each line that starts with the tier id, splits those lines
 * into upper-cased words, and records for each word how often it occurs and which files contain
 * it. execute calls makeIndexOfFile once per file, and the two hashtables it passes in are shared
 * across those calls. It then writes three outputs: a gzipped list of file base names, a gzipped
 * map from word to file numbers, and a sorted plain-text count list. The found files are kept in a
 * static field, so main can index several tiers over the same files in one run.
 */
package mpi.eudico.search.advanced;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

import mpi.eudico.util.BlankFormat;
import mpi.eudico.util.GZipIO;
import mpi.eudico.util.RecursiveFileFinder;

/**
 * A utility class that creates index files for a corpus or a number of
 * selected files in a corpus directory.
 */

public class CGNIndexer {

    /**
     * Word separators: whitespace and the listed punctuation. Hyphens are not in the set;
     * makeIndexOfFile handles them separately.
     */
    static final Pattern splitChars = Pattern.compile("[\\s.,:;()\\|_'`?!\\[\\]]");
    private static final String extensionOfIndexFile = "Index.gz";

    /**
     * Cached result of the directory scan, shared by every execute call in the same run. It is
     * filled only while it is still null.
     */
    private static String[] files = null;
    private static BlankFormat df = new BlankFormat();

    /**
     * execute
     *
     * @param corpusPath String
     * @param destPath String
     * @param ext String
     * @param tier String
     */
    public static void execute(String corpusPath, String destPath, String ext, String tier) {
        // The file list is written once per destination directory. Positions in it are the file
        // numbers stored in the index.
        File fileList = new File(destPath, "FileList.gz");
        String[] fragments = null;
        int hits = 0;
        long startTime = System.currentTimeMillis();

        // Only the first call scans the directory. On later calls the cached list is reused and
        // fragments stays null, so the file list that already exists is kept.
        if(files == null) {
            // Delete an existing file list, because here we now we have a different
            // set of files.
            if(fileList.exists()) {
                fileList.delete();
            }

            System.out.println("Scanning directory " + corpusPath +
                               " for files with extension `" + ext + "'.");

            files = RecursiveFileFinder.find(corpusPath, ext);
            System.out.println("Found " + files.length + " files.");

            fragments = new String[files.length];
            for (int j = 0; j < files.length; j++) {
                // The fragment is the base name without its directory and without the last four
                // characters. For example, "/data/fn000123.sea" gives "fn000123".
                fragments[j] = files[j].substring(files[j].
                    lastIndexOf(File.
                                separatorChar) + 1, files[j].length() - 4);
            }
            // The files are sorted by base name, and the paths are reordered the same way. This
            // makes file number n in the index refer to entry n of the written file list.
            sortTogether(fragments, files);
        }

        System.out.println("Reading tier " + tier);
        // fileIndex maps each word to an ArrayList of Integer file numbers. wordCount maps each
        // word to a Counter holding its token count.
        Hashtable fileIndex = new Hashtable();
        Hashtable wordCount = new Hashtable();

        int oldPercent = -1;
        // File numbers are assigned in sorted order, and makeIndexOfFile relies on them increasing
        // to avoid adding the same file to a word's list twice.
        for(int fileCount = 0; fileCount < files.length; fileCount++) {
            hits += makeIndexOfFile(corpusPath + files[fileCount], tier, fileIndex, wordCount, fileCount);
            // The percentage is computed before the current file is counted. With 200 files the
            // last value printed is 199/200, which is 99.
            int percent = (int)((double)fileCount/files.length *
                                100.0);
            if(percent != oldPercent) {
                System.out.print("Indexing done for " + percent +
                                 "% of files.\r");
                oldPercent = percent;
            }
        }
        System.out.println();
        System.out.println("Found " + hits + " tokens and " + wordCount.size() +
                           " types in " +
                           (System.currentTimeMillis()-startTime) + " ms");
        System.out.println("Converting ArrayLists to Arrays");
        // convert array lists to array
        Enumeration e = fileIndex.keys();
        // The lists are replaced by int arrays under the same keys, so the stored index maps word
        // to int[] of ascending file numbers.
        while(e.hasMoreElements()) {
            String word = (String)e.nextElement();
            ArrayList list = (ArrayList)fileIndex.get(word);
            int[] intArray = new int[list.size()];
            for(int i = 0; i < list.size(); i++) {
                intArray[i] = ((Integer)list.get(i)).intValue();
            }
            fileIndex.put(word, intArray);
        }
        System.out.println("Formating word count list.");
        String[] wordArray = new String[wordCount.size()];
        e = wordCount.keys();
        int i = 0;
        while(e.hasMoreElements()) {
            String word = (String)e.nextElement();
            // Each entry is the formatted count, a tab, then the word, so a plain string sort
            // orders entries by the count text first and by word second.
            wordArray[i++] = df.format(((Counter)wordCount.get(word)).c, 7) + "\t" + word;
        }
        System.out.println("Sorting.");
        Arrays.sort(wordArray);

        if(!fileList.exists()) {
            GZipIO.write(fragments, fileList);
        }
        // The index is written as tier + "Index.gz", so each tier indexed in a run gets its own
        // file next to the shared file list.
        GZipIO.write(fileIndex, new File(destPath, tier + extensionOfIndexFile));
        writeTokenCountList(destPath, tier, wordArray);
    }

    /**
     * writeTokenCountList
     *
     * @param destPath String
     * @param tier String
     * @param wordArray String[]
     */
    private static void writeTokenCountList(String destPath, String tier, String[] wordArray)  {
        File wordCountList = new File(destPath, tier + "CountList");

        try {
            System.out.println("Writing " + wordCountList);
            // The same ISO-8859-1 encoding is used here as for reading the corpus files, so the
            // words are written back unchanged. An IOException is only printed, and no count list
            // is written.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(wordCountList), "ISO-8859-1"));

            for(int i = 0; i < wordArray.length; i++) { // must be sorted here
                out.println(wordArray[i]);
            }
            out.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * makeIndexOfFile
     *
     * @param file String
     * @param tier String
     * @param fileIndex Hashtable
     * @param wordCount Hashtable
     * @param fileCount int
     * @return int
     */
    static int makeIndexOfFile(String file, String tier, Hashtable fileIndex, Hashtable wordCount, int fileCount) {
        int hits = 0;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
            String line;
            while((line = in.readLine()) != null) {
                // Any line beginning with the tier text is taken as that tier's line. After the
                // split, the first element is that leading id, which is why the loop below starts
                // at 1.
                if(line.startsWith(tier)) {
                    // split regex versions < 1.4 != 1.4
                    String[] words = splitChars.split(line.toUpperCase());
                    // skip first entry, which is tier id
                    for(int i = 1; i < words.length; i++) {
                        // Consecutive separators produce empty strings, and these are neither
                        // counted nor indexed.
                        if(!words[i].equals("")) {
                            hits++;
                            // We scan only for hyphens inside a word. A hyphen
                            // will always result in splitting the word.
                            int hyphenIndex = words[i].indexOf('-');
                            // Only the first hyphen is looked at. For example, "-AB-CD" loses its
                            // leading hyphen and is then counted and indexed as "AB-CD" without
                            // being split.
                            if(hyphenIndex != -1) {
                                // ignore hyphens at beginning and end of word
                                if(hyphenIndex == 0) {
                                    words[i] = words[i].substring(1);
                                } else if(hyphenIndex == words[i].length()-1) {
                                    words[i] = words[i].substring(0,words[i].length()-1);
                                } else { // insert sub words of hyphenated word
                                    // The parts of an inner-hyphenated word are appended to the
                                    // end of words, so the enclosing loop visits them later. For
                                    // "AB-CD" the tokens "AB-CD", "AB" and "CD" are all counted,
                                    // and hits grows by three.
                                    String[] subwords = words[i].split("-");
                                    String[] newWords = new
                                        String[words.length+subwords.length];
                                    System.arraycopy(words, 0, newWords, 0,
                                                     words.length);
                                    System.arraycopy(subwords, 0, newWords,
                                                     words.length,
                                                     subwords.length);
                                    words = newWords;
                                }
                            }
                            if(wordCount.containsKey(words[i])) {
                                ((Counter)wordCount.get(words[i])).c++;
                                // The last list entry is always the highest file number seen so
                                // far for this word. A new number is appended only when the word
                                // appears in a later file, so a word seen twice in file 3 adds 3
                                // once.
                                ArrayList list = (ArrayList)fileIndex.get(words[i]);
                                // We allow multiple hits of one word in a single file.
                                // This prevents the file index to contain duplicate entries.
                                if(((Integer)list.get(list.size()-1)).intValue() < fileCount) {
                                    list.add(new Integer(fileCount));
                                }
                            } else {
                                // The first occurrence of a word creates its Counter and starts
                                // its file list with the current file number.
                                wordCount.put(words[i], new Counter());
                                ArrayList list = new ArrayList();
                                list.add(new Integer(fileCount));
                                fileIndex.put(words[i], list);
                            }
                        }
                    }
                }
            }
            in.close();
        }catch(NoSuchMethodError ne) {
            // This works only for Java >= 1.4
            System.out.println("No parsing possible. Please use Java 1.4 or higher!");
            // Ends the whole process, not just this file.
            System.exit(1);
        }catch(Exception e) {
            // Any other failure, such as an unreadable file, is only printed. The tokens counted
            // up to that point stay in the tables and are included in the returned total.
            e.printStackTrace();
        }
        // Returns the number of non-empty tokens, including hyphen parts. execute sums these
        // values into its total.
        return hits;
    }

    private static void printIndexFile(File indexFile) {
        int maxFilesPerToken = 10;
        // Reads back an index written by execute, so each value is an int[] of file numbers.
        Hashtable t = (Hashtable)GZipIO.read(indexFile);
        Enumeration e = t.keys();
        while(e.hasMoreElements()) {
            Object word = e.nextElement();
            System.out.print(word);
            int[] index = (int[])t.get(word);
            // At most maxFilesPerToken file numbers are printed per word.
            for(int i = 0; i < index.length && i < maxFilesPerToken; i++) {
                System.out.print(" " + index[i]);
            }
            System.out.println();
        }
    }

    private static void printFileList(File fileList) {
        String[] fileNames = (String[])GZipIO.read(fileList);
        for(int i = 0; i < fileNames.length; i++) {
            System.out.println(fileNames[i]);
        }
    }

    /**
     * Exchange sort in O(n²) that keeps two parallel arrays aligned. Every swap of strings is
     * repeated on dependentStrings at the same positions.
     */
    private final static void sortTogether(String[] strings, String[] dependentStrings) {
        for(int i = 0; i < strings.length - 1; i++) {
            for(int j = i + 1; j < strings.length; j++) {
                if(strings[i].compareTo(strings[j]) > 0) {
                    String temp = strings[i];
                    strings[i] = strings[j];
                    strings[j] = temp;
                    temp = dependentStrings[i];
                    dependentStrings[i] = dependentStrings[j];
                    dependentStrings[j] = temp;
                }
            }
        }
    }

    /**
     * main
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        // corpusPath is joined directly to each found path in execute, with no separator added in
        // between.
        String corpusPath = ""; // must end in /
        String destPath = ".";
        if(args.length > 0) {
            corpusPath = args[0];
        }
        if(args.length > 1) {
            destPath = args[1];
        }
        // With two arguments or fewer only tier ORT is indexed. From the third argument on, each
        // argument names one tier.
        if(args.length <= 2) {
            // Each execute call writes its own index and count list for its tier. All calls share
            // the file list and the cached scan.
            execute(corpusPath, destPath, ".sea", "ORT");
        } else {
            for(int i = 2; i < args.length; i++) {
                execute(corpusPath, destPath, ".sea", args[i]);
            }
        }
    }

}
