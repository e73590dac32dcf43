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
import app.ui.PlaceholderBox

class FeaturedBannerItem(val height: Float) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, intValue: Int) {
        // This skips the body when the composer reports nothing changed.
        if ((intValue and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            s.o_2.a(
                PlaceholderBox(
                    composer,
                    Modifier.fillMaxWidth(1.0f).height((height * 0.7f).dp).background(AppColors.placeholder, c1.q.a)
                ),
                composer,
                0
            )
        }
    }
}
