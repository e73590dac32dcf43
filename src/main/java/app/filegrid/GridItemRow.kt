/*
 * Draws one grid cell per call: it reads the ContentItem at index, builds a focus-aware modifier,
 * remembers a click handler and renders a ContentCard 100 wide. Bits recorded for scope and index
 * in dirty decide whether the whole body can be skipped. The two kind branches differ only in
 * group keys and in the ItemClickHandler variant, so a change to one branch usually belongs in
 * both.
 */
package app.filegrid

import app.anime.ContentItem
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import app.cards.ContentCard
import app.focus.gridItemFocus
import kotlin.jvm.internal.Lambda
import app.player.KeyedRetryLoader

public class GridItemRow(
    public val items: List<ContentItem>, public val state: LazyGridState,
    public val selection: FocusRequester, public val files: KeyedRetryLoader,
    public val itemKeys: List<Any?>, public val onItemClick: Function2<Any?, Any, Unit>,
    public val kind: Int
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyGridItemScope, index: Int, owner: Composer, value: Int) {
        when (kind) {
            0 -> {
                // When the caller left bits 2 and 4 unset, scope is checked through f, and dirty
                // records 4 if f is true and 2 otherwise.
                var dirty: Int = if ((value and 6) == 0) {
                    (if (owner.changed(scope)) 4 else 2) or value
                } else {
                    value
                }
                // Bits 16 and 32 are set the same way for index through d, unless the caller
                // already supplied them.
                if ((value and 0x30) == 0) {
                    dirty = dirty or (if (owner.changed(index)) 32 else 16)
                }
                // Skip when nothing changed and the composer may skip
                if ((dirty and 0x93) == 146 && owner.skipping) {
                    owner.skipToGroupEnd()
                } else {
                    val item: ContentItem = items[index]
                    owner.startReplaceGroup(-88449075)
                    // FirstIndex is read from state on every pass, so the cell that receives
                    // selection follows state's current value.
                    val firstIndex = state.firstVisibleItemIndex
                    val base: Modifier = Modifier
                    // Only the item at the first index gets the focus requester
                    val modifier: Modifier = if (index == firstIndex) base.focusRequester(selection) else base
                    val key: String = item.id
                    val lastIndex = itemKeys.lastIndex
                    val controller = files
                    // The last index lets focusGridItem treat the final cell differently from the
                    // others.
                    val itemModifier: Modifier = modifier.gridItemFocus(controller, key, index, lastIndex)
                    val width = 100f
                    owner.startReplaceGroup(-2081050473)
                    val changed = owner.changed(controller) or owner.changed(item)
                    // Index counts as changed if bit 32 is set, or if the index bits are neither
                    // 16 nor 32 and d is true. With dirty 0x92, 0x10 xor 0x30 = 32 is not above
                    // 32, so d is not asked again.
                    val indexChanged = (((dirty and 0x70) xor 0x30) > 32 && owner.changed(index) || (dirty and 0x30) == 32) or changed
                    val onClick = this.onItemClick
                    val anyChanged = indexChanged or owner.changed(onClick)
                    var remembered: Any? = owner.rememberedValue()
                    // A new handler is built and stored through e0 only when controller, item,
                    // index or onClick changed, or when K still returns Composer.Empty; otherwise the
                    // stored handler is reused, so its identity stays stable.
                    if (anyChanged || remembered === Composer.Empty) {
                        val handler = ItemClickHandler(controller, item, index, onClick, 2)
                        owner.updateRememberedValue(handler)
                        remembered = handler
                    }
                    val onClickAction = remembered as () -> Unit
                    owner.endReplaceGroup()
                    owner.draw { ContentCard(item, width.dp, itemModifier, onClickAction) }
                    // This p(false) pairs with the outer U call, and the one before ContentCard
                    // pairs with the inner U call.
                    owner.endReplaceGroup()
                }
            }
            else -> {
                // Same steps as kind 0, apart from the U group keys and the handler variant.
                var dirty: Int = if ((value and 6) == 0) {
                    (if (owner.changed(scope)) 4 else 2) or value
                } else {
                    value
                }
                if ((value and 0x30) == 0) {
                    dirty = dirty or (if (owner.changed(index)) 32 else 16)
                }
                // Skip when nothing changed and the composer may skip
                if ((dirty and 0x93) == 146 && owner.skipping) {
                    owner.skipToGroupEnd()
                } else {
                    val item: ContentItem = items[index]
                    owner.startReplaceGroup(5931124)
                    val firstIndex = state.firstVisibleItemIndex
                    val base: Modifier = Modifier
                    // Only the item at the first index gets the focus requester
                    val modifier: Modifier = if (index == firstIndex) base.focusRequester(selection) else base
                    val key: String = item.id
                    val lastIndex = itemKeys.lastIndex
                    val controller = files
                    val itemModifier: Modifier = modifier.gridItemFocus(controller, key, index, lastIndex)
                    val width = 100f
                    owner.startReplaceGroup(554392500)
                    val changed = owner.changed(controller) or owner.changed(item)
                    val indexChanged = (((dirty and 0x70) xor 0x30) > 32 && owner.changed(index) || (dirty and 0x30) == 32) or changed
                    val onClick = this.onItemClick
                    val anyChanged = indexChanged or owner.changed(onClick)
                    var remembered: Any? = owner.rememberedValue()
                    if (anyChanged || remembered === Composer.Empty) {
                        // Variant 3 is the only difference from the handler built in the kind 0
                        // branch.
                        val handler = ItemClickHandler(controller, item, index, onClick, 3)
                        owner.updateRememberedValue(handler)
                        remembered = handler
                    }
                    val onClickAction = remembered as () -> Unit
                    owner.endReplaceGroup()
                    owner.draw { ContentCard(item, width.dp, itemModifier, onClickAction) }
                    owner.endReplaceGroup()
                }
            }
        }
    }
}
