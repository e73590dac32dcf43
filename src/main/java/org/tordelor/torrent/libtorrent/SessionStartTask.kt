/*
 * Runs one of three session-startup jobs, chosen by kind, and returns the result as Any. The
 * caller casts it to Unit, SessionState or SessionHolder. The default branch is the entry point.
 * When the holder has no handle yet, it subscribes the session to alert types and re-invokes this
 * class with kind 1. That builds a SessionState whose params carry the tuned settings and the
 * memory-pool disk I/O. It passes that state to a SessionAction with code 14, then applies the
 * alert mask, the download rate and, optionally, the peer-class filter to whatever handle the
 * holder then has.
 */
package org.tordelor.torrent.libtorrent

import app.util.ThreadChecks
import java.io.IOException
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.SessionManager
import org.libtorrent4j.SessionParams
import org.libtorrent4j.swig.alert
import org.libtorrent4j.swig.address
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.ip_filter
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.session_params
import org.libtorrent4j.swig.settings_pack
import trace.AlertTrace

// kind 0: ask the running session for stats; kind 1: load the saved session state and
// build the session params; any other kind: return the session holder, starting it first
// when no handle exists yet.
class SessionStartTask(val session: LibTorrentSession, val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                runCatching {
                    // With no handle there is nothing to query, so this kind does nothing, and
                    // runCatching keeps any exception from the native call away from the caller.
                    if (session.session.swig() != null) {
                        val holder = session.session
                        holder.swig()?.post_session_stats()
                    }
                }
                return Unit
            }
            1 -> {
                val message = "Disk backend: memory pool (pass-through until a memory claim) libtorrent=" +
                        libtorrent.version()
                Platform.current().log(LogLevel.Info, "LibTorrentSession", message, null)
                Thread.currentThread()
                ThreadChecks.ensureBackgroundThread()
                val stateFile = session.stateFile.file
                // Saved state is only read when it is non-empty and at most 4 MiB.
                val bytes: ByteArray? = try {
                    // A missing path or a directory gives length 0 and so null bytes, as does an
                    // IOException while reading; null bytes mean a cold start with default params.
                    val length = if (stateFile.isFile) stateFile.length() else 0L
                    if (length > 0L && length <= 4194304L) stateFile.readBytes() else null
                } catch (e: IOException) {
                    null
                }
                val pool = session.memoryPool
                val restrictPeerClass = session.config.uploadsNothing
                session.platformContext.ensureLoaded()
                // A parse failure is logged with its exception and then handled like having no
                // saved state, because getOrNull yields null.
                var state: SessionParams? = if (bytes != null) {
                    val parsed = runCatching { SessionParams(bytes) }
                    val error = parsed.exceptionOrNull()
                    if (error != null) {
                        Platform.current().log(
                            LogLevel.Warn,
                            "LibTorrentSession",
                            "\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u0435\u0441\u0441\u0438\u0438 \u043d\u0435 \u0440\u0430\u0437\u043e\u0431\u0440\u0430\u043d\u043e, \u0441\u0442\u0430\u0440\u0442 \u0445\u043e\u043b\u043e\u0434\u043d\u044b\u0439",
                            error
                        )
                    }
                    parsed.getOrNull()
                } else {
                    null
                }
                if (state == null) {
                    // Fresh session_params supply the defaults, and the settings below are set on
                    // top in both cases, so saved values for these keys are always overwritten.
                    state = SessionParams(session_params())
                }
                val params = state.swig()
                val settings = params.settings
                settings.set_bool(settings_pack.bool_types.enable_outgoing_utp.swigValue(), true)
                settings.set_bool(settings_pack.bool_types.enable_outgoing_tcp.swigValue(), true)
                settings.set_int(
                    settings_pack.int_types.choking_algorithm.swigValue(),
                    settings_pack.choking_algorithm_t.fixed_slots_choker.swigValue()
                )
                settings.set_int(settings_pack.int_types.unchoke_slots_limit.swigValue(), 0)
                // allowed_fast_set_size is zeroed only under restrictPeerClass, the same flag that
                // later puts every address into peer class 1.
                if (restrictPeerClass) {
                    settings.set_int(settings_pack.int_types.allowed_fast_set_size.swigValue(), 0)
                }
                // For auto-managed torrents, active_seeds 0 leaves no slot for seeding ones, and
                // at most 4 may download at once.
                settings.set_int(settings_pack.int_types.active_seeds.swigValue(), 0)
                settings.set_int(settings_pack.int_types.active_downloads.swigValue(), 4)
                settings.set_int(settings_pack.int_types.connections_limit.swigValue(), 200)
                settings.set_int(settings_pack.int_types.max_out_request_queue.swigValue(), 500)
                settings.set_bool(settings_pack.bool_types.close_redundant_connections.swigValue(), false)
                settings.set_str(
                    settings_pack.string_types.dht_bootstrap_nodes.swigValue(),
                    "dht.libtorrent.org:25401,router.bittorrent.com:6881,router.utorrent.com:6881,dht.transmissionbt.com:6881,dht.aelitis.com:6881"
                )
                // The rate is set to 0 here, and the default branch replaces it with the current
                // downloadRateLimit once the handle exists.
                settings.set_int(settings_pack.int_types.download_rate_limit.swigValue(), 0)
                // Assigning the pack back makes params carry the edits whether the getter returned
                // a copy or a reference.
                params.settings = settings
                // The acquired pool handle is passed with params to memoryPoolSetDiskIo, and
                // release sits in finally, so the pool is released even if that call throws.
                val poolHandle = pool.acquireHandle()
                try {
                    libtorrent_ext.memoryPoolSetDiskIo(poolHandle, params)
                } finally {
                    pool.unlockRead()
                }
                // Diagnostic only: byteCount is 0 on a cold start, nodeCount sums the IPv4 and
                // IPv6 DHT nodes, and runCatching stops a failure here from aborting startup.
                runCatching {
                    val dhtState = state.swig().dht_state
                    val byteCount = bytes?.size ?: 0
                    val nodeCount = dhtState.nodes.size + dhtState.nodes6.size
                    Platform.current().log(
                        LogLevel.Info,
                        "LibTorrentSession",
                        "Session state at start: bytes=$byteCount dhtNodes=$nodeCount",
                        null
                    )
                }
                return state
            }
            else -> {
                val holder: SessionManager
                // An existing handle means the session already started, so the holder is returned
                // without subscribing again or applying settings again.
                if (session.session.swig() != null) {
                    holder = session.session
                } else {
                    val listeners = session.session
                    // libtorrent4j subscribes the listener to the types it lists (types()), which
                    // add the block alerts while tracing is on.
                    listeners.addListener(session)
                    // Listeners are subscribed before the start action runs, so they are in place
                    // when the session comes up.
                    val loadTask = SessionStartTask(session, 1)
                    Thread.currentThread()
                    ThreadChecks.ensureBackgroundThread()
                    // Runs the kind-1 branch synchronously on this thread, and the cast holds
                    // because that branch always returns a SessionState.
                    val state = loadTask.invoke() as SessionParams
                    val startAction = session.session
                    ThreadChecks.ensureBackgroundThread()
                    startAction.start(state)
                    val alertHolder = session.session
                    val alertSettings = settings_pack()
                    val debug = AlertTrace.isEnabled()
                    val alertMaskKey = settings_pack.int_types.alert_mask.swigValue()
                    // The mask ORs the error, status, storage, DHT, tracker and peer categories
                    // with the value from libtorrent.getStats(), and debug adds VERBOSE plus a
                    // 10000-entry alert queue.
                    val categories = alert.error_notification.or_(alert.status_notification).or_(alert.storage_notification)
                        .or_(alert.dht_notification).or_(alert.tracker_notification).or_(alert.peer_notification)
                        .or_(libtorrent.getStats())
                    alertSettings.set_int(
                        alertMaskKey,
                        (if (debug) categories.or_(alert.block_progress_notification) else categories).to_int()
                    )
                    if (debug) {
                        alertSettings.set_int(settings_pack.int_types.alert_queue_size.swigValue(), 10000)
                    }
                    // Each apply_settings call uses a fresh pack holding only its own key, so the
                    // other settings from startup stay as they were, and a null handle skips the
                    // call.
                    alertHolder.swig()?.apply_settings(alertSettings)
                    val rateHolder = session.session
                    val rateSettings = settings_pack()
                    rateSettings.set_int(
                        settings_pack.int_types.download_rate_limit.swigValue(),
                        session.downloadRateLimit.get()
                    )
                    rateHolder.swig()?.apply_settings(rateSettings)
                    if (session.config.uploadsNothing) {
                        // Every IPv4 and IPv6 address is put into peer class 1.
                        val handle = session.session.swig()
                        val filter = ip_filter()
                        val error = error_code()
                        filter.add_rule(
                            address.from_string("0.0.0.0", error),
                            address.from_string("255.255.255.255", error),
                            1L
                        )
                        filter.add_rule(
                            address.from_string("::", error),
                            address.from_string("ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff", error),
                            1L
                        )
                        handle!!.set_peer_class_filter(filter)
                    }
                    holder = session.session
                }
                return holder
            }
        }
    }
}
