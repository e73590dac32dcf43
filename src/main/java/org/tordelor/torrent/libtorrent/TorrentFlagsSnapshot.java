/*
 * Immutable snapshot of a torrent's paused, auto-managed and upload-mode flags plus the raw word
 * they were decoded from; TorrentFlagsFactory builds it, and equality and hashing use all four
 * values.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;

public final class TorrentFlagsSnapshot {
    /**
     * Shared factory reachable as TorrentFlagsSnapshot.Companion; it holds no state.
     */
    public static final TorrentFlagsFactory Companion = new TorrentFlagsFactory();
    public final boolean paused;
    public final boolean autoManaged;
    public final boolean uploadMode;
    public final int raw;

    public TorrentFlagsSnapshot(int i, boolean z, boolean z2, boolean z3) {
        this.paused = z;
        this.autoManaged = z2;
        this.uploadMode = z3;
        this.raw = i;
    }

    public final boolean getUploadMode() {
        return this.uploadMode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Checks run in order paused, autoManaged, uploadMode, raw and stop at the first
            // difference.
            if (!(obj instanceof TorrentFlagsSnapshot) || this.paused != ((TorrentFlagsSnapshot) obj).paused) {
                return false;
            }
            if (this.autoManaged != ((TorrentFlagsSnapshot) obj).autoManaged) {
                return false;
            }
            if (this.uploadMode != ((TorrentFlagsSnapshot) obj).uploadMode) {
                return false;
            }
            return this.raw == ((TorrentFlagsSnapshot) obj).raw;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The three booleans are folded through j.p_2.c with multiplier 31, starting from paused,
        // and the hash of raw is added last.
        int c = HashUtil.mixBoolean(HashUtil.mixBoolean(Boolean.hashCode(this.paused) * 31, 31, this.autoManaged), 31, this.uploadMode);
        return Integer.hashCode(this.raw) + c;
    }

    @Override
    public final String toString() {
        return "TorrentFlagsSnapshot(paused=" + this.paused + ", autoManaged=" + this.autoManaged + ", uploadMode=" + this.uploadMode + ", raw=" + this.raw + ")";
    }
}
