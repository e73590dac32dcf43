/*
 * Packs many different two-argument callbacks into one function class: an integer kind fixed at
 * construction chooses which body invoke runs, and the three captured values are the inputs that
 * body reads back. Kinds 0 to 8 render a screen, row or panel, passing p1 as the Composer and
 * RecomposeFlags.update(1) as flags, and they ignore p2. The last branch, taken for kind 9 or any
 * other unlisted value, records a piece request in the engine's table and then launches an
 * EngineTask for it. The captures are untyped, so a kind paired with captures of the wrong types
 * fails with ClassCastException only when invoked.
 */
package app.navigation

import browse.BrowseState
import cards.CardState
import clock.ClockProvider
import details.DetailsContent
import feature.ItemCallbacks
import home.HomeContent
import home.HomeItem
import layout.EmptyModifier
import layout.UiModifier
import lists.ListContent
import menu.MenuContent
import menu.MenuState
import org.tordelor.torrent.libtorrent.EngineTask
import org.tordelor.torrent.libtorrent.PieceCallback
import org.tordelor.torrent.libtorrent.PieceRequest
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.TorrentPanels
import overview.OverviewState
import playback.PlaybackControls
import playback.PlaybackState
import playback.TrackOptions
import app.background.task.Composer
import runtime.RecomposeFlags
import screens.ScreenContent
import settings.SettingsState
import status.StatusState
import storage.StorageTarget
import style.StyleState
import tasks.TaskLauncher

/** Two-argument lambda; the kind selects the body. */
class TwoArgLambda : (Any?, Any?) -> Any? {
    /**
     * Chooses the branch of invoke: 0 to 8 select a UI body, and every other value runs the
     * piece-request path.
     */
    @JvmField val kind: Int
    @JvmField val capture1: Any?
    @JvmField val capture2: Any?
    @JvmField val capture3: Any?

    constructor(capture1: Any?, capture2: Any?, capture3: Any?, unused: Int, kind: Int) {
        this.kind = kind
        this.capture1 = capture1
        this.capture2 = capture2
        this.capture3 = capture3
    }

    /**
     * Builds kind 1; the callbacks go in capture3 and onClick in capture2, the same slots the kind
     * 1 branch reads.
     */
    constructor(title: String, callbacks: ItemCallbacks, onClick: () -> Any?, unused: Int) {
        kind = 1
        capture1 = title
        capture3 = callbacks
        capture2 = onClick
    }

    /**
     * Builds kind 9, the piece-request path; name is the key the request is stored under and
     * target is handed to the new PieceRequest.
     */
    constructor(engine: TorrentEngine, name: String, target: StorageTarget) {
        kind = 9
        capture1 = engine
        capture2 = name
        capture3 = target
    }

    /**
     * Builds kind 2, with the modifier in capture1 and onClick in capture2.
     */
    constructor(onClick: () -> Any?, modifier: UiModifier, settings: SettingsState, unused: Int) {
        kind = 2
        capture2 = onClick
        capture1 = modifier
        capture3 = settings
    }

    /**
     * Always returns Unit; p2 is read only by the piece-request branch, where it must be a
     * PieceCallback.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val state = capture1 as StatusState
                val onClick = capture2 as () -> Any?
                val style = capture3 as StyleState
                TorrentPanels.StatusPanel(state, onClick, style, p1 as Composer, RecomposeFlags.update(1))
            }
            1 -> {
                val title = capture1 as String
                val callbacks = capture3 as ItemCallbacks
                val onClick = capture2 as () -> Any?
                HomeContent.ItemRow(title, callbacks, onClick, p1 as Composer, RecomposeFlags.update(1))
            }
            2 -> {
                val onClick = capture2 as () -> Any?
                val modifier = capture1 as UiModifier
                val settings = capture3 as SettingsState
                HomeContent.SettingsPanel(onClick, modifier, settings, p1 as Composer, RecomposeFlags.update(1))
            }
            3 -> {
                val content = capture1 as (Any?, Any?) -> Any?
                val modifier = capture2 as UiModifier
                val state = capture3 as BrowseState
                ScreenContent.BrowseScreen(content, modifier, state, p1 as Composer, RecomposeFlags.update(1))
            }
            4 -> {
                val state = capture1 as PlaybackState
                val item = capture2 as HomeItem
                val modifier = capture3 as UiModifier
                PlaybackControls.Controls(state, item, modifier, p1 as Composer, RecomposeFlags.update(1))
            }
            5 -> {
                val tracks = capture1 as List<*>
                val content = capture2 as (Any?, Any?) -> Any?
                val options = capture3 as TrackOptions
                // Kind 5 captures no modifier and always passes EmptyModifier.INSTANCE.
                val modifier = EmptyModifier.INSTANCE
                ListContent.TrackList(tracks, content, options, modifier, p1 as Composer, RecomposeFlags.update(1))
            }
            6 -> {
                val content = capture1 as (Any?, Any?) -> Any?
                val modifier = capture2 as UiModifier
                val card = capture3 as CardState
                DetailsContent.DetailsScreen(content, modifier, card, p1 as Composer, RecomposeFlags.update(1))
            }
            7 -> {
                val content = capture1 as (Any?, Any?) -> Any?
                val modifier = capture2 as UiModifier
                val menu = capture3 as MenuState
                MenuContent.MenuScreen(content, modifier, menu, p1 as Composer, RecomposeFlags.update(1))
            }
            8 -> {
                val content = capture1 as (Any?, Any?) -> Any?
                val modifier = capture2 as UiModifier
                val overview = capture3 as OverviewState
                ScreenContent.TorrentScreen(content, modifier, overview, p1 as Composer, RecomposeFlags.update(1))
            }
            else -> {
                val engine = capture1 as TorrentEngine
                val name = capture2 as String
                val target = capture3 as StorageTarget
                // For this branch p1 must be the set of requested pieces and p2 the callback
                // stored with them.
                val pieces = p1 as Set<*>
                val callback = p2 as PieceCallback
                val table = engine.pieceRequests
                // The timestamp is read before the lock is taken, so it can be slightly older than
                // the id assigned inside.
                val timestamp = ClockProvider.current().now()
                val request: PieceRequest
                // Holding the map's lock makes the id increment and the put one step, so
                // concurrent calls never share an id; if lastId is 4, this request gets 5 and
                // lastId becomes 5. A later request under the same name replaces the earlier map
                // entry.
                synchronized(table.requests as HashMap<*, *>) {
                    table.lastId = 1L + table.lastId
                    request = PieceRequest(target, pieces, timestamp, table.lastId, callback)
                    (table.requests as HashMap<String, PieceRequest>).put(name, request)
                }
                // Launched after the lock is released; the task receives the same request object
                // that was stored in the map.
                TaskLauncher.launch(engine.scope, null, null, EngineTask(engine, name, request, null, 0), 3)
            }
        }
        return Unit
    }
}
