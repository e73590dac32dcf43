/*
 * Wraps a single File reference and keeps a private static StateHelper instance alongside it.
 */
package org.tordelor.torrent.libtorrent;

import java.io.File;

public final class TorrentFileRef {
    private static final StateHelper Companion = new StateHelper();
    public final File file;

    public TorrentFileRef(File file) {
        this.file = file;
    }
}
