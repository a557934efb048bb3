package app.intarray;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import com.google.common.base.Preconditions;

/**
 * View on an {@code int[]} array.
 */
public final class IntArrayView extends AbstractList<Integer> implements RandomAccess, Serializable {

	/**
	 * from is inclusive and to exclusive, so size() is to - from. The constructor does not check
	 * them against the array.
	 */
	public final int from, to;

	public final int[] values;

	/**
	 * The array is shared, so set writes into it and outside writes show in the view.
	 */
	public IntArrayView(final int from, final int to, final int[] values) {
		this.from = from;
		this.to = to;
		this.values = values;
	}

	@Override
	public final boolean contains(final Object object) {
		if (object instanceof Integer) return indexOf((Integer) object) != -1;
		return false;
	}

	@Override
	public final boolean equals(final Object object) {
		if (object == this) return true;
		if (object instanceof IntArrayView) {
			final var other = (IntArrayView) object;
			final var size = size();
			if (other.size() != size) return false;
			for (var i = 0; i < size; i++) {
				// Both views are read through their own offsets, so views on different parts of
				// arrays compare by content.
				if (this.values[this.from + i] != other.values[other.from + i]) return false;
			}
			return true;
		}
		// Other lists are compared by AbstractList element by element.
		return super.equals(object);
	}

	@Override
	public final Integer get(final int index) {
		Preconditions.checkElementIndex(index, size());
		// View index 0 maps to array index from.
		return this.values[this.from + index];
	}

	@Override
	public final int hashCode() {
		var hashCode = 1;
		for (var i = this.from; i < this.to; i++)
			hashCode = 31 * hashCode + this.values[i];
		return hashCode;
	}

	@Override
	public final boolean isEmpty() { return false; }

	@Override
	public final int indexOf(final Object object) {
		if (object instanceof Integer) {
			final int value = (Integer) object;
			final var start = indexOf(this.values, value, this.from, this.to);
			// Converts the absolute array index back to a view index.
			if (start >= 0) return start - this.from;
		}
		return -1;
	}

	@Override
	public final int lastIndexOf(final Object object) {
		if (object instanceof Integer) {
			final int value = (Integer) object;
			final var start = lastIndexOf(this.values, value, this.from, this.to);
			if (start >= 0) return start - this.from;
		}
		return -1;
	}

	@Override
	public final Integer set(final int index, final Integer value) {
		Preconditions.checkElementIndex(index, size());
		final var oldValue = this.values[this.from + index];
		// A null value throws NullPointerException on unboxing, after the read and before any
		// write.
		this.values[this.from + index] = value;
		return oldValue;
	}

	@Override
	public final int size() { return this.to - this.from; }

	@Override
	public final List<Integer> subList(final int fromIndex, final int toIndex) {
		Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
		// An empty range yields Collections.emptyList(), so views made here always hold at least
		// one element.
		return fromIndex == toIndex ? Collections.emptyList() : new IntArrayView(this.from + fromIndex, this.from + toIndex, this.values);
	}

	@Override
	public final String toString() {
		final var sb = new StringBuilder(5 * size());
		sb.append('[');
		// Appends values[from] before checking the end, so this relies on the view holding at
		// least one element.
		for (var i = this.from; true; i++) {
			sb.append(this.values[i]);
			if (i + 1 >= this.to) return sb.append(']').toString();
			sb.append(", ");
		}
	}

	/**
	 * Go back through the array to find the last matching element.
	 *
	 * @param a         the array
	 * @param key       the key to look for
	 * @param fromIndex the index to start at, included
	 * @param toIndex   the index to end at, not included
	 * @return the index of the last matching array element, or -1
	 */
	private static int lastIndexOf(final int[] a, final int key, final int fromIndex, final int toIndex) {
		// Scans backwards, so the first hit is the last match. Returns an absolute array index.
		for (var i = toIndex - 1; i >= fromIndex; i--)
			if (a[i] == key) return i;
		return -1;
	}

	/**
	 * Go through the array to find the first matching element.
	 *
	 * @param a         the array
	 * @param key       the key to look for
	 * @param fromIndex the index to start at, included
	 * @param toIndex   the index to end at, not included
	 * @return the index of the first matching array element, or -1
	 */
	private static int indexOf(final int[] a, final int key, final int fromIndex, final int toIndex) {
		for (var i = fromIndex; i < toIndex; i++)
			if (a[i] == key) return i;
		return -1;
	}

}
