/*
 * A single function object whose coordinate is fixed at construction and selects the small
 * conversion that invoke applies to its argument. An argument of the wrong type throws
 * ClassCastException at the cast.
 */
package app.content

import android.util.Log
import app.cache2.ByteRange
import app.manifest.RejectedResult
import app.storage2.DirectoryEntry
import app.anime.TorrentCandidate
import java.io.File

/** Several small function bodies in one class; [coordinate] picks the one that runs. */
internal class InstallCoordFunction(private val coordinate: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val value2 = when (coordinate) {
            0 -> (value as TorrentCandidate).quality.trim().toString()
            1 -> {
                value as File
                // Returns a range from 0 to 0 whatever the file.
                ByteRange().apply {
                    start = 0L
                    end = 0L
                }
            }
            2 -> (value as File).isFile
            3 -> (value as File).isFile
            4 -> {
                val cause = (value as Throwable).cause
                // Returns null instead of the throwable when it is its own cause, so a walk along
                // the cause chain stops.
                if (cause === value) null else cause
            }
            5 -> (value as String).lines()
            // Trims, then drops leading slashes, asterisks, hashes and spaces, so "  // note"
            // becomes "note".
            6 -> (value as String).trim().trimStart('/', '*', '#', ' ').trim()
            7 -> {
                value as String
                false
            }

            8 -> {
                Log.w("UpdateInstallCoord", value as String)
                Unit
            }

            9 -> value !is RejectedResult
            10 -> (value as Sequence<*>).iterator()
            11 -> (value as Iterable<*>).iterator()
            12 -> value
            13 -> value == null
            14 -> {
                value as Int
                false
            }
            // Formats the entry as key=value, and both must be strings.
            15 -> "${(value as Map.Entry<*, *>).key as String}=${value.value as String}"
            16, 17, 18 -> DirectoryEntry(value as File)
            else -> {
                val item = value as String
                // Text over 160 characters keeps 159 plus an ellipsis, so 200 characters become
                // 160.
                if (item.length > 160) "${item.take(159)}…" else item
            }
        }
        return value2
    }
}
