/*
 * Abstract holder exposing one shared ListenerHelper instance as the static Companion.
 */
package org.tordelor.torrent.libtorrent;

public abstract class TorrentCompanionHolder {
    public static final ListenerHelper Companion = new ListenerHelper();
}
