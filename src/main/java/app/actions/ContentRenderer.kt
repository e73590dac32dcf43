/*
 * Packs three values and a kind into one three-argument composable function whose invoke receives
 * a scope, a composer and an integer of change flags. Kind 0 emits a row holding a column with a
 * title and an optional subtitle, followed by an optional badge box. Kind 1 shows a single
 * fixed-label chip whose click handler is remembered across calls, and any other kind delegates to
 * the search screen. Every kind first checks the change flags and may skip its body entirely.
 */
package app.actions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.content.SearchScreen
import app.player.FilterOption
import app.player.KeyedRetryLoader
import theme.AppColors

/**
 * Slot use by kind: 0 reads badge, title and subtitle; 1 reads first only as a null test, plus
 * onSelected and selectedState; others read the search inputs, the change callback and the
 * KeyedRetryLoader.
 */
class ContentRenderer(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.kind) {
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // skipToGroupEnd() replaces the body only when changed masked with 0x11 equals 16 and
                // composer.skipping is true. For example, changed 18 masks to 16 and may skip, while 17
                // masks to 17 and always runs the body.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // title must be a non-null String; badge and subtitle may be null, which
                    // leaves their parts out.
                    val badge = this.first as String?
                    val title = this.second as String
                    val subtitle = this.third as String?
                    composer.compose {
                        Row(
                            Modifier.fillMaxWidth(1.0f).padding(horizontal = 24.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The column holds the title and the subtitle; the badge that follows
                            // is added inside the row rather than the column.
                            Column(Modifier.weight(1.0f)) {
                                Text(title, color = AppColors.headerText, fontSize = 18.sp)
                                if (subtitle != null) {
                                    Text(subtitle, color = AppColors.TextSecondary, fontSize = 14.sp)
                                }
                            }
                            if (badge != null) {
                                val badgePadding = 16.dp
                                Box(
                                    Modifier.padding(start = badgePadding)
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(AppColors.Accent, RectangleShape)
                                        .padding(horizontal = badgePadding, vertical = 6.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(badge, color = AppColors.headerText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            1 -> {
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                val selectedState = this.third as State<*>
                val onSelected = this.second as Function2<Any?, Any?, Any?>
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The chip is marked selected exactly when first holds null.
                    val selected = (this.first as String?) == null
                    composer.startReplaceableGroup(1179088273)
                    val invalid = composer.changed(onSelected) or composer.changed(selectedState)
                    var remembered = composer.rememberedValue()
                    // The click handler is rebuilt and stored with updateRememberedValue only
                    // when a changed check on onSelected or selectedState is true, or when the
                    // slot holds Composer.Empty. Otherwise the remembered value is reused.
                    if (invalid || remembered == Composer.Empty) {
                        // "All" hands no option, with the options state read at the press.
                        remembered = { onSelected(null, selectedState.value); Unit }
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as () -> Unit
                    composer.endReplaceableGroup()
                    composer.compose { FilterOption("Все", selected, onClick) }
                }
                return Unit
            }
            else -> {
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Passes null for the modifier and 0 for the flags, unlike ActionInvoker's
                    // kind 5, which supplies both.
                    val results = this.first as List<*>
                    val onSelect = this.second as Function2<Any?, Any?, Unit>
                    val loader = this.third as KeyedRetryLoader
                    composer.compose {
                        SearchScreen(
                            results,
                            onSelect,
                            loader,
                            null,
                        )
                    }
                }
                return Unit
            }
        }
    }
}

/**
 * Runs a composable block in the composer the renderer was handed: the block, compiled, is a
 * function of the composer and its change flags.
 */
@Suppress("UNCHECKED_CAST")
private fun Composer.compose(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(this, 0)
}
