/*
 * Draws the placeholder for the featured banner while it has no content: a full-width box with the
 * placeholder background, sized from the given height.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors
import app.ui3.shimmer
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.RectangleShape

class FeaturedBannerItem(val height: Float) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, intValue: Int) {
        // This skips the body when the composer reports nothing changed.
        if ((intValue and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composableLambdaInstance(0, false, @Composable {
                Box(
                    Modifier.fillMaxWidth(1.0f).height((height * 0.7f).dp).background(AppColors.placeholder, RectangleShape)
                        .shimmer()
                )
            }).invoke(composer, 0)
        }
    }
}
