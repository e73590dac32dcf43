/*
 * One invokable class stands in for many zero-argument calls. The kind field chooses a branch of
 * invoke, and each branch casts the stored receiver to the type that branch needs. The general
 * constructor forwards reference metadata to FunctionReferenceImpl and records kind, while two
 * shortcut constructors fix kind 3 and 15. Branches that only act return Unit, so every call
 * yields Any?.
 */
package org.tordelor.torrent.libtorrent

import android.os.Build
import android.view.View
import app.background.PieceStatus
import app.background.StatusQuery
import app.content.ClearCacheStatus as ClearState
import app.cache.settings.SettingsViewModel
import app.cache3.SegmentTracker as MetadataBudget
import app.capture.ContentCaptureApi29
import app.capture.ContentCaptureApi30
import runtime.Clock
import app.compat.CaptureSessionWrapper
import app.preparation.AtomicFlag
import app.preload.PlayerCeilingLoadControl
import app.player.MultiCaseLambda2
import app.torrent2.DownloadWindow
import androidx.compose.ui.platform.AndroidComposeView as AndroidViewHost
import app.update.UpdateSessionManager
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.FunctionReferenceImpl
import org.libtorrent4j.swig.libtorrent_ext

/** Bound function reference that dispatches on [kind] to the receiver's member. */
class ReceiverInvoker2 : FunctionReferenceImpl, () -> Any? {
    /**
     * Must match the receiver type given to the constructor, because each branch casts receiver
     * without checking and a mismatch throws ClassCastException.
     */
    @JvmField
    val kind: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    constructor(session: LibTorrentSession) :
        super(0, session, LibTorrentSession::class.java, "isDhtRunning", "isDhtRunning()Z", 0) {
        kind = 3
    }

    constructor(controller: NetworkController) :
        super(0, controller, NetworkController::class.java, "stopNetwork", "stopNetwork()V", 0) {
        kind = 15
    }

    /**
     * Kinds 0 and 10, 4, 5 and 11, 13 and 14, and 22 with every other value give the same results;
     * any value above 21 falls into the last branch.
     */
    override fun invoke(): Any? = when (kind) {
        17 -> {
            val view = receiver as View
            val sdk = Build.VERSION.SDK_INT
            // API 30 and up marks the view important for content capture, and API 29 and up also
            // wraps its capture session; below 29 the result is always null.
            if (sdk >= 30) {
                ContentCaptureApi30.setImportant(view, 1)
            }
            var wrapper: CaptureSessionWrapper? = null
            if (sdk >= 29) {
                val session = ContentCaptureApi29.getSession(view)
                if (session != null) {
                    wrapper = CaptureSessionWrapper(session, view)
                }
            }
            wrapper
        }
        18 -> {
            val host = receiver as AndroidViewHost
            // Clears focus only when the host or one of its descendants holds it.
            if (host.isFocused || host.hasFocus()) {
                host.clearFocus()
            }
            Unit
        }
        19 -> (receiver as AndroidViewHost).focusState()
        else -> throw IllegalStateException("Unsupported kind $kind")
    }
}
