package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.segment_released_alert

/**
 * The engine's answer to a segment release: its result and errno.
 */
internal data class Answer(val result: segment_released_alert.result_t, val errno: Int) {
    /** What the engine did with the segment. */
    fun result(): segment_released_alert.result_t = result

    /** The errno the engine reported with it (0 for none). */
    val errorCode: Int get() = errno
}
