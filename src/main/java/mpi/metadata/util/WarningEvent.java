package mpi.metadata.util;

import java.util.EventObject;

/**
 * A warning sent by a CanWarn source to its WarningEventListeners.
 */
public class WarningEvent extends EventObject {
	public WarningEvent(Object source) {
		super(source);
	}
}
