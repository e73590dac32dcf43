/*
 * What the player remembers of its playback sessions: the source each session played from, kept
 * in memory once attached and written to [file] (one line a session: session id, a tab, the source
 * id) by a flush. Reads go through a snapshot of the file (cached) that each flush drops; the
 * generation counts the flushes. Sessions closed before anything played are taken out again
 * (UnplayedSessionClosedBlock). The prefetch job's kinds 2, 4, 5 and 6 query, attach, close and
 * flush through it.
 */
package playback

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform

class PlaybackStore(
    val file: File,
    val dispatcher: CoroutineDispatcher,
) {
    /** Held by a flush, so two flushes never write the file at once. */
    val writeMutex = Mutex()

    /** Flushes so far. */
    val generation = AtomicLong()

    /** The file's records as last read; null after a flush until the next read. */
    @Volatile
    var cached: Map<String, String>? = null

    /** Session id to source id, attached since the last flush. */
    val pending = ConcurrentHashMap<String, String>()

    /** Summaries of the sessions closed before they played, by session id. */
    val unplayed = ConcurrentHashMap<String, SessionSummary>()

    /** Records that session [sessionId] plays from [sourceId]. */
    fun attach(sessionId: String, sourceId: String) {
        pending[sessionId] = sourceId
    }

    /** Runs [block] on the store's dispatcher; a failure is logged under [name] and rethrown. */
    suspend fun <T> runOperation(name: String, block: suspend CoroutineScope.() -> T): T =
        try {
            withContext(dispatcher, block)
        } catch (e: Exception) {
            Platform.current().log(LogLevel.Warn, "PlaybackStore", "$name failed", e)
            throw e
        }

    /** Session id to source id as the file holds them. */
    fun records(): Map<String, String> = cached ?: read().also { cached = it }

    /** Whether any session, flushed or not, played from [sourceId]. */
    fun hasSource(sourceId: String): Boolean =
        pending.containsValue(sourceId) || records().containsValue(sourceId)

    /** Writes the flushed and the pending sessions, minus the unplayed ones; callers hold [writeMutex]. */
    fun flush() {
        val all = LinkedHashMap(read())
        val written = HashMap(pending)
        all.putAll(written)
        val removed = HashMap(unplayed)
        all.keys.removeAll(removed.keys)
        file.parentFile?.mkdirs()
        file.writeText(all.entries.joinToString("") { "${it.key}\t${it.value}\n" })
        // Attaches made while the file was written stay pending for the next flush.
        written.forEach { (id, source) -> pending.remove(id, source) }
        removed.forEach { (id, summary) -> unplayed.remove(id, summary) }
    }

    private fun read(): Map<String, String> {
        if (!file.exists()) return emptyMap()
        val records = LinkedHashMap<String, String>()
        for (line in file.readLines()) {
            val tab = line.indexOf('\t')
            if (tab > 0) records[line.substring(0, tab)] = line.substring(tab + 1)
        }
        return records
    }
}
