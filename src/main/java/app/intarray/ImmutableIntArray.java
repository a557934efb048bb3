package app.intarray;

import java.io.Serializable;
import java.util.Arrays;

import com.google.common.base.Preconditions;

/**
 * Immutable array of {@code int} values.
 */
public final class ImmutableIntArray implements Serializable {

	/**
	 * Internal value array.
	 */
	public final int[] values;

	/**
	 * Instead of calling {@code values.length} all the times.
	 */
	public final int length;

	/**
	 * Static singleton.
	 */
	public static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[] { });

	/**
	 * The array is kept as given, not copied, so later writes to it by the caller show in this
	 * instance. copyOf makes its own copy.
	 */
	public ImmutableIntArray(final int[] values) {
		this.values = values;
		this.length = values.length;
	}

	/**
	 * Returns the empty instance or an instance holding a copy of the given values.
	 */
	public static ImmutableIntArray copyOf(final int[] values) {
		// Empty input always yields the shared EMPTY instance, so no new empty instances are
		// created here. A null array throws NullPointerException.
		if (values.length == 0) return EMPTY;
		return new ImmutableIntArray(Arrays.copyOf(values, values.length));
	}

	/**
	 * Get the i-th element.
	 *
	 * @param index 0-based index
	 * @return the int
	 */
	public final int get(final int index) {
		Preconditions.checkElementIndex(index, this.length);
		return this.values[index];
	}

	/**
	 * Returns the size.
	 *
	 * @return the size
	 */
	public final int size() { return this.length; }

	@Override
	public final boolean equals(final Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof ImmutableIntArray)) return false;
		var other = (ImmutableIntArray) obj;
		if (size() != other.size()) return false;
		for (var i = 0; i < size(); i++)
			if (get(i) != other.get(i)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		var result = 1;
		for (var i = 0; i < this.length; i++) {
			// Same formula as Arrays.hashCode(int[]), overflow wrapping. Example: [1, 2] gives 31
			// * (31 * 1 + 1) + 2 = 994.
			result = 31 * result + this.values[i];
		}
		return result;
	}

	@Override
	public final String toString() {
		var size = this.length;
		if (size == 0) return "[]";
		// Starting capacity allows about 5 characters per element.
		var sb = new StringBuilder(5 * size);
		sb.append('[');
		sb.append(this.values[0]);
		for (var i = 1; i < size; i++)
			sb.append(", ").append(this.values[i]);
		sb.append(']');
		return sb.toString();
	}

}
