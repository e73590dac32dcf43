/*
 * The labels the player's dialog and card buttons draw in their content slot. Each is the
 * composable content of a Button row (RowScope); DefaultKeys, FullscreenIcons, PipIcons,
 * PlayerKeys, ReplayIcons and SkipIcons keep one shared ComposableLambdaImpl over each, as the
 * Compose compiler keeps the singleton content lambdas of a file.
 */
package app.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

object ButtonSlotContent {
    @JvmField val DELETE: @Composable RowScope.() -> Unit = { Text("Удалить") }
    @JvmField val SERIES: @Composable RowScope.() -> Unit = { Text("Серии") }
    @JvmField val RESTART: @Composable RowScope.() -> Unit = { Text("Смотреть сначала") }
    @JvmField val WATCH: @Composable RowScope.() -> Unit = { Text("Смотреть") }
    @JvmField val WATCH_ALT: @Composable RowScope.() -> Unit = { Text("Продолжить просмотр") }
    @JvmField val CANCEL: @Composable RowScope.() -> Unit = { Text("Отмена") }
    @JvmField val CANCEL_ALT: @Composable RowScope.() -> Unit = { Text("Закрыть") }
    @JvmField val DESCRIPTION: @Composable RowScope.() -> Unit = { Text("Описание") }
}
