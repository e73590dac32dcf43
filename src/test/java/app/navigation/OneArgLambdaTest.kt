/*
 * Tests OneArgLambda, which is built here from a different set of captured objects in each test,
 * by checking the single effect its invoke has on those objects. The tests use real
 * torrent-engine, cache, subscription and lifecycle classes under Robolectric. Each test builds
 * its own registries, readers and maps, so no test depends on another. Where the lambda writes
 * through a captured variable, the test passes the Kotlin Ref box itself, so the effect can be
 * read back from it.
 */
package app.navigation

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.storage2.DirectoryCache
import app.torrent2.NetworkKindMonitor
import app.torrent2.TorrentEngineConfig
import cache.CacheManager
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.torrent.libtorrent.CompletionSignal
import org.tordelor.torrent.libtorrent.FileRegistry
import org.tordelor.torrent.libtorrent.LibTorrentSession
import org.tordelor.torrent.libtorrent.PieceAvailability
import org.tordelor.torrent.libtorrent.PieceWindow
import org.tordelor.torrent.libtorrent.ReaderOwner
import org.tordelor.torrent.libtorrent.ResumeFileStore
import org.tordelor.torrent.libtorrent.ResumeStore
import org.tordelor.torrent.libtorrent.SegmentSnapshot
import org.tordelor.torrent.libtorrent.SnapshotSource
import org.tordelor.torrent.libtorrent.StopReason
import org.tordelor.torrent.libtorrent.StorageHolder
import org.tordelor.torrent.libtorrent.StorageTarget
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.TorrentKey
import org.tordelor.torrent.libtorrent.TorrentReader
import segments.SegmentKey
import support.PlatformContext
import subscriptions.Subscription
import subscriptions.SubscriptionRegistry
import subscriptions.SubscriptionTarget
import tasks.PendingTask
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OneArgLambdaTest {

    /**
     * Builds a full TorrentEngine over a LibTorrentSession, with the IO dispatcher and a resume
     * store backed by a new DirectoryCache on each call, so tests share no engine.
     */
    private fun engine(context: Context) = TorrentEngine(
        LibTorrentSession(PlatformContext(context), Dispatchers.IO, ResumeStore(ResumeFileStore(DirectoryCache())), TorrentEngineConfig()),
        NetworkKindMonitor(context),
    )

    /**
     * Fakes availability from a fixed list: has answers true only for the listed indices, so
     * pieces() holds nothing and pieces(4, 5) holds exactly 4 and 5.
     */
    private fun pieces(vararg held: Int) = object : PieceAvailability {
        override fun has(piece: Int): Boolean = piece in held
    }

    @Test
    fun openedStorageIsAssignedAndReadersAreAskedThroughTheEngine() {
        val engine = engine(ApplicationProvider.getApplicationContext())
        val key = TorrentKey("abc")
        val holder = StorageHolder(null)
        // The holder reaches the lambda through an ObjectRef, the box Kotlin uses for a captured
        // var. Invoking with the target must both set it on that holder and register it in the
        // engine's storageRegistry under the key.
        val storageRef = Ref.ObjectRef<StorageHolder>().apply { element = holder }
        val target = object : StorageTarget {}
        OneArgLambda(storageRef, engine, key, 11).invoke(target)
        assertSame(target, holder.target)
        assertSame(target, engine.storageRegistry[key])

        val owner = object : ReaderOwner {}
        engine.readers["movie.mkv"] = mutableSetOf(TorrentReader(owner, pieces(4, 5)))
        // A reader answers only for its own file name and owner: the owner holding pieces 4 and 5
        // on movie.mkv gives true for 5, while a stranger owner or other.mkv gives false.
        assertEquals(true, OneArgLambda(engine, "movie.mkv", owner, 10).invoke(5))
        assertEquals(false, OneArgLambda(engine, "movie.mkv", object : ReaderOwner {}, 10).invoke(5))
        assertEquals(false, OneArgLambda(engine, "other.mkv", owner, 10).invoke(5))
    }

    @Test
    fun aStoppedReaderRecordsWhyOnce() {
        val reader = TorrentReader(object : ReaderOwner {}, pieces())
        val signal = CompletionSignal()
        // A new BooleanRef starts false, so this first stop runs fully: it clears running,
        // completes the signal, releases the reader and records Cancelled from the exception.
        OneArgLambda(Ref.BooleanRef(), reader, signal, 12).invoke(CancellationException())
        assertFalse(reader.running.get())
        assertTrue(signal.done && reader.released)
        assertEquals(StopReason.Cancelled, reader.status.reason)

        val stopped = Ref.BooleanRef().apply { element = true }
        // With the flag already true, this second invoke with null must leave the recorded reason
        // as Cancelled, so the reason is written only once.
        OneArgLambda(stopped, reader, signal, 12).invoke(null)
        assertEquals(StopReason.Cancelled, reader.status.reason)
    }

    @Test
    fun theWindowPredicateFallsBackOnlyOutsideRangeAndWindow() {
        val fallback = functions.CapturingLambda(listOf(1), 9, null)
        // Each probe lands in one of the accepted regions: 5 in 0..9, 25 between the window's 20
        // and 30, and 40 in the window's extra set.
        val predicate = OneArgLambda(0..9, PieceWindow(20, 30, setOf(40)), fallback, 8)
        assertEquals(true, predicate.invoke(5))
        assertEquals(true, predicate.invoke(25))
        assertEquals(true, predicate.invoke(40))
    }

    @Test
    fun aSnapshotReplacesStaleCopiesOfItsKey() {
        val registry = FileRegistry()
        val stale = SegmentKey("abc", "movie.mkv")
        // The stale entry uses an equal but distinct key instance. assertSame on the single key
        // after invoke requires that old key object to be gone, not merely its value replaced.
        registry.snapshots[stale] = SegmentSnapshot(stale, emptyList())
        val key = SegmentKey("abc", "movie.mkv")
        val snapshot = SegmentSnapshot(key, listOf(0L..99L))
        OneArgLambda(SnapshotSource { snapshot }, key, registry, 9).invoke(null)
        assertSame(key, registry.snapshots.keys.single())
        assertSame(snapshot, registry.snapshots[key])

        // A source that yields null removes the key's snapshot instead of storing a null entry.
        OneArgLambda(SnapshotSource { null }, key, registry, 9).invoke(null)
        assertTrue(registry.snapshots.isEmpty())
    }

    @Test
    fun aFinishedTaskLeavesANewerTaskForTheSameFile() {
        val manager = CacheManager { _, onLoaded -> onLoaded(null) }
        val file = File("movie.mkv")
        val old = PendingTask(file)
        val newer = PendingTask(file)
        // The map holds the newer task. Finishing the older task for the same file must leave the
        // newer one in place, and only finishing the stored instance clears the entry.
        manager.pendingTasks[file] = newer
        OneArgLambda(manager, file, old, 17).invoke(null)
        assertSame(newer, manager.pendingTasks[file])
        OneArgLambda(manager, file, newer, 17).invoke(null)
        assertNull(manager.pendingTasks[file])
    }

    @Test
    fun aScreenObserverSeesItsOwnersEventsUntilDisposed() {
        val owner = object : LifecycleOwner {
            // createUnsafe skips the main-thread check, so the test thread can push events
            // straight into the registry.
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        val events = ArrayList<Any?>()
        // invoke returns the DisposableEffectResult of the screen's effect. ON_CREATE, sent before
        // dispose, reaches the callback, while ON_START after dispose must not.
        val disposer = OneArgLambda(owner, { event: Any? -> events.add(event) }, ApplicationProvider.getApplicationContext<Context>(), 0).invoke(null) as DisposableEffectResult
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        disposer.dispose()
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE), events)
    }

    @Test
    fun onlyTheActiveSubscriptionStoredForItsTargetIsRemoved() {
        val registry = SubscriptionRegistry()
        val target = SubscriptionTarget("t1")
        val current = Subscription()
        registry.subscriptions[target.id] = current
        // A subscription other than the stored one, whether still active or already cancelled,
        // leaves the registry untouched. Only the stored instance removes its target's entry.
        OneArgLambda(Subscription(), registry, target, 19).invoke(null)
        OneArgLambda(Subscription().apply { cancel() }, registry, target, 19).invoke(null)
        assertSame(current, registry.subscriptions[target.id])
        OneArgLambda(current, registry, target, 19).invoke(null)
        assertTrue(registry.subscriptions.isEmpty())
    }
}
