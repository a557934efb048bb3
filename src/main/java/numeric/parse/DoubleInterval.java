/*
 * A mutable pair of double bounds; nothing keeps lower at or below upper.
 */
package numeric.parse;

public final class DoubleInterval {
	public double lowerBound;
	public double upperBound;
}
