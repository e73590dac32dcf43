/*
 * Acts as a one-argument function whose branch is fixed by type: types 0 and 1 write position,
 * read as packed color bits, into the receiver's instantTint semantics property and return Unit;
 * type 2 tests a TorrentCandidate and any other type tests a LengthProvider, both returning a
 * Boolean that starts false.
 */
package app.player

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.anime.TorrentCandidate
import org.tordelor.torrent.libtorrent.LengthProvider

/**
 * [type] selects the behaviour: 0 and 1 store [position] as the instant tint color in semantics,
 * 2 accepts candidates with a known size of at least [position] and no file index,
 * anything else accepts items shorter than [position].
 */
class ResumeFilter(val type: Int, val position: Long) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        val unit = Unit
        var z = false
        when (this.type) {
            0 -> {
                val receiver = obj as SemanticsPropertyReceiver
                receiver.instantTint = Color(this.position.toULong())
                return unit
            }
            1 -> {
                val receiver = obj as SemanticsPropertyReceiver
                receiver.instantTint = Color(this.position.toULong())
                return unit
            }
            2 -> {
                val candidate = obj as TorrentCandidate
                val size = candidate.fileSizeBytes
                if (size != null) {
                    // Example with position 1000: size 1000 and no file index gives true; size
                    // 999, a null size or any file index gives false.
                    if ((candidate.fileIndex == null) && size >= this.position) {
                        z = true
                    }
                }
                return z
            }
            else -> {
                if ((obj as LengthProvider).length() < this.position) {
                    z = true
                }
                return z
            }
        }
    }
}
