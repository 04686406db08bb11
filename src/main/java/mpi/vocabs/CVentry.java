/*
 * Holds one controlled-vocabulary entry as tag, value, follow-up and description, and turns every
 * entry of an IMDIVocab into such objects.
 */
package mpi.vocabs;

import java.util.Vector;

import mpi.bc.DescriptedObject;

public class CVentry implements DescriptedObject {
	String value;
	String tag;
	String followup;
	String description;
	
	public CVentry(String tag,String value,String followup, String description) {
		this.value = value;
		this.tag = tag;
		this.followup = followup;
		this.description = description;
	}
	
	public CVentry(String value, String description) {
		this.value = value;
		String tag = value;
		int start = tag.lastIndexOf('/') + 1;
		int end = tag.lastIndexOf(".xml");
		if (end == -1) { 
			end = tag.length(); 
		}
		this.tag = tag.substring(start, end);
		this.description = description;
	}
	public String getValue() {
		return value;
	}
	public String getName() {
		return tag;
	}
	public String getDescription() {
		return description;
	}
	public String getFollowUp() {
		return followup;
	}
	public String toString() {
		return tag;
	}	
	public static Vector getCVentries(mpi.vocabs.IMDIVocab vocab) {
		Vector cventries = new Vector(10);
		if (vocab.getStatus()) {
			for (int i=0; i<vocab.size(); i++) {
				// The vocab's name entry becomes the tag; the whole result is null when the
				// vocab's status is false.
				cventries.add(new CVentry(vocab.getNameEntry(i),
										  vocab.getValueEntry(i),
										  vocab.getFollowUpEntry(i),
										  vocab.getDescriptionEntry(i)));
			}
			return cventries;
		} else {
			return null;
		}
	}
}
