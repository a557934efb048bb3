package app.idna;

import java.util.Iterator;
import java.util.Set;

/**
 * Iterates over the elements of all sets supplied by an outer iterator.
 */
public final class NestedSetIterator implements Iterator<Integer> {

	/**
	 * Iterator over the current set.
	 */
	public Iterator<Integer> current;

	/**
	 * Outer iterator over the sets.
	 */
	public Iterator<Set<Integer>> outer;

	@Override
	public final boolean hasNext() {
		// current must be set before the first call. Empty sets are skipped, so true means current
		// has an element.
		if (this.current.hasNext()) return true;
		do {
			if (!this.outer.hasNext()) return false;
			this.current = this.outer.next().iterator();
		} while (!this.current.hasNext());
		return true;
	}

	@Override
	public final Integer next() {
		// Relies on hasNext having moved past empty sets. Calling it without hasNext at the end of
		// a set throws from the inner iterator.
		return this.current.next();
	}

}
