/*
 * Common contract for a value constraint: a type code from the three constants, entry validation,
 * and texts describing the rule and any invalid value.
 */
package mpi.metadata.util;

public interface Constrained {
	public static final short CONTROLLED_VOCABULARY = 0;
	public static final short CONSTRAINT = 1;
	public static final short ENUMERATION = 2;
		
	public short getType();
	public boolean isValidEntry(String entry);
	public IMDIError getError(String path,String value);
	public String getConstraintDescription();
	public String getEncodingDescription();
	public boolean equals(Object obj);
}
