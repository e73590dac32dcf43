/*
 * What a stored resume blob claims: the pieces its have-bitfield marks as downloaded, in index
 * order. ResumeClaimsFunction hands this out as a function value; the resume checks compare the
 * claims against the files on disk. A blob libtorrent cannot parse claims nothing (null).
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.Vectors
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent

internal fun resumeClaims(data: ByteArray): List<Int>? {
    val buffer = Vectors.bytes2byte_vector(data)
    val errorCode = error_code()
    val params = libtorrent.read_resume_data_ex(buffer, errorCode)
    buffer.delete()
    if (errorCode.failed()) return null
    val have = params.get_have_pieces()
    return (0 until have.size()).filter { have.get_bit(it) }
}
