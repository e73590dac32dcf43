/*
 * Value carrying the reason for a drop; data class equality compares reasons only.
 */
package org.tordelor.torrent.libtorrent

internal data class Drop(val reason: String)
