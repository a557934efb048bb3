/*
 * Immutable pair of non-negative longs, start and end, with shared constants for zero and for the
 * largest start; equality compares both values.
 */
package app.util;

import androidx.media3.common.util.Assertions;

public final class Span {
    public static final Span ZERO = new Span(0, 0);
    public static final Span DEFAULT = ZERO;
    public static final Span MAX_START = new Span(Long.MAX_VALUE, 0);
    public final long end;
    public final long start;

    static {
        new Span(Long.MAX_VALUE, Long.MAX_VALUE);
        new Span(0, Long.MAX_VALUE);
    }

    public Span(long start, long end) {
        // Each bound is only checked for being non-negative, so a start greater than its end is
        // allowed, as MAX_START shows.
        boolean valid = start >= 0;
        Assertions.checkArgument(valid);
        valid = end >= 0 ? true : false;
        Assertions.checkArgument(valid);
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Span.class != obj.getClass()) {
            return false;
        }
        Span span = (Span) obj;
        return this.start == span.start && this.end == span.end;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Casts each long to int before mixing, which drops the high 32 bits. Span(1, 2) hashes to
        // 31 + 2 = 33, and Span(1L << 32, 0) hashes to 0.
        return ((int) this.end) + (((int) this.start) * 31);
    }
}
