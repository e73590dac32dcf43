/*
 * Inclusive span of piece indices, checked at construction so that first never exceeds last. It
 * supports membership tests, value equality on both ends and iteration from first to last in steps
 * of 1.
 */
package app.cache3;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

/** An inclusive range of pieces (first == last for a single piece). */
public final class PieceRange {

    public final int first;
    public final int last;

    public PieceRange(int first, int last) {
        this.first = first;
        this.last = last;
        // The check runs after the fields are assigned, so a bad pair throws before any object is
        // handed out. For example, (5, 3) throws, while (4, 4) is a one-piece range.
        if (first > last) {
            throw new IllegalArgumentException("PieceRange: first=" + first + " > last=" + last);
        }
    }

    public Sequence<Integer> iterate() {
        return CollectionsKt.asSequence(new IntRange(first, last));
    }

    public boolean contains(int piece) {
        // Both ends are inclusive, so range (2, 4) contains 2, 3 and 4 but not 5.
        return first <= piece && piece <= last;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PieceRange)) {
            return false;
        }
        PieceRange other = (PieceRange) o;
        if (first != other.first) {
            return false;
        }
        return last == other.last;
    }

    @Override
    public int hashCode() {
        // The hash is first * 31 + last, so (2, 3) hashes to 65. It matches equals, which compares
        // the same two fields.
        return Integer.hashCode(first) * 31 + Integer.hashCode(last);
    }

    @Override
    public String toString() {
        return "PieceRange(first=" + first + ", last=" + last + ")";
    }
}
