/*
 * Runs one deferred job chosen by an integer code. It casts the stored target to the type that
 * code expects and returns that job's result, or Unit where the job yields nothing. Codes 0 to 9
 * each expect their own target type, and any other code treats the target as an UpdateCleaner. A
 * mismatched code and target fails at the cast with ClassCastException.
 */
package app.storage

import app.cache2.CacheManager
import app.player.PlayerBufferEntry
import app.preparation.SelectedCandidate
import app.threading.ThreadContext
import app.tvdetails.TvDetailsViewModel
import app.update.UpdateCleaner
import app.update.UpdateSessionManager
import app.util.ThreadChecks
import kotlinx.coroutines.Job
import okio.blackholeSink
import okio.buffer
import org.tordelor.torrent.libtorrent.LibTorrentSession
import org.tordelor.torrent.libtorrent.SessionTask
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.TorrentStorage
import java.io.IOException
import java.util.concurrent.Callable

/**
 * 按 [kind] 选择要执行的任务体，[target] 为该任务操作的对象。
 */
class ContinuationTask(
    private val kind: Int,
    private val target: Any?,
) {
    operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val cache = target as DiskLruCache
                // All cache maintenance runs under cache.lock; a cache that is not yet initialized
                // or is already closed is left untouched.
                synchronized(cache.lock) {
                    if (!cache.initialized || cache.closed) {
                        return Unit
                    }
                    try {
                        cache.trimToSize()
                    } catch (e: IOException) {
                        // A failed trim is recorded in this flag rather than rethrown, so the
                        // journal step below still runs.
                        cache.mostRecentTrimFailed = true
                    }
                    try {
                        // The journal is rewritten only once at least 2000 operations have built
                        // up since the last rewrite; at 1999 it is skipped.
                        if (cache.operationsSinceRewrite >= 2000) {
                            cache.writeJournal()
                        }
                    } catch (e: IOException) {
                        // 日志重建失败后丢弃后续写入
                        cache.mostRecentRebuildFailed = true
                        cache.journalWriter = blackholeSink().buffer()
                    }
                }
                Unit
            }
            1 -> {
                (target as PlayerBufferEntry).controller.refresh()
                Unit
            }
            2 -> (target as TvDetailsViewModel).load()
            3 -> {
                (target as SelectedCandidate).formats.add("hls")
                Unit
            }
            4 -> {
                (target as Job).start()
                Unit
            }
            5 -> {
                // The task is built first but runs only after the background-thread check passes.
                val task = SessionTask(target as LibTorrentSession, 2)
                ThreadContext.local
                ThreadChecks.ensureBackgroundThread()
                task.invoke()
            }
            6 -> {
                val directory = (target as TorrentStorage).directory
                // mkdirs makes sure the path exists before usableSpace is read, and the free byte
                // count of its volume becomes the result.
                directory.mkdirs()
                directory.usableSpace
            }
            7 -> (target as TorrentSession).pollStatus()
            8 -> (target as Callable<*>).call()
            9 -> {
                val manager = target as CacheManager
                manager.calculator.directorySize(manager.directory)
            }
            else -> {
                val cleaner = target as UpdateCleaner
                // An active pipeline means nothing is cleaned and false is returned; true means
                // cleanup ran.
                if (cleaner.sessionManager.isPipelineActive()) {
                    false
                } else {
                    UpdateSessionManager.cleanStaleFiles(cleaner.directory, cleaner.sessionManager::isPipelineActive)
                    val manager = cleaner.sessionManager
                    // A provider that throws counts as having no installer, so stale files are
                    // still cleaned and true is still returned.
                    val installer = runCatching { cleaner.installerProvider() }.getOrNull()
                    if (installer != null) {
                        // 放弃除当前活动会话以外的所有安装会话，流水线重新激活时停止
                        for (info in runCatching { installer.mySessions }.getOrDefault(emptyList())) {
                            // The active id is read again under manager.lock on every pass, so a
                            // session that becomes active mid-loop is still kept.
                            val activeId = synchronized(manager.lock) { manager.activeSessionId }
                            if (activeId != null && info.sessionId == activeId) {
                                continue
                            }
                            if (manager.isPipelineActive()) {
                                break
                            }
                            // A failure to abandon one session is ignored, and the loop moves on
                            // to the next one.
                            runCatching { installer.abandonSession(info.sessionId) }
                        }
                    }
                    true
                }
            }
        }
    }
}
