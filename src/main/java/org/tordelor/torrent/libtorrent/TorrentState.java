/*
 * Mutable torrent record: active flag, downloaded bytes, save path, completion status and a
 * tracker set that starts empty.
 */
package org.tordelor.torrent.libtorrent;

import java.util.HashSet;

public final class TorrentState {
    public boolean active;
    public long downloadedBytes;
    public String savePath;
    public CompletionGuard status;
    public final HashSet<CompletionGuard> trackers = new HashSet<>();
}
