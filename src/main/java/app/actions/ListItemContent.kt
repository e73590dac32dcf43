/*
 * Renders one row of a lazy list for several screens, choosing the layout from the variant number
 * and reading items and the four loosely typed slots to match. Variant 0 draws section headers and
 * library rows, 1 episode rows, 2 catalog filter rows, 3 selectable poster cards wrapped in a box,
 * and any other value plain poster cards. Each call first works out whether the item can be
 * skipped. It then builds its click and focus callbacks through the composer's remembered slots,
 * so the same callback object survives recompositions until one of its inputs changes. Every
 * replace group or node that is started is ended on all paths, which keeps the composer's group
 * structure balanced.
 */
package app.actions

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.anime.CatalogFilters
import app.anime.ContentItem as CatalogItem
import app.anime.Episode
import app.anime.FilterKind
import app.player.EpisodeItem
import app.catalog.FilterAction
import app.catalog.FilterRow
import app.catalog.label
import app.catalog.selectedOptionId
import account.SectionCatalogUiState as FilterState
import app.player.filterOptions
import app.player.KeyedRetryLoader as FocusStore
import app.catalog.OpenItemAction
import app.catalog.SelectedClickAction
import app.focus.gridItemFocus
import app.ui2.posterCard
import theme.AppColors
import kotlin.jvm.internal.Lambda
import org.tordelor.torrent.libtorrent.EntryRow
import org.tordelor.tv.R

/**
 * Item content of several lazy lists; [variant] selects which list the item belongs to
 * and how [first], [second], [third] and [fourth] are interpreted.
 */
class ListItemContent(
    @JvmField val items: List<*>,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val variant: Int,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Forwards to the primary constructor with the last two slots swapped: prefix goes to first,
     * the requester to second, onOpen to third and focusStore to fourth, which is the layout the
     * default branch of invoke reads.
     */
    constructor(
        items: List<*>,
        prefix: String,
        focusRequester: Any?,
        focusStore: FocusStore,
        onOpen: Function2<*, *, *>,
        variant: Int,
    ) : this(items, prefix, focusRequester, onOpen, focusStore, variant)

    /**
     * Items are cast by position to the type each variant expects, so a list holding another type
     * fails with a ClassCastException, and index must lie inside items.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // dirty collects per-argument change bits: the low pair for scope, and 16 or 32 for index.
        var dirty = changed
        // When the caller's changed bits say nothing about scope, the composer is asked directly,
        // giving 4 for changed and 2 for unchanged.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // The same check for index gives 32 for changed and 16 for unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Nothing changed and the composer may skip this item.
        val skip = dirty and 0x93 == 146 && composer.skipping

        // Skipping needs dirty masked with 0x93 to equal exactly 146. With changed 0 and both
        // arguments unchanged, dirty is 18, the mask leaves 18, and the item recomposes. With
        // changed 128, dirty becomes 128 + 2 + 16 = 146, so it can skip.
        when (variant) {
            // About rows: first is the MutableState of the focused library id, second the
            // FocusRequester, third the open callback and fourth the Context.
            0 -> {
                val context = fourth as Context
                val onOpen = third as Function2<*, *, *>
                val focusedKey = first as MutableState<String?>
                if (skip) {
                    composer.skipToGroupEnd()
                } else {
                    val entry = items[index] as AboutEntry
                    composer.startReplaceGroup(-239935063)
                    val modifier: Modifier = Modifier
                    // Section headers are text only, with title and detail joined by a middle dot,
                    // 4 dp start padding and 10 dp top padding.
                    if (entry is AboutSection) {
                        composer.startReplaceGroup(-239910512)
                        val text = entry.title + " \u00b7 " + entry.detail
                        composableLambdaInstance(0, false, @Composable {
                            Text(text, modifier.padding(start = 4.dp, top = 10.dp), AppColors.headerText, 13.sp)
                        }).invoke(composer, 0)
                        composer.endReplaceGroup()
                    } else {
                        // An entry that is neither a section nor a library entry closes its empty
                        // group before throwing, so these two branches must cover every AboutEntry
                        // that reaches this list.
                        if (entry !is AboutLibraryEntry) {
                            composer.startReplaceGroup(-1254665830)
                            composer.endReplaceGroup()
                            throw NoWhenBranchMatchedException()
                        }
                        composer.startReplaceGroup(-239551346)
                        val library = entry.library
                        val title = library.title
                        val id = library.id
                        composer.startReplaceGroup(-1254648223)
                        // Only the entry with id "ffmpeg" gets a detail line, formatted from its
                        // version; every other library passes null.
                        val detail = if (id == "ffmpeg") {
                            context.getString(R.string.about_ffmpeg_entry_detail, library.version)
                        } else {
                            null
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(-1254636693)
                        // The focus callback is rebuilt only when the focused-key state or the
                        // library instance changes. On first composition the slot holds
                        // Composer.Empty, which also forces it to be created.
                        val focusInvalid = composer.changed(focusedKey) or composer.changedInstance(library)
                        var onFocusValue = composer.rememberedValue()
                        if (focusInvalid || onFocusValue === Composer.Empty) {
                            onFocusValue = FocusTracker(library, 1, focusedKey)
                            composer.updateRememberedValue(onFocusValue)
                        }
                        val onFocus = onFocusValue as (Any?) -> Unit
                        composer.endReplaceGroup()
                        // The row whose id equals the stored focused key also gets the requester
                        // from second, so at most one row carries it; if no id matches, none does.
                        val entryModifier = modifier.onFocusChanged(onFocus)
                            .then(
                                if (id == focusedKey.value) modifier.focusRequester(second as FocusRequester)
                                else modifier
                            )
                        composer.startReplaceGroup(-1254621517)
                        // The click action captures the open callback, the library and the
                        // context, and is rebuilt when any of them changes.
                        val clickInvalid = composer.changed(onOpen) or composer.changedInstance(library) or
                            composer.changedInstance(context)
                        var onClickValue = composer.rememberedValue()
                        if (clickInvalid || onClickValue === Composer.Empty) {
                            onClickValue = ItemClickAction(onOpen, library, context, 0)
                            composer.updateRememberedValue(onClickValue)
                        }
                        val onClick = onClickValue as () -> Unit
                        composer.endReplaceGroup()
                        composableLambdaInstance(0, false, @Composable { EntryRow(title, onClick, entryModifier, detail) })
                            .invoke(composer, 0)
                        composer.endReplaceGroup()
                    }
                    composer.endReplaceGroup()
                }
            }
            // Episode rows: first is the selected episode id, second the FocusStore, third a map
            // from episode id to progress, and fourth the selection callback.
            1 -> {
                val onSelect = fourth as (Any?) -> Unit
                val focusStore = second as FocusStore
                if (skip) {
                    composer.skipToGroupEnd()
                } else {
                    val episode = items[index] as Episode
                    composer.startReplaceGroup(-187198532)
                    val selected = episode.id == first as String?
                    var modifier: Modifier = Modifier
                    // The restorable-focus modifier is built for every row but kept only for the
                    // selected one, so the key "episode" belongs to that single row.
                    val focusModifier = modifier.gridItemFocus(focusStore, "episode", -1, -1)
                    if (selected) {
                        modifier = focusModifier
                    }
                    // An episode missing from the map gets null progress.
                    val progress = (third as Map<*, *>)[episode.id] as Float?
                    composer.startReplaceGroup(1518001870)
                    // The click action is rebuilt when the episode, the store or the selection
                    // callback changes.
                    val invalid = composer.changed(episode) or composer.changed(focusStore) or composer.changed(onSelect)
                    var onClickValue = composer.rememberedValue()
                    if (invalid || onClickValue === Composer.Empty) {
                        onClickValue = ItemClickAction(episode, focusStore, onSelect, 1)
                        composer.updateRememberedValue(onClickValue)
                    }
                    val onClick = onClickValue as () -> Unit
                    composer.endReplaceGroup()
                    composableLambdaInstance(0, false, @Composable { EpisodeItem(episode, selected, progress, onClick, modifier) })
                        .invoke(composer, 0)
                    composer.endReplaceGroup()
                }
            }
            // Filter rows: first holds the kind whose options are open, second the requester for
            // the first row, third the current FilterState and fourth the CatalogFilters that
            // supply the options.
            2 -> {
                val openKind = first as MutableState<FilterKind?>
                if (skip) {
                    composer.skipToGroupEnd()
                } else {
                    val kind = items[index] as FilterKind
                    composer.startReplaceGroup(-2105585536)
                    val selectedId = selectedOptionId(third as FilterState, kind)
                    // The label comes from the option whose id matches the selected id. It is null
                    // when nothing is selected or when that id is not among the options.
                    val selectedLabel = filterOptions(kind, fourth as CatalogFilters)
                        .firstOrNull { it.value == selectedId }
                        ?.label
                    // SORT never reports a selection, even when an option id is set, so the row
                    // does not show sorting as an active filter.
                    val hasSelection = when (kind) {
                        FilterKind.SORT -> false
                        else -> selectedId != null
                    }
                    val label = kind.label
                    // Comparing with the open kind makes at most one row show as open.
                    val isOpen = openKind.value == kind
                    composer.startReplaceGroup(1179031628)
                    val primaryInvalid = composer.changed(openKind) or composer.changed(kind)
                    var primaryValue = composer.rememberedValue()
                    if (primaryInvalid || primaryValue === Composer.Empty) {
                        // Two FilterActions over the same kind and open state, told apart by their
                        // last argument, feed the row's two actions, and each is remembered in its
                        // own group.
                        primaryValue = FilterAction(kind, openKind, 0)
                        composer.updateRememberedValue(primaryValue)
                    }
                    val primaryAction = primaryValue as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1179034028)
                    val secondaryInvalid = composer.changed(openKind) or composer.changed(kind)
                    var secondaryValue = composer.rememberedValue()
                    if (secondaryInvalid || secondaryValue === Composer.Empty) {
                        secondaryValue = FilterAction(kind, openKind, 1)
                        composer.updateRememberedValue(secondaryValue)
                    }
                    val secondaryAction = secondaryValue as () -> Unit
                    composer.endReplaceGroup()
                    val modifier: Modifier = Modifier
                    // Only the row at index 0 gets the requester, so focus can be sent to the top
                    // of the list.
                    val rowModifier = if (index == 0) modifier.focusRequester(second as FocusRequester) else modifier
                    composableLambdaInstance(0, false, @Composable {
                        FilterRow(label, selectedLabel, isOpen, hasSelection, primaryAction, secondaryAction, rowModifier)
                    }).invoke(composer, 0)
                    composer.endReplaceGroup()
                }
            }
            // Selectable posters: first is the selected id, second the prefix for focus keys,
            // third the open callback and fourth the FocusStore.
            3 -> {
                val focusStore = fourth as FocusStore
                if (skip) {
                    composer.skipToGroupEnd()
                } else {
                    val item = items[index] as CatalogItem
                    composer.startReplaceGroup(-741991059)
                    // The focus key on the next line joins prefix and item id with a slash, so
                    // prefix "row" and id "42" give "row/42"; a null prefix becomes the text
                    // "null".
                    val selected = item.id == first as String?
                    val focusKey = "${second as String?}/${item.id}"
                    val contentKey = item.id
                    composer.startReplaceGroup(1638636227)
                    // The action is rebuilt when the content key or the selection changes. A
                    // selected card gets the shared SelectedClickAction, and an unselected one
                    // gets an OpenItemAction holding its focus key and item.
                    val invalid = composer.changed(contentKey) or composer.changed(selected)
                    var onClickValue = composer.rememberedValue()
                    if (invalid || onClickValue === Composer.Empty) {
                        onClickValue = if (selected) {
                            SelectedClickAction.INSTANCE
                        } else {
                            OpenItemAction(focusStore, focusKey, third as Function2<*, *, *>, item, 0)
                        }
                        composer.updateRememberedValue(onClickValue)
                    }
                    val onClick = onClickValue as () -> Unit
                    composer.endReplaceGroup()
                    val modifier: Modifier = Modifier
                    // Selected cards get a border of width 2 in the selection colour, with 3 dp
                    // padding inside it.
                    val boxModifier: Modifier = if (selected) {
                        modifier.border(2.dp, AppColors.selectionBorder, RoundedCornerShape(12)).padding(3.dp)
                    } else {
                        modifier
                    }
                    // Box around the poster card: the border stays on the box, while the
                    // card's own modifier carries the restorable focus under the focus key.
                    composableLambdaInstance(0, false, @Composable {
                        Box(boxModifier) {
                            posterCard(item, onClick, modifier.gridItemFocus(focusStore, focusKey, -1, -1).width(100.dp))
                        }
                    }).invoke(composer, 0)
                    composer.endReplaceGroup()
                }
            }
            else -> {
                // Default branch: first is the focus-key prefix, second an optional requester,
                // third the open callback and fourth the FocusStore, the layout the secondary
                // constructor produces.
                val focusStore = fourth as FocusStore
                if (skip) {
                    composer.skipToGroupEnd()
                } else {
                    val item = items[index] as CatalogItem
                    composer.startReplaceGroup(1618643061)
                    val focusKey = "${first as String?}/${item.id}"
                    var modifier: Modifier = Modifier
                    // Only the first item can take the requester, and only when second is not
                    // null.
                    if (index == 0) {
                        val requester = second as FocusRequester?
                        if (requester != null) {
                            modifier = modifier.focusRequester(requester)
                        }
                    }
                    val contentKey = item.id
                    composer.startReplaceGroup(1991887414)
                    // Unlike variant 3, the focus key is among the inputs here and there is no
                    // selected state, so every card opens its item.
                    val invalid = composer.changed(contentKey) or composer.changed(focusKey)
                    var onClickValue = composer.rememberedValue()
                    if (invalid || onClickValue === Composer.Empty) {
                        val action = OpenItemAction(focusStore, focusKey, third as Function2<*, *, *>, item, 1)
                        composer.updateRememberedValue(action)
                        onClickValue = action
                    }
                    val onClick = onClickValue as () -> Unit
                    composer.endReplaceGroup()
                    composableLambdaInstance(0, false, @Composable {
                        posterCard(item, onClick, modifier.gridItemFocus(focusStore, focusKey, -1, -1))
                    }).invoke(composer, 0)
                    composer.endReplaceGroup()
                }
            }
        }
    }
}
