/*
 * Runs one background job for CacheManager, picked by the constructor index when the instance is
 * invoked as a suspend function. Indices 0 and 4 both sync the cache, and 1 and 3 both load
 * records. Any index outside 0..7 falls through to onAppStart.
 */
package app.cache2

import app.tasks.FlowCollectorAdapter
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import listeners.ChangeListener
import org.tordelor.torrent.libtorrent.CacheCoroutine
import torrent.TorrentFlows

/**
 * Background tasks run for CacheManager; [index] selects which one [invoke] runs.
 */
class AppTaskCoroutine(private val host: CacheManager, private val index: Int) : suspend (CoroutineScope) -> Any? {
	/**
	 * The result type depends on the branch: Unit, a record list, an Int count, true, or a size
	 * map.
	 */
	override suspend fun invoke(scope: CoroutineScope): Any? = when (index) {
		0 -> sync()
		1 -> records()
		2 -> runCacheWork()
		3 -> recordCount()
		4 -> sync()
		5 -> bytesByRoot()
		6 -> watchChanges()
		7 -> onAppBackgrounded()
		else -> onAppStart()
	}

	private suspend fun onAppStart(): Unit {
		host.runTask("onAppStart", CleanupTask(host, null, 1))
	}

	private suspend fun onAppBackgrounded(): Unit {
		host.runTask("onAppBackgrounded", CleanupTask(host, null, 0))
	}

	private suspend fun runCacheWork(): Boolean {
		// Suspends until the CacheCoroutine block finishes in host.holder's context; its result is
		// discarded, so this always returns true.
		withContext(host.holder, CacheCoroutine(9, null, host))
		return true
	}

	private suspend fun records(): List<CacheRow> = host.loadRecords()

	private suspend fun recordCount(): Int = host.loadRecords().size

	private suspend fun sync(): Unit {
		host.syncCache()
	}

	// Sums the on-disk size of all records, grouped by root id and file name
	private suspend fun bytesByRoot(): Map<String, Long> {
		val byPrefix = kotlin.collections.LinkedHashMap<kotlin.String, kotlin.Long>()
		for (row in host.loadRecords()) {
			// Only the last path segment is kept, so "/a/b/movie" yields "movie".
			val rootName = File(row.savePath).name
			val key = TorrentFlows.keyFor(row.rootId, rootName)
			// Rows with the same key add their sizes together, and LinkedHashMap keeps keys in
			// first-seen order; no records gives an empty map.
			byPrefix[key] = byPrefix.getOrDefault(key, 0L) + row.bytesOnDisk
		}
		return byPrefix
	}

	private suspend fun watchChanges(): Unit {
		// collect suspends while the changes flow keeps emitting, so this task returns only when
		// that flow completes.
		host.repository.changes.collect(FlowCollectorAdapter(Ref.ObjectRef<Any?>(), 3, ChangeListener(7, host)))
	}
}
