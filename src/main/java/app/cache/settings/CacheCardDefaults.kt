/*
 * The look of the settings rows and of the choice dialogs' rows (SettingItem in CacheSettingsKt):
 * the white field colours, a slight growth on focus and the highlight outline around the focused
 * row, so the remote's position is plain to see.
 */
package app.cache.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceBorder
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ClickableSurfaceScale

object CacheCardDefaults {
    @Composable
    fun colors(): ClickableSurfaceColors = fieldColors()

    fun scale(): ClickableSurfaceScale = ClickableSurfaceDefaults.scale(focusedScale = 1.02f)

    fun border(shape: Shape): ClickableSurfaceBorder =
        ClickableSurfaceDefaults.border(focusedBorder = Border(BorderStroke(2.dp, HighlightColor), shape = shape))
}
