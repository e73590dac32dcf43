/*
 * Keeps the latest release trigger of a TorrentSession; a cache trim started by an older trigger
 * returns early.
 */
package org.tordelor.torrent.libtorrent

class TriggerGate {
    @Volatile var current: ReleaseTrigger? = null

    fun isCurrent(trigger: ReleaseTrigger): Boolean = current === trigger
}
