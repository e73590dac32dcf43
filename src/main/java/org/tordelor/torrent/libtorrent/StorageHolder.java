/*
 * Holds one PendingReceipt reference, set once at construction.
 */
package org.tordelor.torrent.libtorrent;

public final class StorageHolder {
    public final PendingReceipt source;

    public StorageHolder(PendingReceipt source) {
        this.source = source;
    }
}
