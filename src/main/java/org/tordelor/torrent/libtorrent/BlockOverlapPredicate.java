/*
 * A piece passes only when isReady accepts it and no list entry left unskipped by skipPredicate
 * overlaps the piece's byte range; the piece length of the layout at index is the width that turns a
 * piece number into that range.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class BlockOverlapPredicate implements kotlin.jvm.functions.Function1 {
    public final BitfieldTest isReady;
    public final ArrayList blocks;
    public final int index;
    public final kotlin.jvm.functions.Function1 skipPredicate;

    public BlockOverlapPredicate(BitfieldTest bitfieldTest, ArrayList arrayList, int i, kotlin.jvm.functions.Function1 torrentFileFilter) {
        this.isReady = bitfieldTest;
        this.blocks = arrayList;
        this.index = i;
        this.skipPredicate = torrentFileFilter;
    }

    @Override
    public final Object invoke(Object obj) {
        Integer piece = (Integer) obj;
        int intValue = piece;
        if ((Boolean) this.isReady.invoke(piece)) {
            ArrayList arrayList = this.blocks;
            int i = this.index;
            // Range is [piece*a, piece*a + a), computed in long so large piece numbers do not
            // overflow int; e.g. a = 100 and piece 3 give [300, 400).
            long j = (long) intValue * ((app.cache3.FileLayout) arrayList.get(i)).pieceLengthBytes;
            long j2 = ((app.cache3.FileLayout) arrayList.get(i)).pieceLengthBytes + j;
            Iterable withIndex = kotlin.collections.CollectionsKt.withIndex(arrayList);
            // A Collection known to be empty skips the scan, and the piece passes.
            if (!((Object) withIndex instanceof Collection) || !((Collection) (Object) withIndex).isEmpty()) {
                Iterator it2 = withIndex.iterator();
                while (true) {
                    Iterator indexingIterator = it2;
                    if (!indexingIterator.hasNext()) {
                        break;
                    }
                    kotlin.collections.IndexedValue entry = (kotlin.collections.IndexedValue) indexingIterator.next();
                    int i2 = entry.getIndex();
                    app.cache3.FileLayout fileLayout = (app.cache3.FileLayout) entry.getValue();
                    // Entries accepted by skipPredicate are ignored; the rest are tested with b as
                    // start and c as length, so b = 350, c = 20 overlaps [300, 400) while b = 400
                    // does not.
                    if (!(Boolean) this.skipPredicate.invoke(Integer.valueOf(i2))) {
                        long j3 = fileLayout.fileOffsetBytes;
                        // a wanted file overlapping this piece's byte range rules the piece out
                        if (j3 < j2 && j3 + fileLayout.fileLengthBytes > j) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
