/*
 * Immutable value holding a non-empty name, two media format references, and a width and height of
 * which at least one must be zero. Equality and hashing cover all five fields.
 */
package app.util;

import android.text.TextUtils;

import androidx.media3.common.util.Assertions;

import java.util.Objects;

public final class Format {
    public final int width;
    public final String name;
    public final androidx.media3.common.Format primaryRef;
    public final int height;
    public final androidx.media3.common.Format secondaryRef;

    public Format(String name, androidx.media3.common.Format ref, androidx.media3.common.Format extraRef, int width, int height) {
        boolean hasName = true;
        // Rejects only a pair where both are non-zero, so (0, 0), (640, 0) and (0, 480) pass but
        // (640, 480) fails.
        Assertions.checkArgument(width == 0 || height == 0);
        if (TextUtils.isEmpty(name)) {
            hasName = false;
        }
        Assertions.checkArgument(hasName);
        this.name = name;
        this.primaryRef = ref;
        Objects.requireNonNull(extraRef);
        this.secondaryRef = extraRef;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Format.class != obj.getClass()) {
            return false;
        }
        Format format = (Format) obj;
        return this.width == format.width && this.height == format.height && this.name.equals(format.name)
            && this.primaryRef.equals(format.primaryRef) && this.secondaryRef.equals(format.secondaryRef);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The seed 527 equals 17 * 31, so width and then height are folded in with the usual 31
        // multiplier. The result goes to the helper with the name, and then the primaryRef and
        // secondaryRef hashes are mixed in.
        return this.secondaryRef.hashCode() + ((util.Helpers.combineStringHash(this.name, ((((this.width + 527) * 31) + this.height) * 31), 31) + this.primaryRef.hashCode()) * 31);
    }

}
