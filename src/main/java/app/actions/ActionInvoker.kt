/*
 * Packs four values and a kind into one two-argument function, so a single class can serve several
 * call sites. For kinds 0 to 6, invoke treats its first argument as the composer, checks that the
 * second is an Int and renders one screen from the stored slots. Any other kind treats both
 * arguments as files and runs a torrent placement step under the session's ticket cache lock. Each
 * typed constructor fixes a kind and a slot layout, while the general constructor lets the caller
 * pick both, so slot types must match the casts in that kind's branch.
 */
package app.actions

import app.content.ScreenComposablesKt
import app.details.DetailsState
import app.anime.WatchProgress
import app.player.KeyedRetryLoader
import app.player.PlayerCollection
import app.ui.content.ContentScreenKt
import org.libtorrent4j.SessionManager
import app.install.AboutStatus
import app.sheets.FilterSheetKt
import app.util.AppUtil
import java.io.File
import org.tordelor.torrent.libtorrent.AppSupport
import org.tordelor.torrent.libtorrent.PlacementTicket
import org.tordelor.torrent.libtorrent.TorrentHandleSource
import org.tordelor.torrent.libtorrent.TorrentPlacementUnconfirmedException
import org.tordelor.torrent.libtorrent.TorrentSession

class ActionInvoker : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch: 0 through 6 render composables, and any other value, including the 7 set
     * by the session constructor, takes the torrent branch.
     */
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    @JvmField
    val fourth: Any?

    constructor(
        viewModel: WatchProgress,
        onOpenSearch: Function0<*>,
        onOpenMyTorrents: Function0<*>,
        modifier: v0.o_2,
        ignored: Int
    ) {
        kind = 1
        // viewModel sits in third and the two callbacks in first and second, which is the layout
        // branch 1 reads back.
        third = viewModel
        first = onOpenSearch
        second = onOpenMyTorrents
        fourth = modifier
    }

    /**
     * The ignored Int is not stored, and only kind decides the branch, so each call site must fill
     * the slots in the order its branch reads them.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, ignored: Int, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    constructor(
        session: TorrentSession,
        ticket: PlacementTicket,
        manager: SessionManager,
        handles: TorrentHandleSource
    ) {
        kind = 7
        first = session
        second = ticket
        third = manager
        fourth = handles
    }

    constructor(
        onOpenLicenses: Function0<*>,
        onUpdate: Function0<*>,
        status: AboutStatus,
        onOpenGitHub: Function0<*>,
        ignored: Int
    ) {
        kind = 0
        first = onOpenLicenses
        second = onUpdate
        // status goes to fourth and onOpenGitHub to third, matching the casts in branch 0;
        // swapping them would fail when invoke runs.
        fourth = status
        third = onOpenGitHub
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (this.kind) {
        0 -> {
            val onOpenLicenses = this.first as Function0<*>
            val onUpdate = this.second as Function0<*>
            val status = this.fourth as AboutStatus
            val onOpenGitHub = this.third as Function0<*>
            val composer = p1 as j0.p_2
            // The Int in p2 is only cast and never used; each screen gets a fixed j0.d_2.Z value
            // instead.
            p2 as Int
            AppSupport.AboutScreen(onOpenLicenses, onUpdate, status, onOpenGitHub, composer, j0.d_2.Z(1))
            Unit
        }
        1 -> {
            val viewModel = this.third as WatchProgress
            val onOpenSearch = this.first as Function0<*>
            val onOpenMyTorrents = this.second as Function0<*>
            val modifier = this.fourth as v0.o_2
            val composer = p1 as j0.p_2
            p2 as Int
            ContentScreenKt.HomeRoute(viewModel, onOpenSearch, onOpenMyTorrents, modifier, composer, j0.d_2.Z(1))
            Unit
        }
        2 -> {
            val graph = this.first as List<*>
            val genreId = this.second as String
            val onFiltersChanged = this.third as Function1<*, *>
            val modifier = this.fourth as v0.o_2
            val composer = p1 as j0.p_2
            p2 as Int
            FilterSheetKt.FilterSheet(graph, genreId, onFiltersChanged, modifier, composer, j0.d_2.Z(3073))
            Unit
        }
        3 -> {
            val collection = this.first as PlayerCollection
            val settings = this.second as Function1<*, *>
            val modifier = this.third as v0.o_2
            val orientation = this.fourth as Function1<*, *>
            val composer = p1 as j0.p_2
            p2 as Int
            AppUtil.CollectionSection(collection, settings, modifier, orientation, composer, j0.d_2.Z(3457))
            Unit
        }
        4 -> {
            val items = this.first as List<*>
            val current = this.second as String
            val onOpenRoute = this.third as Function2<*, *, *>
            val cache = this.fourth as KeyedRetryLoader
            // This branch always passes v0.l_2.b as the modifier, because fourth holds the
            // KeyedRetryLoader rather than a modifier.
            val modifier = v0.l_2.b
            val composer = p1 as j0.p_2
            p2 as Int
            ScreenComposablesKt.NavigationRail(items, current, onOpenRoute, cache, modifier, composer, j0.d_2.Z(1))
            Unit
        }
        5 -> {
            val inputs = this.first as List<*>
            val onInputsChanged = this.second as Function2<*, *, *>
            val onOpenContent = this.third as KeyedRetryLoader
            val modifier = this.fourth as v0.o_2
            val composer = p1 as j0.p_2
            p2 as Int
            ScreenComposablesKt.SearchScreen(inputs, onInputsChanged, onOpenContent, modifier, composer, j0.d_2.Z(1))
            Unit
        }
        6 -> {
            val viewState = this.first as Function2<*, *, *>
            val presenter = this.second as Function3<*, *, *, *>
            val modifier = this.third as v0.o_2
            val listState = this.fourth as DetailsState
            val composer = p1 as j0.p_2
            p2 as Int
            ScreenComposablesKt.ContentDetails(viewState, presenter, modifier, listState, composer, j0.d_2.Z(1))
            Unit
        }
        else -> {
            val session = this.first as TorrentSession
            val ticket = this.second as PlacementTicket
            val manager = this.third as SessionManager
            val handles = this.fourth as TorrentHandleSource
            val source = p1 as File
            val target = p2 as File
            val cache = session.ticketCache
            // The provider is built outside the lock from handles, source and target; only its
            // invoke runs inside the lock.
            val provider = BuildTorrentInfoAction(handles, source, target, 6)
            // The action only runs while the ticket is still held for this manager.
            synchronized(cache.lock) {
                // A failed retain throws TorrentPlacementUnconfirmedException before the provider
                // runs, and the lock is released as the exception leaves the synchronized block.
                if (!cache.tryRetain(ticket, manager)) {
                    throw TorrentPlacementUnconfirmedException()
                }
                // The provider's result must be a Boolean; it becomes the value of the
                // synchronized block and so the result of invoke.
                provider.invoke() as Boolean
            }
        }
    }
}
