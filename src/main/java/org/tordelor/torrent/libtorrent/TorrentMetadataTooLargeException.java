/*
 * IOException with a fixed message, signalling that torrent metadata exceeds the body limit.
 */
package org.tordelor.torrent.libtorrent;

import java.io.IOException;

public final class TorrentMetadataTooLargeException extends IOException {
    public TorrentMetadataTooLargeException() {
        super("torrent metadata exceeds body limit");
    }
}
