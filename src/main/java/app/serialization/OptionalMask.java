/*
 * Builds a per-element bit mask for a serial descriptor, with the first 64 elements in bits and
 * any further elements in the masks array, next to the descriptor and its JSON name table.
 */
package app.serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.internal.w_2$a;

public final class OptionalMask {
    public long bits;
    public final long[] masks;
    public final SerialDescriptor descriptor;
    public final w_2$a jsonNames;
    public static final long[] EMPTY = new long[0];

    public OptionalMask(SerialDescriptor descriptor, w_2$a jsonNames) {
        this.descriptor = descriptor;
        this.jsonNames = jsonNames;
        int count = descriptor.getElementsCount();

        // Bits past the element count start out set, so only real elements can be unmarked.
        if (count <= 64) {
            // At exactly 64, Java masks the shift distance to 0, so -1L << 64 would set every bit;
            // 0 is used instead. For count 3 the low three bits are clear and the rest are set.
            this.bits = count == 64 ? 0L : (-1L << count);
            this.masks = EMPTY;
            return;
        }

        this.bits = 0L;
        // Number of extra 64-bit words: count 65 or 128 gives 1, and count 129 gives 2.
        int extra = (count - 1) >>> 6;
        masks = new long[extra];

        if ((count & 0x3F) != 0) {
            // The shift distance is taken mod 64, so count 70 sets bits 6 and up in the last word.
            this.masks[extra - 1] = -1L << count;
        }
    }
}
