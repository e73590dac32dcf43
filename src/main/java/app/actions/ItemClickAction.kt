/*
 * The click of a row in ListItemContent's lists, remembered by the row until its inputs change.
 * Kind 0 is a library row of the about list: it opens the component's licence through
 * onOpen(id, part), asking for the notices first when the component ships any, the licence text
 * otherwise, and no part for FFmpeg (as AboutScreen does). Kind 1 is an episode row: it records the
 * row under the focus key "episode" in the list's focus memory, so focus comes back to it, and hands
 * the episode to the selection callback.
 */
package app.actions

import android.content.Context
import app.anime.Episode
import app.licenses.LicensePart
import app.player.KeyedRetryLoader
import license.LicenseComponent
import license.LicenseLoader

class ItemClickAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : () -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val onOpen = first as (Any?, Any?) -> Any?
                val library = second as LicenseComponent
                val context = third as Context
                val part = when {
                    library.id == "ffmpeg" -> null
                    LicenseLoader.splitLicenses(context, library).notices.isNotEmpty() -> LicensePart.Notices
                    else -> LicensePart.License
                }
                onOpen(library.id, part)
            }
            else -> {
                val episode = first as Episode
                val focusStore = second as KeyedRetryLoader
                val onSelect = third as (Any?) -> Any?
                focusStore.setTarget(-1, "episode")
                onSelect(episode)
            }
        }
    }
}
