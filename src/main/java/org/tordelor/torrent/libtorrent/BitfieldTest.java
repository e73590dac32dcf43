/*
 * A function that tests one bit of a libtorrent bitfield at an Integer index. The mode is fixed at
 * construction: mode 0 reads the bit directly, and any other mode first checks the index against
 * the bitfield's size.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.swig.bitfield;

public final class BitfieldTest implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final bitfield delegate;

    public BitfieldTest(int mode, bitfield bits) {
        this.mode = mode;
        this.delegate = bits;
    }

    @Override
    public final Object invoke(Object value) {
        int index = (Integer) value;
        switch (this.mode) {
            case 0:
                return this.delegate.get_bit(index);
            default:
                {
                    // bounds-checked variant
                    bitfield bits = this.delegate;
                    // The && short-circuits, so get_bit is never called for an index at or beyond
                    // size. With size 8 and index 8 the result is false and no bit is read.
                    return index < bits.size() && bits.get_bit(index);
                }
        }
    }
}
