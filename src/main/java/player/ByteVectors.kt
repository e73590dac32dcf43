/*
 * Hands bytes to libtorrent: resume data read from disk becomes a native byte_vector.
 */
package player

import org.libtorrent4j.Vectors
import org.libtorrent4j.swig.byte_vector

fun ByteArray.toByteVector(): byte_vector = Vectors.bytes2byte_vector(this)
