/*
 * One Function1 class serves many small lambdas: kind picks the body, f is the captured value and
 * p1 is the call argument. Each branch casts f and p1 to the types its caller is expected to pass,
 * so a kind paired with the wrong argument fails with ClassCastException. Predicate branches
 * return Boolean, builder branches return files, strings, arrays or copies, and side-effect
 * branches return Unit.
 */
package org.tordelor.torrent.libtorrent

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import app.cache2.SessionCutState
import app.cache2.BudgetWatch.Companion as SessionFormatter
import app.cache2.SessionView
import app.cache2.TorrentCacheKey
import app.anime.TorrentCandidate
import app.torrent2.TorrentEngineConfig
import app.download.DownloadEntry
import org.tordelor.torrent.libtorrent.TorrentKey
import okhttp3.Call
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlin.jvm.functions.Function1
import paths.DirectoryHolder
import app.preload.PreloadSource
import app.storage2.ReleaseStore
import app.storage2.SegmentByteRange
import storage.decodeResume
import app.cache3.PieceRange
import app.cache3.Segment
import app.cache3.SegmentTracker

// Runs the lambda body selected by [kind] on the captured value [f].
class LambdaDispatcher(
    val kind: Int,
    val f: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        9 -> {
            val d = f as SerialDescriptor
            // Formats element i as its name and its descriptor's serial name, joined by a colon.
            val i = p1 as Int
            "${d.getElementName(i)}: ${d.getElementDescriptor(i).serialName}"
        }
        10 -> {
            val p = f as TripleSerializer<*, *, *>
            val builder = p1 as ClassSerialDescriptorBuilder
            // Declares the three elements in the order first, second, third, each with the
            // matching serializer's descriptor, so element indexes 0, 1 and 2 follow that order.
            builder.element("first", p.a.descriptor)
            builder.element("second", p.b.descriptor)
            builder.element("third", p.c.descriptor)
            Unit
        }
        11 -> {
            // Returns the captured serializer itself and ignores p1.
            f as KSerializer<*>
        }
        else -> throw IllegalArgumentException("Unknown kind: $kind")
    }
}
