package mpi.eudico.search.advanced;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import mpi.bc.BCApp;
import mpi.bc.CorpusStructure;
import mpi.bc.XMLUtil;

/**
 * Saves the sessions of a search result as a corpus, which can be browsed,
 * selected and searched again.
 */
public class Result2Corpus {

	/**
	 * Writes the corpus file &lt;cacheDir&gt;/SEARCH/&lt;name&gt;.imdi.
	 *
	 * @param name the name of the corpus, null when the user cancelled
	 * @param sessions the URLs of the sessions of the result
	 * @param engine the engine with the result
	 * @return the URL of the written file, or null
	 */
	public static String createSearchResultCorpus(String name, Vector sessions, SearchEngine engine) {
		if (name == null) {
			return null;
		}
		File dir = new File(BCApp.cacheDir, "SEARCH");
		dir.mkdirs();
		File outputFile = new File(dir, name + ".imdi");
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputFile), "ISO-8859-1");
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			out.write("<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\"\n");
			out.write("  Date=\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) +
				"\" Version=\"1\" FormatId=\"IMDI 1.8\" Type=\"CORPUS\">\n");
			out.write("<Corpus CorpusStructureService=\"" +
				XMLUtil.toStdEnt(CorpusStructure.getCurrent().toString()) + "\">\n");
			out.write("<Name>" + XMLUtil.toStdEnt(name) + "</Name>\n");
			out.write("<Title> Search results </Title>\n");
			out.write("<Description LanguageId=\"ISO639:eng\" Link=\"\">\n");
			out.write("Content search results\nquery:\n" + XMLUtil.toStdEnt(engine.getNativeQuerySpec()) + "\n");
			out.write("</Description>\n");
			out.write("<Description LanguageId=\"ISO639:eng\" Link=\"\">\n");
			for (int i = 0; i < sessions.size(); i++) {
				out.write("#SF \"" + sessions.get(i) + "\"\n");
			}
			out.write("</Description>\n");
			for (int i = 0; i < sessions.size(); i++) {
				String urlstr = (String) sessions.get(i);
				out.write("<CorpusLink Name=\"" + urlstr.substring(urlstr.lastIndexOf("/") + 1,
					urlstr.lastIndexOf(".")) + "\">" + urlstr + "</CorpusLink>\n");
			}
			out.write("</Corpus>\n");
			out.write("</METATRANSCRIPT>\n");
			out.close();
		} catch (Exception e) {
			System.err.println("Result2Corpus: cannot write " + outputFile + ": " + e);
			return null;
		}
		return "file:" + outputFile.getPath();
	}
}
