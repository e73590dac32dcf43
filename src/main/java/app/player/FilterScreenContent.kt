/*
 * Packs the arguments for four screen layouts into one object with six untyped slots, and draws
 * the matching layout when Content is composed. Each secondary constructor fixes the mode and
 * writes its arguments into the slots in a set order. Content switches on mode and casts each slot
 * back to the type that constructor put there. The items of each lazy list are not built here:
 * ListItemsContent, OptionItemsContent and RowItemsContent objects are passed as the list content.
 * The filter panel reads the shared filters state to pick its options and its selected key.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import app.anime.CatalogFilters
import app.anime.FilterKind
import app.actions.LazyListContent as ListItemsContent
import app.player.OptionItemsContent
import app.player.KeyedRetryLoader as FocusMemory
import app.screens.ConfirmButtonLabel
import app.cache.settings.dialogButtonColors
import theme.AppColors

/**
 * Содержимое экранов: 0 — панель фильтров, 1 и 2 — горизонтальные ряды,
 * остальное — диалог с заголовком, строками и двумя кнопками.
 */
class FilterScreenContent private constructor(
    val mode: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?
) {
    /**
     * Dialog form, mode 3. The slots hold title, lines, onConfirm, onDismiss, focusRequester and
     * dismissLabel in that order, which differs from the parameter order. Content reads them back
     * by slot, so reordering here without changing the casts fails with a ClassCastException when
     * the dialog is composed.
     */
    constructor(
        title: String,
        lines: List<*>,
        focusRequester: FocusRequester,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        dismissLabel: String
    ) : this(3, title, lines, onConfirm, onDismiss, focusRequester, dismissLabel)

    /**
     * Filter panel form, mode 0. focusRequester goes to the fifth slot and onSelect to the sixth,
     * the reverse of their parameter order.
     */
    constructor(
        items: ArrayList<*>,
        group: FilterGroup,
        kind: FilterKind,
        filters: MutableState<CatalogFilters>,
        onSelect: Function2<*, *, *>,
        focusRequester: FocusRequester
    ) : this(0, items, group, kind, filters, focusRequester, onSelect)

    /**
     * Mode 2 row form. The slots are items, focus, onClick, extras, focusRequester and onSelect,
     * so the FocusMemory sits in the second slot here but in the fifth slot in mode 1.
     */
    constructor(
        items: List<*>,
        focusRequester: FocusRequester,
        focus: FocusMemory,
        onSelect: Function2<*, *, *>,
        onClick: Function1<*, *>,
        extras: Map<*, *>
    ) : this(2, items, focus, onClick, extras, focusRequester, onSelect)

    /**
     * Mode 1 row form, the only one with a LazyListState. It is kept in the first slot and handed
     * to the LazyRow, so the caller holds the row's scroll position.
     */
    constructor(
        listState: LazyListState,
        items: List<*>,
        selectedKey: String,
        current: String,
        focus: FocusMemory,
        onSelect: Function2<*, *, *>
    ) : this(1, listState, items, selectedKey, current, focus, onSelect)

    /**
     * The casts are unchecked because the slots are Any?. The generic parts of
     * MutableState<CatalogFilters> and List<String> are erased and not verified here, so a wrong
     * element type fails only where an element is later used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content() {
        // Any mode other than 0, 1 or 2 falls to the dialog; the dialog constructor passes 3.
        when (mode) {
            0 -> {
                val items = first as ArrayList<*>
                val group = second as FilterGroup
                val kind = third as FilterKind
                val filters = fourth as MutableState<CatalogFilters>
                val onSelect = sixth as Function2<*, *, *>
                val focusRequester = fifth as FocusRequester
                // An 80% black scrim fills the whole available area, and the card is centred on
                // it.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.8f), RectangleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The card is capped at 560dp wide. At full width, 560 minus 48dp of padding
                    // leaves 512dp; the 160dp group list, the 1dp divider and the 16dp gap take
                    // 177dp of that, so weight(1f) gives the options list 335dp.
                    Column(
                        Modifier
                            .widthIn(max = 560.dp)
                            .background(AppColors.Surface, RoundedCornerShape(16.dp))
                            .padding(24.dp)
                    ) {
                        Text("Фильтры", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(16.dp))
                        // The fixed 400dp height makes both lists scroll inside the card instead
                        // of growing it.
                        Row(Modifier.height(400.dp)) {
                            // The group content is rebuilt only when items, group, kind or the
                            // filters state object changes. The key is the MutableState itself,
                            // not its value, so a new filter value alone does not rebuild it.
                            val groupsContent = remember(items, group, kind, filters) {
                                ListItemsContent(items, filters, focusRequester, group, kind, 2)
                            }
                            LazyColumn(
                                modifier = Modifier.width(160.dp),
                                contentPadding = PaddingValues(end = 12.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                content = groupsContent as LazyListScope.() -> Unit
                            )
                            // Вертикальный разделитель между группами и вариантами
                            Spacer(
                                Modifier
                                    .width(1.dp)
                                    .fillMaxHeight()
                                    .padding(vertical = 8.dp)
                                    .background(Color.White.copy(alpha = 0.1f), RectangleShape)
                            )
                            Spacer(Modifier.width(16.dp))
                            // Reading filters.value here subscribes this composition to the
                            // filters state. A filter change therefore recomputes options and
                            // selectedKey on the next recomposition.
                            val options = filterOptions(kind, filters.value)
                            val selectedKey = selectedFilterKey(group, filters.value)
                            // Keyed on selectedKey and options, so a new selection or a new option
                            // list rebuilds the option content.
                            val optionsContent = remember(filters, selectedKey, onSelect, options) {
                                OptionItemsContent(options, filters, selectedKey, onSelect, 1)
                            }
                            LazyColumn(
                                modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                content = optionsContent as LazyListScope.() -> Unit
                            )
                        }
                    }
                }
            }

            1 -> {
                val listState = first as LazyListState
                val items = second as List<*>
                val selectedKey = third as String
                val current = fourth as String
                val focus = fifth as FocusMemory
                val onSelect = sixth as Function2<*, *, *>
                // The row content is rebuilt when any of these five inputs changes. The 40dp
                // contentPadding leaves space before the first item and after the last, and items
                // still scroll through it.
                val rowContent = remember(items, selectedKey, current, focus, onSelect) {
                    ListItemsContent(items, selectedKey, current, focus, onSelect as (Any?, Any?) -> Any?, 3)
                }
                LazyRow(
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 40.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    content = rowContent as LazyListScope.() -> Unit
                )
            }

            2 -> {
                val items = first as List<*>
                val extras = fourth as Map<*, *>
                val focusRequester = fifth as FocusRequester
                val focus = second as FocusMemory
                val onSelect = sixth as Function2<*, *, *>
                val onClick = third as Function1<*, *>
                val rowContent = remember(items, extras, focusRequester, focus, onSelect, onClick) {
                    RowItemsContent(items, extras, focusRequester, focus, onSelect, onClick, 1)
                }
                LazyRow(
                    contentPadding = PaddingValues(start = 40.dp, top = 8.dp, end = 40.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    content = rowContent
                )
            }

            else -> {
                // The dialog reads the slots set by the title constructor. The casts to () -> Unit
                // only check that onConfirm and onDismiss are Function0 values.
                val title = first as String
                val lines = second as List<String>
                val focusRequester = fifth as FocusRequester
                val onConfirm = third as () -> Unit
                val onDismiss = fourth as () -> Unit
                val dismissLabel = sixth as String
                // The card is 520dp wide. The clip comes before the rectangular background, so the
                // background takes its 16dp rounding from the clip.
                Column(
                    Modifier
                        .width(520.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(AppColors.Surface, RectangleShape)
                        .padding(28.dp)
                ) {
                    Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    // Each line gets a 12dp gap before it, so an empty lines list places the
                    // buttons 24dp below the title.
                    for (line in lines) {
                        Spacer(Modifier.height(12.dp))
                        Text(line, color = AppColors.TextSecondary, fontSize = 15.sp)
                    }
                    Spacer(Modifier.height(24.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Only the confirm button carries focusRequester. The LaunchedEffect below
                        // runs once, after this composition is applied, so the requester is
                        // already attached when it asks for focus.
                        Button(
                            onClick = onConfirm,
                            modifier = Modifier.focusRequester(focusRequester),
                            shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                            colors = dialogButtonColors(),
                            content = ConfirmButtonLabel
                        )
                        Spacer(Modifier.width(16.dp))
                        // The dismiss button uses the accent colour at 15% opacity, rising to 30%
                        // when focused or pressed. Its text comes from dismissLabel, while the
                        // confirm button uses the shared ConfirmButtonLabel.
                        Button(
                            onClick = onDismiss,
                            shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                            colors = ButtonDefaults.colors(
                                containerColor = AppColors.Accent.copy(alpha = 0.15f),
                                focusedContainerColor = AppColors.Accent.copy(alpha = 0.3f),
                                pressedContainerColor = AppColors.Accent.copy(alpha = 0.3f)
                            )
                        ) {
                            Text(dismissLabel)
                        }
                    }
                    // Фокус сразу на кнопке подтверждения
                    LaunchedEffect(Unit) { focusRequester.requestFocus() }
                }
            }
        }
    }
}
