/*
 * Runs the watch-progress queries and keeps per-period timelines, but its other constructors reuse
 * the same fields for unrelated values, so each field's actual type depends on which constructor
 * built the object. Built with a database, it runs parameterised lookups by content id and
 * transactional writes that either join the caller's running transaction or go to the database's
 * transaction executor. Built with a TimelinePeriod, updateTimelines treats upsertAdapter as a
 * queue of PeriodIds and playingPeriod, insertAdapter and clearAdapter as single PeriodIds. It
 * rebuilds periodTimelines as a frozen map from each id to a timeline that still holds it. The
 * static helpers pick the queued period that matches the player's current position.
 */
package app.data.watch

import android.os.CancellationSignal
import builders.MapBuilder
import callbacks.Callback
import callbacks.ResultCallback
import connection.ConnectionListener
import dbcore.ActiveTransaction
import dbcore.BoundQuery
import dbcore.TransactionRunnable
import frozen.ArrayFrozenList
import frozen.FrozenList
import frozen.FrozenMap
import java.util.concurrent.RejectedExecutionException
import jobs.SourceJob
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import media.MediaTimeline
import media.PlaybackState
import media.TimelinePeriod
import mediasource.PeriodId
import metadata.SourceMetadata
import network.SourceLink
import org.tordelor.database.TordelorDatabase_Impl
import org.tordelor.torrent.libtorrent.DatabaseTransactionBlock
import org.tordelor.torrent.libtorrent.ResumeStore
import querying.QueryExecutor
import sessions.SessionHost
import app.background.SessionManager
import app.render.GenericHolder
import stream.StreamSession
import tasks.TaskScheduler
import transactions.ProgressTransactionBody
import util.TimeUtil

class WatchProgressDao {

    val database: Any
    var upsertAdapter: Any? = null
    /**
     * Under the database constructor this holds a statement. Under the TimelinePeriod constructor
     * it holds the FrozenMap that addTimeline reads and updateTimelines replaces.
     */
    var periodTimelines: Any? = null
    var clearAdapter: Any? = null
    var playingPeriod: Any? = null
    var insertAdapter: Any? = null

    /**
     * Only objects built here can be used with WatchProgressTask, getProgressByIds or
     * runInTransaction, because each of them casts database to TordelorDatabase_Impl.
     */
    constructor(database: TordelorDatabase_Impl) {
        this.database = database
        upsertAdapter = CacheUpdateAdapter(database, 1)
        periodTimelines = CacheSqlStatement(database, 3)
        clearAdapter = CacheSqlStatement(database, 4)
        playingPeriod = CacheSqlStatement(database, 5)
        insertAdapter = GenericHolder(CacheUpdateAdapter(database, 2), 25, CacheRowUpdater(database, 1))
    }

    constructor(
        host: SessionHost,
        sessionManager: SessionManager,
        resume: ResumeStore,
        callback: Callback,
        resultCallback: ResultCallback,
    ) {
        database = host
        upsertAdapter = sessionManager
        periodTimelines = resume
        clearAdapter = callback
        playingPeriod = resultCallback
    }

    constructor(taskRunner: TaskScheduler) {
        database = taskRunner
        insertAdapter = ConnectionListener.DEFAULT
    }

    /**
     * The object starts with an empty queue and an empty map, and the three single ids stay null.
     * On a fresh object, updateTimelines therefore adds nothing: the null playingPeriod is
     * skipped, and the other two equal it.
     */
    constructor(period: TimelinePeriod) {
        database = period
        upsertAdapter = ArrayFrozenList.EMPTY
        periodTimelines = FrozenMap.EMPTY
    }

    constructor(
        session: StreamSession,
        sourceId: String,
        link: SourceLink,
        job: SourceJob,
        items: List<*>,
        metadata: SourceMetadata,
    ) {
        database = session
        upsertAdapter = sourceId
        periodTimelines = link
        clearAdapter = job
        playingPeriod = items
        insertAdapter = metadata
    }

    /**
     * Stores the new timeline under periodId when it still contains that period's uid. Otherwise
     * it keeps the timeline stored under the id by the previous build. It drops the id when
     * neither applies, and a null id adds nothing.
     */
    fun addTimeline(builder: MapBuilder<Any?, Any?>, periodId: PeriodId?, timeline: MediaTimeline) {
        if (periodId != null) {
            if (timeline.indexOfPeriod(periodId.periodUid) != -1) {
                builder.put(periodId, timeline)
                return
            }
            // Fall back to the timeline recorded for this period earlier.
            val stored = (periodTimelines as FrozenMap<Any?, Any?>).get(periodId) as MediaTimeline?
            if (stored != null) {
                builder.put(periodId, stored)
            }
        }
    }

    suspend fun getProgressByIds(contentIds: List<String>): Any? {
        // One placeholder is written per id, so three ids give IN (?,?,?).
        val builder = StringBuilder("SELECT * FROM watch_progress WHERE contentId IN (")
        val size = contentIds.size
        for (i in 0 until size) {
            builder.append("?")
            if (i < size - 1) {
                builder.append(",")
            }
        }
        val query = BoundQuery.acquire(size, builder.append(")").toString())
        // Bind indices start at 1 and follow list order, matching the placeholders.
        var index = 1
        for (contentId in contentIds) {
            query.bindString(index, contentId)
            index++
        }
        val signal = CancellationSignal()
        // The query runs through QueryExecutor with a fresh CancellationSignal, and the call
        // returns whatever that execution resolves to.
        return QueryExecutor.execute(database as TordelorDatabase_Impl, signal, DaoQueryCallable(this, query, 4))
    }

    suspend fun runInTransaction(keysToDelete: ArrayList<*>, entitiesToSave: LinkedHashSet<*>): Any? {
        val db = database as TordelorDatabase_Impl
        val body = ProgressTransactionBody(this, keysToDelete, entitiesToSave, 20)
        val task = DatabaseTransactionBlock(db, body, null, 10)
        // Joins the transaction already running in the caller's context.
        val transactionDispatcher = coroutineContext[ActiveTransaction.Key]?.dispatcher
        // When the caller's coroutine context already carries an active transaction, the block
        // runs on that transaction's dispatcher instead of starting a new transaction.
        if (transactionDispatcher != null) {
            return withContext(transactionDispatcher, task)
        }
        val context = coroutineContext
        // Otherwise the coroutine suspends until TransactionRunnable, run on the database's
        // transaction executor, resumes it. If the executor refuses the task, the continuation is
        // cancelled with an IllegalStateException whose cause is the rejection.
        return suspendCancellableCoroutine<Any?> { continuation ->
            try {
                db.internalTransactionExecutor.execute(TransactionRunnable(context, continuation, db, task))
            } catch (e: RejectedExecutionException) {
                continuation.cancel(
                    IllegalStateException("Unable to acquire a thread to perform the database transaction.", e),
                )
            }
        }
    }

    fun updateTimelines(timeline: MediaTimeline) {
        val builder = MapBuilder<Any?, Any?>(4, 12)
        val queue = upsertAdapter as FrozenList<Any?>
        // With an empty queue the three single ids are tried in order, and each is skipped if it
        // equals an id already tried. For example, when insertAdapter equals playingPeriod, only
        // the first call runs.
        if (queue.isEmpty()) {
            addTimeline(builder, playingPeriod as PeriodId?, timeline)
            if (insertAdapter as PeriodId? != playingPeriod as PeriodId?) {
                addTimeline(builder, insertAdapter as PeriodId?, timeline)
            }
            if (clearAdapter as PeriodId? != playingPeriod as PeriodId? &&
                clearAdapter as PeriodId? != insertAdapter as PeriodId?
            ) {
                addTimeline(builder, clearAdapter as PeriodId?, timeline)
            }
        } else {
            // A non-empty queue adds every queued id, then adds clearAdapter only if the queue
            // does not already hold it. playingPeriod and insertAdapter are not consulted in this
            // case.
            for (i in 0 until queue.size) {
                addTimeline(builder, queue[i] as PeriodId?, timeline)
            }
            if (!queue.contains(clearAdapter as PeriodId?)) {
                addTimeline(builder, clearAdapter as PeriodId?, timeline)
            }
        }
        // addTimeline reads the previous map while the builder fills, so this assignment has to
        // come last. Ids that were not re-added lose their fallback timeline.
        periodTimelines = builder.build(true)
    }

    companion object {

        @JvmStatic
        fun findMatchingPeriod(
            player: PlaybackState,
            queue: FrozenList<Any?>,
            current: PeriodId?,
            period: TimelinePeriod,
        ): PeriodId? {
            val timeline = player.currentTimeline()
            val index = player.currentPeriodIndex()
            // For an empty timeline, uid is null, so only a PeriodId whose periodUid is null can
            // match.
            val uid: Any? = if (timeline.isEmpty()) {
                null
            } else {
                timeline.periodUid(index)
            }
            // adGroup is the ad group that follows the content position, which is converted to
            // microseconds and shifted by the period's window offset. It stays -1 while an ad
            // plays or when the timeline is empty.
            val adGroup = if (!player.isPlayingAd() && !timeline.isEmpty()) {
                timeline.period(index, period, false)
                    .adGroupIndexAfter(TimeUtil.millisToMicros(player.contentPosition()) - period.windowOffsetUs)
            } else {
                -1
            }
            // The first matching queued id wins. current is tried only when the queue is empty,
            // and null is returned when nothing matches.
            for (i in 0 until queue.size) {
                val candidate = queue[i] as PeriodId
                if (matchesPeriod(
                        candidate,
                        uid,
                        player.isPlayingAd(),
                        player.currentAdGroupIndex(),
                        player.currentAdIndexInGroup(),
                        adGroup,
                    )
                ) {
                    return candidate
                }
            }
            if (queue.isEmpty() && current != null &&
                matchesPeriod(
                    current,
                    uid,
                    player.isPlayingAd(),
                    player.currentAdGroupIndex(),
                    player.currentAdIndexInGroup(),
                    adGroup,
                )
            ) {
                return current
            }
            return null
        }

        @JvmStatic
        fun matchesPeriod(
            periodId: PeriodId,
            uid: Any?,
            playingAd: Boolean,
            adGroupIndex: Int,
            adIndexInGroup: Int,
            nextAdGroupIndex: Int,
        ): Boolean {
            val periodUid = periodId.periodUid
            val group = periodId.adGroupIndex
            // The uids are compared with equals, so a null uid matches only a null periodUid.
            if (periodUid != uid) {
                return false
            }
            // During an ad, the id must name the same ad group and the same ad index. During
            // content, the id needs adGroupIndex -1 and the same next group. For example, content
            // playing before ad group 2 matches only an id with adGroupIndex -1 and
            // nextAdGroupIndex 2.
            return playingAd && group == adGroupIndex && periodId.adIndexInGroup == adIndexInGroup ||
                !playingAd && group == -1 && periodId.nextAdGroupIndex == nextAdGroupIndex
        }
    }
}
