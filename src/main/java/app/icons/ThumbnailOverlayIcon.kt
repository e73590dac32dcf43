/*
 * The play mark that the episode list lays over a thumbnail when its row is the current or the
 * focused episode (EpisodeItem tints it).
 */
package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.graphics.vector.ImageVector

fun thumbnailOverlayIcon(): ImageVector = Icons.Filled.PlayArrow
