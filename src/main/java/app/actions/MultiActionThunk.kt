/*
 * Packs three click handlers into one no-argument function object: kind picks the handler, and the
 * three captured values are cast back for each case.
 */
package app.actions

import android.content.Context
import androidx.compose.runtime.State
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.anime.FilterItem
import app.anime.FilterKind
import app.licenses.LicensePart as LicenseSection
import app.player.KeyedRetryLoader
import license.LicenseComponent
import license.LicenseLoader

/** Multi-case `() -> Unit` closure over three captured values; [kind] selects the action. */
class MultiActionThunk(private val first: Any?, private val second: Any?, private val extra: Any?, private val kind: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val onClick = first as (String, LicenseSection?) -> Unit
                val license = second as LicenseComponent
                val name = license.id
                val context = extra as Context
                // ffmpeg gets no section. Any other license opens Notices when splitting its text
                // yields notices, and otherwise opens the full License.
                onClick(name, if (name == "ffmpeg") null else if (LicenseLoader.splitLicenses(context, license).notices.isNotEmpty()) LicenseSection.Notices else LicenseSection.License)
            }
            1 -> {
                val episode = first as Episode
                // Upcoming episodes are ignored. For any other episode, the loader key is updated
                // to -1 and "episode" before the episode is passed to the callback.
                if (episode.status != EpisodeAvailability.UPCOMING) {
                    (second as KeyedRetryLoader).setTarget(-1, "episode")
                    (extra as (Episode) -> Unit)(episode)
                }
            }
            else -> {
                val onSelect = first as (FilterKind, String) -> Unit
                // The filter kind is read from the state at click time, not when the closure is
                // built, so it follows later changes.
                val store = extra as State<*>
                onSelect(store.value as FilterKind, (second as FilterItem).value)
            }
        }
    }
}
