/*
 * A stats source for one torrent's info hash: the value of one read counter, or null when the
 * engine has none to give. ReadWaitTrace.describe prints each value, or "-" for null.
 */
package metrics

import org.tordelor.torrent.libtorrent.ReadStat

fun interface InfoHashHex {
    fun value(stat: ReadStat): Long?
}
