package mpi.metadata.util;

import java.util.EventListener;

/**
 * Receives the warnings of a CanWarn source.
 */
public interface WarningEventListener extends EventListener {
}
