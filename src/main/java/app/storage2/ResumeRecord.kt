/*
 * One decoded segments.resume record (ReleaseStore.decodeResume): the libtorrent resume data
 * saved with the segments and the bitmap of the pieces it covers, as ResumeBitmapWrite writes them.
 */
package app.storage2

import java.util.BitSet

class ResumeRecord(val data: ByteArray, val pieces: BitSet)
