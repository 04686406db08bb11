/*
 * Writes each hit of the engine, in index order, to a UTF-8 XML file. The file has a results
 * element that carries the escaped query spec, with one result element per hit.
 */
package mpi.eudico.search.advanced;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import mpi.bc.XMLUtil;

/**
 * Saves the results of a search engine to a result file (.res).
 */
public class Result2Xml {

	public static void exportMatchesToXml(String file, SearchEngine engine) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			out.write("<results query=\"" + XMLUtil.toStdEnt(engine.getNativeQuerySpec()) + "\">\n");
			for (int i = 0; i < engine.getNumberOfResults(); i++) {
				Result r = engine.getResult(i);
				StringBuffer words = new StringBuffer();
				// Joins the hit word numbers with commas, so {3, 7} gives words="3,7".
				for (int w = 0; w < r.hitWordNrs.length; w++) {
					words.append(w == 0 ? "" : ",").append(r.hitWordNrs[w]);
				}
				out.write("<result file=\"" + XMLUtil.toStdEnt(r.fileName) + "\" utterance=\"" +
					XMLUtil.toStdEnt(r.utteranceNr) + "\" speaker=\"" + XMLUtil.toStdEnt(r.speaker) +
					"\" words=\"" + words + "\">" + XMLUtil.toStdEnt(r.text) + "</result>\n");
			}
			out.write("</results>\n");
			out.close();
		} catch (Exception e) {
			System.err.println("Result2Xml: cannot save the results to " + file + ": " + e);
		}
	}
}
