/*
 * Holds two per-piece flag arrays, haveBits and seenBits, and answers bounds-checked queries over
 * them: whether a piece is set in either array, which indices are set in haveBits, how many
 * seenBits are set, and how many present pieces satisfy a predicate. Negative and out-of-range
 * indices read as false instead of throwing, so the two arrays may differ in length. EMPTY is a
 * shared instance with zero-length arrays.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class PieceBitfield {
    public static final BitfieldCompanion Companion = new BitfieldCompanion();
    public static final PieceBitfield EMPTY = new PieceBitfield(new boolean[0], new boolean[0]);
    public final boolean[] haveBits;
    public final boolean[] seenBits;

    public PieceBitfield(boolean[] haveBits, boolean[] seenBits) {
        this.haveBits = haveBits;
        this.seenBits = seenBits;
    }

    /**
     * Gives false for any index outside 0 to haveBits.length-1; for example, with three flags,
     * index 3 or -1 gives false.
     */
    public final boolean havePiece(int index) {
        boolean nonNegative;
        if (index >= 0) {
            nonNegative = true;
        } else {
            nonNegative = false;
        }

        if (nonNegative) {
            boolean[] bits = this.haveBits;
            int length = bits.length;
            boolean inRange = false;

            if (index < length) {
                inRange = true;
            }

            if (inRange) {
                return bits[index];
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Walks indices 0 to length-1 and keeps the boxed indices whose haveBits flag is set; flags
     * [true,false,true] give [0,2].
     */
    public final ArrayList pieceIndices() {
        boolean[] bits = this.haveBits;
        kotlin.ranges.IntProgression range = new kotlin.ranges.IntRange(0, bits.length - 1);
        ArrayList indices = new ArrayList();
        kotlin.collections.IntIterator iterator = range.iterator();

        while (iterator.hasNext()) {
            Object index;
            if (bits[((Number) (index = iterator.next())).intValue()]) {
                indices.add(index);
            }
        }

        return indices;
    }

    /**
     * The completed pieces, the indices set in haveBits, as a typed list: HybridWindowScheduler
     * walks them to find the completed pieces behind its window.
     */
    @SuppressWarnings("unchecked")
    public final List<Integer> completedPieces() {
        return (List<Integer>) this.pieceIndices();
    }

    public final int countMatching(Function1 predicate) {
        // Spans the longer of the two arrays, so a piece set only in the longer one is still
        // counted.
        int size = Math.max(this.haveBits.length, this.seenBits.length);
        int count = 0;
        kotlin.ranges.IntProgression range = kotlin.ranges.RangesKt.until(0, size);
        // If the range is an empty collection, the method returns zero without iterating.
        if (range instanceof Collection && ((Collection) range).isEmpty()) {
            return 0;
        }

        kotlin.collections.IntIterator iterator = range.iterator();
        while (iterator.hasNext()) {
            int index = iterator.nextInt();
            // Because of short-circuit order, the predicate runs only for indices where
            // hasAnyPiece is true, and it must return a Boolean. More than Integer.MAX_VALUE
            // matches reports a count overflow.
            if (this.hasAnyPiece(index) && ((Boolean) predicate.invoke(Integer.valueOf(index))).booleanValue() && ++count < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }

        return count;
    }

    /**
     * True if the piece is set in either array; with haveBits [true] and seenBits [false,true],
     * indices 0 and 1 are both present.
     */
    public final boolean hasAnyPiece(int index) {
        boolean present;
        if (!this.havePiece(index) && !this.seenPiece(index)) {
            present = false;
        } else {
            present = true;
        }

        return present;
    }

    /**
     * Applies the same bounds rule as havePiece, but to seenBits.
     */
    public final boolean seenPiece(int index) {
        boolean inRange = false;
        if (index >= 0) {
            boolean[] bits = this.seenBits;
            if (index < bits.length) {
                inRange = true;
            }

            return inRange ? bits[index] : false;
        } else {
            return false;
        }
    }

    /**
     * Counts set flags in seenBits only; haveBits has no effect on this total.
     */
    public final int countSeen() {
        int count = 0;
        boolean[] bits = this.seenBits;
        int length = bits.length;

        for (int i = 0; i < length; ++i) {
            if (bits[i]) {
                ++count;
            }
        }

        return count;
    }

    /**
     * True when the piece is had or seen (hasAnyPiece); the session's wantedIndices keeps ignored
     * pieces that the state contains.
     */
    public final boolean contains(int index) {
        return hasAnyPiece(index);
    }

    /**
     * True when the handle holds no state for the piece: its index lies outside the bitfield, so
     * the piece can be neither had nor verified. A session save counts such a piece as failed.
     */
    public final boolean isFailed(int index) {
        return index < 0 || index >= haveBits.length;
    }

    /**
     * "done" when every piece of the bitfield is had, otherwise "downloading" (also for an empty
     * one); closeAndSave verifies the pieces only when the state reads "done".
     */
    public final String getState() {
        if (haveBits.length == 0) {
            return "downloading";
        }
        for (boolean bit : haveBits) {
            if (!bit) {
                return "downloading";
            }
        }
        return "done";
    }

    /**
     * True for a piece of the bitfield the handle has neither downloaded nor verified, so it is
     * still to be fetched; a piece outside the bitfield (isFailed) is not wanted.
     */
    public final boolean isWanted(int index) {
        return !isFailed(index) && !hasAnyPiece(index);
    }

    /**
     * True for a piece that was verified (seenBits) but whose data the handle no longer has
     * (haveBits): its data was taken back, as an evicted piece is.
     */
    public final boolean isRevoked(int index) {
        return seenPiece(index) && !havePiece(index);
    }

    /**
     * True for a piece the handle has downloaded but not yet verified; PieceSetTracker moves such
     * a piece from skipped to completed.
     */
    public final boolean isPartial(int index) {
        return havePiece(index) && !seenPiece(index);
    }
}
