/*
 * Supplies the shimmer colors and a modifier that moves a 0 to 1 progress value in a loop and
 * passes it to a draw lambda through drawWithCache.
 */
package app.ui3

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import theme.AppColors
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.compositeOver
import app.navigation.DrawLambda

val highlightColor: Color = AppColors.highlight

/**
 * Colors.base blended with highlightColor at 0.3 alpha.
 */
val overlayColor: Color = highlightColor.copy(alpha = 0.3f).compositeOver(AppColors.placeholder)

@Composable
fun Modifier.shimmer(): Modifier {
    // Runs 0 to 1 over 1200 ms, then jumps back to 0 at the start of each cycle.
    val value = rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200),
            repeatMode = RepeatMode.Restart,
        ),
    )
    // Keyed on the State object, whose identity stays stable, so the lambda is not rebuilt on each
    // animation frame.
    val drawLambda = remember(value) { DrawLambda(value, 2) }
    @Suppress("UNCHECKED_CAST")
    return this.drawWithCache(drawLambda as CacheDrawScope.() -> DrawResult)
}
