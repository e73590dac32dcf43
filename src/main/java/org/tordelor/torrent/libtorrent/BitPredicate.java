/*
 * Integer predicate over piece indexes that combines a range check against limit, a bit test on
 * bitfield.a and TorrentSession4.isPinned; which constructor is called fixes the mode.
 */
package org.tordelor.torrent.libtorrent;

public final class BitPredicate implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final int limit;
    public final app.background.PieceStatus bitfield;
    public final TorrentSession owner;

    public BitPredicate(int i, app.background.PieceStatus pieceStatus, TorrentSession torrentSession4) {
        this.mode = 0;
        this.limit = i;
        this.bitfield = pieceStatus;
        this.owner = torrentSession4;
    }

    public BitPredicate(TorrentSession torrentSession4, int i, app.background.PieceStatus pieceStatus) {
        this.mode = 1;
        this.owner = torrentSession4;
        this.limit = i;
        this.bitfield = pieceStatus;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean z;
        switch (this.mode) {
            // Mode 0 accepts an index only when 0 <= index < limit, its bit is set and it is not
            // pinned; e.g. with limit 10, index 12 is false without the bitfield being read.
            case 0:
                int intValue = (Integer) obj;
                if (intValue >= 0) {
                    int i = this.limit;
                    if (intValue < i && this.bitfield.bitfield2.get_bit(intValue) && !this.owner.isPinned(intValue)) {
                        z = true;
                        return z;
                    }
                }
                z = false;
                return z;
            default:
                // Mode 1 accepts any pinned index outright, checked before the range, so limit 10
                // with pinned index 12 gives true; unpinned indexes must pass the range and bit
                // tests.
                int intValue2 = (Integer) obj;
                if (!this.owner.isPinned(intValue2)) {
                    if (intValue2 >= 0) {
                        int i2 = this.limit;
                        if (intValue2 < i2 && this.bitfield.bitfield2.get_bit(intValue2)) {
                            z = true;
                            return z;
                        }
                    }
                    z = false;
                } else {
                    z = true;
                }
                return z;
        }
    }
}
