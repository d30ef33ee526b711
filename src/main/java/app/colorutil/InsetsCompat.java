/*
 * An immutable four-sided inset value that converts to and from the platform Insets type, with
 * value equality, hashing and a readable string. Creating values through of() collapses all-zero
 * sides onto the shared EMPTY instance, and union merges two values side by side.
 */
package app.colorutil;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * The public constructor skips the EMPTY sharing that of() applies, so use equals rather than
     * == to test for zero insets.
     */
    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsCompat union(InsetsCompat first, InsetsCompat second) {
        // Takes the larger value for each side, so (1,0,3,0) and (2,0,1,0) give (2,0,3,0). A null
        // argument throws NullPointerException.
        return of(Math.max(first.left, second.left), Math.max(first.top, second.top), Math.max(first.right, second.right), Math.max(first.bottom, second.bottom));
    }

    // All-zero insets share the EMPTY instance.
    public static InsetsCompat of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Goes through PlatformInsets.createInsets, which calls Insets.of with the same four sides.
     */
    public final Insets toInsets() {
        int right = this.right;
        int bottom = this.bottom;
        return PlatformInsets.createInsets(this.left, this.top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && InsetsCompat.class == obj.getClass()) {
            InsetsCompat other = (InsetsCompat) obj;
            return this.bottom == other.bottom && this.left == other.left && this.right == other.right && this.top == other.top;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the sides with multiplier 31 in left, top, right, bottom order, so (1,2,3,4)
        // hashes to 31810.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Insets{left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append('}');
        return sb.toString();
    }

    public static final class PlatformInsets {
        public static Insets createInsets(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }
}
