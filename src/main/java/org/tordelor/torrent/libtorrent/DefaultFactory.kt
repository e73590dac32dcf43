/*
 * Kind-tagged initializer for a session's lazy defaults (TorrentSession: lazy(DefaultFactory(7))).
 * Nothing reads the value of kind 7, so it yields an empty map.
 */
package org.tordelor.torrent.libtorrent

class DefaultFactory(
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = emptyMap<String, Any>()
}
