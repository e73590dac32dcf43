/*
 * One Comparator serving five orderings, chosen by selector at construction: cache entries by
 * lastPlayedAtMs, torrent candidates by fileSizeBytes, watch records and watched files by record
 * seq, and peer samples by queuedBlocks. Each branch casts both arguments, so comparing objects of
 * the wrong type throws ClassCastException.
 */
package app.cache3;

import kotlin.comparisons.ComparisonsKt;
import app.anime.TorrentCandidate;
import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
    public final int selector;

    public SortKeyComparator(int selector) {
        this.selector = selector;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.selector) {
            case 0:
                CacheEntry entry1 = (CacheEntry) o1;
                CacheEntry entry2 = (CacheEntry) o2;
                return ComparisonsKt.compareValues(entry1.getLastPlayedAtMs(), entry2.getLastPlayedAtMs());
            case 1:
                // This branch and the default pass o2 first, reversing the order relative to
                // branches 0, 2 and 3.
                TorrentCandidate torrent1 = (TorrentCandidate) o2;
                TorrentCandidate torrent2 = (TorrentCandidate) o1;
                return ComparisonsKt.compareValues(torrent1.getFileSizeBytes(), torrent2.getFileSizeBytes());
            case 2:
                PackWatchRecord record1 = (PackWatchRecord) o1;
                PackWatchRecord record2 = (PackWatchRecord) o2;
                return ComparisonsKt.compareValues(record1.seq, record2.seq);
            case 3:
                WatchedFile file1 = (WatchedFile) o1;
                WatchedFile file2 = (WatchedFile) o2;
                return ComparisonsKt.compareValues(file1.getRecord().seq, file2.getRecord().seq);
            // Any selector other than 0 to 3 lands here; RefaultTracker uses 4.
            default:
                PeerSample sample1 = (PeerSample) o2;
                PeerSample sample2 = (PeerSample) o1;
                return ComparisonsKt.compareValues(sample1.queuedBlocks, sample2.queuedBlocks);
        }
    }
}
