/*
 * Keeps the bring-into-view nodes that are currently attached and sends each request to all of
 * them.
 */
package app.scroll

import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.geometry.Rect
import app.cache.settings.MediaUtils

class BringIntoViewRequesterRegistry {
    val requesters = mutableVectorOf<BringIntoViewRequesterNode>()

    /**
     * Each node gets the same rect, null included, one after another in list order.
     */
    suspend fun bringIntoView(rect: Rect?) {
        requesters.forEach { node ->
            MediaUtils.runConditionalTask(node, rect)
        }
    }
}
