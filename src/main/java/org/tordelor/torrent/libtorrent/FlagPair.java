/*
 * Two volatile flags, paused and stopping, that other threads can read without locking.
 */
package org.tordelor.torrent.libtorrent;

public final class FlagPair {

    public volatile boolean paused;

    public volatile boolean stopping;
}
