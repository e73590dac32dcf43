/*
 * Draws one grid cell per call: it reads the ContentItem at index, builds a focus-aware modifier,
 * remembers a click handler and renders a ContentCard 100 wide. Bits recorded for scope and index
 * in dirty decide whether the whole body can be skipped. The two kind branches differ only in
 * group keys and in the ItemClickHandler variant, so a change to one branch usually belongs in
 * both.
 */
package app.filegrid

import actions.ItemClickHandler
import app.anime.ContentItem
import app.lambdas.s_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.a_2
import cards.ContentCards
import app.background.task.l_2
import app.background.task.p_2
import kotlin.jvm.internal.Lambda
import navigation.GridModifiers
import app.player.KeyedRetryLoader
import u.j_2
import u.t_2

public class GridItemRow(
    public val items: List<ContentItem>, public val state: t_2,
    public val selection: s_2, public val files: KeyedRetryLoader,
    public val itemKeys: List<Any?>, public val onItemClick: Function2<Any?, Any, Unit>,
    public val kind: Int
) : Lambda<Unit>(4), Function4<j_2, Int, p_2, Int, Unit> {
    override fun invoke(scope: j_2, index: Int, owner: p_2, value: Int) {
        when (kind) {
            0 -> {
                // When the caller left bits 2 and 4 unset, scope is checked through f, and dirty
                // records 4 if f is true and 2 otherwise.
                var dirty: Int = if ((value and 6) == 0) {
                    (if (owner.f(scope)) 4 else 2) or value
                } else {
                    value
                }
                // Bits 16 and 32 are set the same way for index through d, unless the caller
                // already supplied them.
                if ((value and 0x30) == 0) {
                    dirty = dirty or (if (owner.d(index)) 32 else 16)
                }
                // Skip when nothing changed and the composer may skip
                if ((dirty and 0x93) == 146 && owner.B()) {
                    owner.O()
                } else {
                    val item: ContentItem = items[index]
                    owner.U(-88449075)
                    // FirstIndex is read from state on every pass, so the cell that receives
                    // selection follows state's current value.
                    val firstIndex = state.b.b.d()
                    val base: Modifier = Modifier
                    // Only the item at the first index gets the focus requester
                    val modifier: Modifier = if (index == firstIndex) a_2.b(base, selection) else base
                    val key: String = item.key
                    val lastIndex = itemKeys.lastIndex
                    val controller = files
                    // The last index lets focusGridItem treat the final cell differently from the
                    // others.
                    val itemModifier: Modifier = GridModifiers.focusGridItem(modifier, controller, key, index, lastIndex)
                    val width = 100f
                    owner.U(-2081050473)
                    val changed = owner.f(controller) or owner.f(item)
                    // Index counts as changed if bit 32 is set, or if the index bits are neither
                    // 16 nor 32 and d is true. With dirty 0x92, 0x10 xor 0x30 = 32 is not above
                    // 32, so d is not asked again.
                    val indexChanged = (((dirty and 0x70) xor 0x30) > 32 && owner.d(index) || (dirty and 0x30) == 32) or changed
                    val onClick = this.onItemClick
                    val anyChanged = indexChanged or owner.f(onClick)
                    var remembered: Any? = owner.K()
                    // A new handler is built and stored through e0 only when controller, item,
                    // index or onClick changed, or when K still returns l_2.a; otherwise the
                    // stored handler is reused, so its identity stays stable.
                    if (anyChanged || remembered === l_2.a) {
                        val handler = ItemClickHandler(controller, item, index, onClick, 2)
                        owner.e0(handler)
                        remembered = handler
                    }
                    val onClickAction = remembered as Function0<*>
                    owner.p(false)
                    ContentCards.ContentCard(item, onClickAction, itemModifier, width, owner, 3072, 16)
                    // This p(false) pairs with the outer U call, and the one before ContentCard
                    // pairs with the inner U call.
                    owner.p(false)
                }
            }
            else -> {
                // Same steps as kind 0, apart from the U group keys and the handler variant.
                var dirty: Int = if ((value and 6) == 0) {
                    (if (owner.f(scope)) 4 else 2) or value
                } else {
                    value
                }
                if ((value and 0x30) == 0) {
                    dirty = dirty or (if (owner.d(index)) 32 else 16)
                }
                // Skip when nothing changed and the composer may skip
                if ((dirty and 0x93) == 146 && owner.B()) {
                    owner.O()
                } else {
                    val item: ContentItem = items[index]
                    owner.U(5931124)
                    val firstIndex = state.b.b.d()
                    val base: Modifier = Modifier
                    // Only the item at the first index gets the focus requester
                    val modifier: Modifier = if (index == firstIndex) a_2.b(base, selection) else base
                    val key: String = item.key
                    val lastIndex = itemKeys.lastIndex
                    val controller = files
                    val itemModifier: Modifier = GridModifiers.focusGridItem(modifier, controller, key, index, lastIndex)
                    val width = 100f
                    owner.U(554392500)
                    val changed = owner.f(controller) or owner.f(item)
                    val indexChanged = (((dirty and 0x70) xor 0x30) > 32 && owner.d(index) || (dirty and 0x30) == 32) or changed
                    val onClick = this.onItemClick
                    val anyChanged = indexChanged or owner.f(onClick)
                    var remembered: Any? = owner.K()
                    if (anyChanged || remembered === l_2.a) {
                        // Variant 3 is the only difference from the handler built in the kind 0
                        // branch.
                        val handler = ItemClickHandler(controller, item, index, onClick, 3)
                        owner.e0(handler)
                        remembered = handler
                    }
                    val onClickAction = remembered as Function0<*>
                    owner.p(false)
                    ContentCards.ContentCard(item, onClickAction, itemModifier, width, owner, 3072, 16)
                    owner.p(false)
                }
            }
        }
    }
}
