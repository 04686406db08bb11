package mpi.eudico.search.advanced;

/**
 * A mutable count; it is created at the first occurrence, so it starts at 1.
 */
class Counter {
	int c = 1;
}
