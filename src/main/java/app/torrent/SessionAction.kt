/*
 * Gathers many no-argument actions into one class: kind picks a branch that casts owner and arg to
 * the types it needs and then acts on them. The branches cover player control, forwarding to UI
 * callbacks, episode selection, serialization helpers and torrent session management. The torrent
 * branches work on state held by their owners, such as a session manager's lock, maps and alert
 * thread, and guard it with locks. Every branch returns either a value or Unit, so callers can
 * treat all kinds alike.
 */
package app.torrent

import androidx.media3.exoplayer.ExoPlayer
import app.catalog.CatalogFilter
import app.catalog.FilterChoice
import app.anime.ContentItem
import app.episodes.EpisodesUiState
import app.episodes.EpisodesViewModel
import app.files.ui.ActionItem
import app.items.ListItem
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.player.PlaybackRequest
import app.player.PlayerMenuItem
import app.player.PlayerToggle
import app.player.RelativeSeek
import app.player.ResumeSelection
import app.player.SeekDelta
import app.player.SeekState
import app.player.SelectionHolder
import app.player.SourceFactory
import app.player.TvPlayerState
import app.preparation.StateHolder
import app.preparation.StateMarker
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import kotlinx.serialization.descriptors.SerialDescriptor
import org.tordelor.torrent.libtorrent.GcMarker
import org.tordelor.torrent.libtorrent.LibTorrentSession
import org.tordelor.torrent.libtorrent.ManagerRegistration
import org.tordelor.torrent.libtorrent.PieceFetch
import org.tordelor.torrent.libtorrent.ReleaseTorrentCoroutine
import org.tordelor.torrent.libtorrent.TicketSource
import org.tordelor.torrent.libtorrent.TorrentPlacementUnconfirmedException
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.TorrentSessionEntry
import org.tordelor.torrent.libtorrent.TorrentSessionManager
import org.tordelor.torrent.libtorrent.TorrentStateItem
import org.tordelor.torrent.libtorrent.TorrentStorage
import org.libtorrent4j.swig.alert
import org.libtorrent4j.swig.port_filter
import org.libtorrent4j.swig.session
import org.libtorrent4j.swig.session_params
import org.libtorrent4j.swig.settings_pack
import kotlinx.coroutines.launch

class SessionAction(
    val owner: Any?,
    val kind: Int,
    val arg: Any?,
) : () -> Any? {

    /**
     * Always builds kind 18, the storage release, with manager as owner and the storage reference
     * as arg.
     */
    constructor(owner: TorrentSessionManager, name: String, storage: Ref.ObjectRef<*>) : this(owner, 18, storage)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                (owner as androidx.lifecycle.w_2).f(arg as PlaybackLifecycleObserver)
                Unit
            }
            1 -> pc.j0_2.F(Pair(owner as j7.f_2, arg as kotlin.jvm.internal.e_2))
            // Forwarding branches like this one pass arg to the owner callback and return Unit
            // whatever the callback returns.
            2 -> {
                (owner as (Any?) -> Any?).invoke(arg as ListItem?)
                Unit
            }
            3 -> {
                val selection = owner as ResumeSelection
                val onSelected = arg as () -> Any?
                selection.select(-1, "from-start")
                onSelected.invoke()
                Unit
            }
            4 -> {
                (owner as (Any?, Any?) -> Any?).invoke(
                    (arg as j0.z0_2<*>).value as CatalogFilter?,
                    null,
                )
                Unit
            }
            5 -> {
                (owner as (Any?) -> Any?).invoke(arg as PlayerMenuItem?)
                Unit
            }
            6 -> {
                val player = owner as ExoPlayer
                val toAdd = arg as SeekDelta
                val playerImpl = player as h4.c0_2
                // The target is Y() plus the offset, floored at zero: at 3000 with offset -5000
                // the player gets 0. A SeekDelta that is not a RelativeSeek fails the cast.
                val newPosition = playerImpl.Y() + (toAdd as RelativeSeek).offset
                val clampedPosition = if (newPosition < 0L) 0L else newPosition
                playerImpl.e0(5, clampedPosition)
                Unit
            }
            7 -> {
                val tracker = owner as TvPlayerState
                val holder = arg as SelectionHolder
                tracker.controls.hide()
                holder.clear()
                Unit
            }
            8 -> {
                // Records whether the position of the current item moved forward since the last check.
                val tracker = owner as TvPlayerState
                val player = arg as ExoPlayer
                // Once seekState reports progress, the checks are skipped and true is returned.
                // Otherwise any unmet condition sets lastItemId to -1, so the next check cannot
                // count progress against a stale item.
                val seekState = tracker.seekState.value as SeekState
                val item = tracker.currentKey
                if (!seekState.hasProgressed()) {
                    if (!tracker.isLoading() && tracker.currentError() == null) {
                        val basePlayer = player as a4.i_2
                        if ((basePlayer as h4.c0_2).N().o() > 0 && item.sessionId == tracker.session.currentId() && item.sourceId == tracker.sourceId.value) {
                            val playerImpl = player as h4.c0_2
                            if (playerImpl.t() == 3 && basePlayer.v()) {
                                val itemId = item.itemId
                                val position = playerImpl.Y()
                                // Progress needs the same item as last time and a strictly larger
                                // position. Item 7 at 1000 followed by 7 at 1500 gives true, and 7
                                // at 1000 again gives false. A new item gives false and stores its
                                // id and position as the new baseline.
                                val hasProgressed = if (seekState.lastItemId != itemId || position <= seekState.lastPosition) false else true
                                seekState.progressState.value = hasProgressed
                                seekState.lastItemId = itemId
                                seekState.lastPosition = position
                            } else {
                                seekState.lastItemId = -1L
                            }
                        } else {
                            seekState.lastItemId = -1L
                        }
                    } else {
                        seekState.lastItemId = -1L
                    }
                }
                seekState.hasProgressed()
            }
            9 -> (owner as SourceFactory).create(arg as PlaybackRequest)
            10 -> {
                val toggle = owner as PlayerToggle
                val onConfirm = (arg as l8.p_2).f as () -> Any?
                toggle.confirm(onConfirm)
                Unit
            }
            11 -> {
                val viewModel = owner as EpisodesViewModel
                val episodeId = arg as String
                val state = viewModel.uiState
                // Picking the already selected episode does nothing; otherwise the old loadJob
                // gets e(null), the state takes the new id, and only then does reload run.
                if (episodeId != (state.value as EpisodesUiState).selectedId) {
                    viewModel.loadJob?.e(null)
                    var request: Any?
                    do {
                        request = state.value
                    } while (!state.k(request, EpisodesUiState.copyOf(request as EpisodesUiState, false, false, emptyList<Any?>(), episodeId, 1, false, null, 65)))
                    viewModel.reload()
                }
                Unit
            }
            12 -> kotlinx.serialization.json.internal.e0.a(owner as SerialDescriptor, arg as kotlinx.serialization.json.c_2)
            13 -> kotlinx.serialization.json.internal.e0.b(owner as SerialDescriptor, arg as kotlinx.serialization.json.u_2)
            14 -> {
                val torrent = owner as LibTorrentSession
                val params: a5.x_2 = arg as ae.r_2
                val manager = torrent.sessionManager
                // The null check is repeated under manager.b, so two callers racing here create
                // only one session.
                if (manager.c == null) {
                    manager.b.withLock {
                        if (manager.c == null) {
                            manager.e()
                            val settingsPack = (params.h as session_params).settings
                            // The alert mask keeps every category except the session, torrent,
                            // peer, DHT, port mapping and picker log notifications.
                            settingsPack.set_int(
                                settings_pack.int_types.alert_mask.swigValue(),
                                alert.all_categories.and_(alert.session_log_notification.or_(alert.torrent_log_notification).or_(alert.peer_log_notification).or_(alert.dht_log_notification).or_(alert.port_mapping_log_notification).or_(alert.picker_log_notification).inv()).to_int(),
                            )
                            val int_type = settings_pack.int_types.max_metadata_size
                            // Defaults apply only where the caller's settings have no value:
                            // max_metadata_size becomes 2097152 bytes, and a fixed list of DHT
                            // bootstrap nodes is set.
                            if (!settingsPack.has_val(int_type.swigValue())) {
                                settingsPack.set_int(int_type.swigValue(), 2097152)
                            }
                            val string_type = settings_pack.string_types.dht_bootstrap_nodes
                            if (!settingsPack.has_val(string_type.swigValue())) {
                                settingsPack.set_str(string_type.swigValue(), "dht.libtorrent.org:25401,router.bittorrent.com:6881,router.utorrent.com:6881,dht.transmissionbt.com:6881")
                            }
                            // The settings changes above must come before this call for the
                            // session to start with them.
                            manager.c = session(params.h as session_params)
                            val alertsLoop = ae.p_2(0, manager)
                            val thread = Thread(alertsLoop, "SessionManager-alertsLoop")
                            // As a daemon, the alerts thread does not keep the process alive; its
                            // handle is kept in manager.g.
                            thread.isDaemon = true
                            thread.start()
                            manager.g = thread
                            // Blocks the low ports except 80 and 443.
                            val portFilter = port_filter()
                            portFilter.add_rule(0, 79, 1L)
                            portFilter.add_rule(81, 442, 1L)
                            portFilter.add_rule(444, 1023, 1L)
                            manager.c.set_port_filter(portFilter)
                        }
                    }
                }
                Unit
            }
            15 -> {
                val manager = owner as TorrentSessionManager
                val key = arg as ae.t_2
                // A session that is no longer alive is dropped and reported as null. remove(key,
                // result) removes it only while the key still maps to that same object, so a
                // replacement stored in the meantime survives.
                val result = manager.sessions[key] as TorrentSession?
                if (result != null && !result.isAlive()) {
                    manager.sessions.remove(key, result)
                    null
                } else {
                    result
                }
            }
            16 -> {
                val registration = owner as ManagerRegistration
                val ticket = (arg as TicketSource).ticket() ?: throw IllegalStateException("Required value was null.")
                val registry = registration.registry

                val result = synchronized(registry.lock) {
                    if (registration.closed) throw IllegalStateException("Check failed.")
                    // The ticket must be the very instance registered as active for its id,
                    // compared by identity; otherwise placement is unconfirmed and the call
                    // throws.
                    if (registry.active[ticket.key.id] !== ticket) {
                        throw TorrentPlacementUnconfirmedException()
                    }
                    val manager = registration.managers[ticket] ?: throw IllegalStateException("Required value was null.")
                    // The new registration is bound to the same ticket and manager while the
                    // registry lock is held.
                    val newRegistration = ManagerRegistration(registry, registration.config)
                    newRegistration.bind(ticket, manager as ae.q)
                    newRegistration
                }
                result
            }
            17 -> {
                val manager = owner as TorrentSessionManager
                val excludeInfoHash = arg as String
                val holders = manager.holders
                // Keys are copied into a list under the map's lock, so the releases start after
                // the lock is dropped; the excluded hash is skipped.
                val entries = synchronized(holders.j as HashMap<*, *>) {
                    (holders.j as HashMap<*, *>).keys.filter { it as String? != excludeInfoHash }
                }
                entries.forEach { infoHash ->
                    manager.scope.launch(block = ReleaseTorrentCoroutine(manager, infoHash as String, null, 0))
                }
                Unit
            }
            18 -> {
                val manager = owner as TorrentSessionManager
                val storageRef = arg as Ref.ObjectRef<*>

                val iterator = manager.states.values.iterator()
                while (iterator.hasNext()) {
                    iterator.next() as TorrentStateItem
                }

                val storage = storageRef.element
                if (storage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("storage")
                    throw NullPointerException()
                }
                (storage as TorrentStorage).released = true

                val storageAgain = storageRef.element
                if (storageAgain == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("storage")
                    throw NullPointerException()
                }
                (storageAgain as TorrentStorage).backend.close()
                Unit
            }
            19 -> {
                val session = owner as TorrentSession
                val reason = arg as String
                val msg = "Preparation refused: owner=" + (session.owner) + " reason=" + reason + " infoHash=" + (session.infoHash)
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                // The refusal is logged at Info before the release, so the log line appears even
                // if release fails.
                session.release()
                Unit
            }
            20 -> {
                val marker = owner as GcMarker
                val other = arg as () -> Any?
                if (!(marker.check.invoke() as Boolean) && !(other.invoke() as Boolean)) false else true
            }
            21 -> {
                val piece = owner as PieceFetch
                val entry = arg as TorrentSessionEntry
                // Setting completed and completing the entry under the piece's own lock means code
                // that also locks on piece never sees one change without the other.
                synchronized(piece) {
                    piece.completed = true
                    entry.complete(piece)
                }
                Unit
            }
            22 -> {
                val requester = owner as a1.s_2
                (arg as j0.z0_2<Boolean>).value = false
                requester.b()
                Unit
            }
            23 -> {
                (owner as (Any?) -> Any?).invoke(arg as Long?); Unit
            }
            24 -> {
                (owner as (Any?) -> Any?).invoke(arg as FilterChoice?); Unit
            }
            25 -> {
                (owner as (Any?) -> Any?).invoke(arg as ActionItem?); Unit
            }
            26 -> {
                (owner as (Any?) -> Any?).invoke(arg as ContentItem?); Unit
            }
            27 -> {
                val serializer = owner as qa.u_2
                val serialName = arg as String
                val values = serializer.a
                // The descriptor is sized to values.size up front, and each value's name is then
                // added in order with false.
                val descriptor: qa.x0_2 = qa.t_2(serialName, values.size)
                for (value in values) {
                    descriptor.b(value.name, false)
                }
                descriptor
            }
            else -> {
                val holder = owner as StateHolder?
                val fallback = arg as StateMarker?
                val result = if (holder != null) {
                    val marker = holder.marker
                    marker ?: fallback
                } else {
                    fallback
                }
                result
            }
        }
    }
}
