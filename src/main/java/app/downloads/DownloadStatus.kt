/*
 * The fixed lines of the Downloads tab, the ones that take nothing from the caller, kept once as
 * composable lambdas (LambdaHolder and LambdaPair wrap them in ComposableLambdaImpl):
 * DownloadStatus.PRIMARY is the empty list's "Загрузок нет", DownloadStatus.SECONDARY the
 * secondary line each row carries, "Докачка после выхода", and StatusReason the reason nothing
 * downloads, "Фоновая загрузка выключена в настройках". Each is invoked as a composable lambda is,
 * with the composer and the changed bits, and skips when nothing changed.
 */
package app.downloads

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import theme.AppColors

class DownloadStatus private constructor(private val kind: Int) : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = if (kind == 0) {
        { Text("Загрузок нет", modifier = Modifier.padding(vertical = 24.dp), fontSize = 18.sp) }
    } else {
        { Text("Докачка после выхода", color = AppColors.TextSecondary) }
    }

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composableLambdaInstance(kind, false, content).invoke(composer, 0)
        }
    }

    companion object {
        @JvmField val PRIMARY = DownloadStatus(0)
        @JvmField val SECONDARY = DownloadStatus(1)
    }
}

object StatusReason : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        Text("Фоновая загрузка выключена в настройках", color = Color.Gray, fontSize = 14.sp)
    }

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composableLambdaInstance(0, false, content).invoke(composer, 0)
        }
    }
}
