/*
 * Wraps one of two click actions as a no-argument function, chosen by the constructor that built
 * it. Both constructors fill the same four slots, and invoke reads kind to decide how to cast them
 * and which callbacks to call.
 */
package app.home

import app.anime.WatchProgress
import app.download.DownloadEntry
import app.player.KeyedRetryLoader

class ContentActionHandler : Function0<Unit> {
    val kind: Int // 0: update the loader and run the callback, 1: stop or resume a download
    val action: String
    val primary: Any?
    val payload: Any?
    val secondary: Any?

    constructor(primary: KeyedRetryLoader, action: String, payload: Function2<*, *, *>, secondary: WatchProgress) {
        // Update form: primary is the loader, payload is a two-argument callback and secondary
        // holds the season and episode.
        kind = 0
        this.primary = primary
        this.action = action
        this.payload = payload
        this.secondary = secondary
    }

    /**
     * Download form: payload is the entry, and primary and secondary are the two callbacks that
     * take its id.
     */
    constructor(action: String, primary: Function1<*, *>, payload: DownloadEntry, secondary: Function1<*, *>) {
        kind = 1
        this.action = action
        this.primary = primary
        this.payload = payload
        this.secondary = secondary
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (kind == 0) {
            (primary as KeyedRetryLoader).setTarget(-1, action)
            val progress = secondary as WatchProgress
            (payload as Function2<Any?, Any?, Any?>).invoke(progress.seasonNumber, progress.episodeNumber)
        } else {
            payload as DownloadEntry
            // Only the exact string "stop" calls primary; any other action, an empty one included,
            // calls secondary with the entry id.
            if (action == "stop") (primary as Function1<Any?, Unit>).invoke(payload.id)
            else (secondary as Function1<Any?, Unit>).invoke(payload.id)
        }
    }
}
