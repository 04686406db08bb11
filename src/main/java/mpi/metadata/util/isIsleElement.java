package mpi.metadata.util;

/**
 * Marker interface for IMDI elements requiring ISLE Units.
 */
public interface isIsleElement {
}
