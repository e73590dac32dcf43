/*
 * Holds one PendingReceipt reference, set once at construction.
 */
package org.tordelor.torrent.libtorrent;

public final class StorageHolder {
    public final PendingReceipt source;

    /** The storage target the torrent was opened on; set once it is known. */
    public volatile StorageTarget target;

    public StorageHolder(PendingReceipt source) {
        this.source = source;
    }
}
