/*
 * Packs many small callbacks into one two-argument function object, and the stored case index
 * picks which body runs on each call. Most cases treat the first argument as a Composer and pass
 * the two captured values to a composable. Case 2 applies a catalog filter choice to the view
 * model's state. Cases 9 and 10 run once per callback entry and return the entry to keep, or null.
 * The captured values are untyped, so each case casts them back, and a case index that does not
 * match how the object was built fails with a ClassCastException at call time.
 */
package app.actions

import account.SectionCatalogViewModel
import android.view.View
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.activation.QrActivationContent
import app.anime.AnimeSummary
import app.anime.CatalogSection
import app.anime.FilterKind
import app.cache.settings.ClearVideoCacheDialog
import app.cache2.IconPanel
import app.cache2.ViewHostState
import app.callbacks.CallbackEntry
import app.callbacks.CallbackOwner
import app.callbacks.CallbackSource
import app.graphics.IconAsset
import app.layout.ContentFrame
import app.screens.ActionButton
import app.screens.AnimeSummaryCard
import app.screens.PanelState
import app.text.CaptionText
import app.widgets.ClickableContent
import app.widgets.HostedView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

/** Multi-case `(Any?, Any?) -> Any?` lambda dispatching to one of several actions. */
class MultiActionLambda : (Any?, Any?) -> Any? {
    /**
     * Set once at construction; any index outside 0 to 10 falls through to the summary card case.
     */
    private val caseIndex: Int
    private val owner: Any?
    private val argument: Any?

    constructor(dummy: Int, caseIndex: Int, owner: Any?, argument: Any?) {
        // The three constructors fill the same fields and differ only in parameter order; the
        // leading Int here is not stored.
        this.caseIndex = caseIndex
        this.owner = owner
        this.argument = argument
    }

    constructor(owner: Any?, caseIndex: Int, argument: Any?) {
        this.caseIndex = caseIndex
        this.owner = owner
        this.argument = argument
    }

    /**
     * The argument is typed as a no-argument function here, but it is stored in the same untyped
     * field as in the other constructors.
     */
    constructor(argument: () -> Unit, owner: Any?, dummy: Int, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.owner = owner
        this.argument = argument
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Composable cases ignore p2 and pass on the Composer received in p1.
        when (caseIndex) {
            0 -> {
                val content = owner as (Composer, Int) -> Unit
                val onClick = argument as () -> Unit
                ClickableContent(content, onClick, p1 as Composer, updateChangedFlags(1))
            }

            1 -> {
                val onClick = argument as () -> Unit
                val modifier = owner as Modifier
                ActionButton(onClick, modifier, p1 as Composer, updateChangedFlags(1))
            }

            // A filter choice is applied only when it differs from the current selection. It then
            // also empties the filter list and clears the next page key so paging starts over, and
            // reloads with the content cleared. Picking the value that is already selected does
            // nothing, so no reload happens.
            2 -> {
                val vm = owner as SectionCatalogViewModel
                val state = vm.uiState
                val section = argument as CatalogSection
                val facet = p1 as FilterKind
                val value = p2 as String?
                val blank: List<Nothing> = emptyList()
                when (facet) {
                    FilterKind.GENRE -> if (value != state.value.selectedGenre) {
                        state.update { it.copy(selectedGenre = value, filters = blank, nextPageKey = null) }
                        vm.reload(clearContent = true)
                    }

                    FilterKind.YEAR -> if (value != state.value.selectedYear) {
                        state.update { it.copy(selectedYear = value, filters = blank, nextPageKey = null) }
                        vm.reload(clearContent = true)
                    }

                    FilterKind.QUALITY -> if (value != state.value.selectedQuality) {
                        state.update { it.copy(selectedQuality = value, filters = blank, nextPageKey = null) }
                        vm.reload(clearContent = true)
                    }

                    // Status also needs the view model's facet policy to allow it for the current
                    // error; if the policy refuses, the choice is ignored even when the value
                    // changed.
                    FilterKind.STATUS -> if (value != state.value.selectedStatus && vm.facetPolicy.isEnabled(
                            FilterKind.STATUS,
                            state.value.error
                        )
                    ) {
                        state.update { it.copy(selectedStatus = value, filters = blank, nextPageKey = null) }
                        vm.reload(clearContent = true)
                    }

                    FilterKind.TYPE -> if (value != state.value.selectedType) {
                        state.update { it.copy(selectedType = value, filters = blank, nextPageKey = null) }
                        vm.reload(clearContent = true)
                    }

                    FilterKind.SORT -> {
                        // A null sort means the section's default, so choosing null while the
                        // default is already selected is a no-op.
                        val sort = value ?: section.defaultSort
                        if (sort != state.value.selectedSort) {
                            state.update { it.copy(selectedSort = sort, filters = blank, nextPageKey = null) }
                            vm.reload(clearContent = true)
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            3 -> {
                val icon = owner as IconAsset
                val state = argument as PanelState
                IconPanel(icon, state, p1 as Composer, updateChangedFlags(1))
            }

            4 -> {
                val state = owner as ViewHostState
                val view = argument as View
                HostedView(state, view, p1 as Composer, updateChangedFlags(1))
            }

            5 -> {
                val text = owner as String
                val modifier = argument as Modifier
                CaptionText(text, modifier, p1 as Composer, updateChangedFlags(1))
            }

            6 -> {
                val text = owner as String
                val icon = argument as IconAsset
                QrActivationContent(text, icon, p1 as Composer, updateChangedFlags(7))
            }

            7 -> {
                val content = owner as (Composer, Int) -> Unit
                val modifier = argument as Modifier
                ContentFrame(content, modifier, p1 as Composer, updateChangedFlags(1))
            }

            8 -> {
                val dismiss = owner as () -> Unit
                val confirm = argument as () -> Unit
                // The dialog takes confirm before dismiss, the reverse of the order in which they
                // are captured.
                ClearVideoCacheDialog(confirm, dismiss, p1 as Composer, updateChangedFlags(49))
            }

            9 -> {
                val target = owner as CallbackOwner
                val callback = argument as () -> Unit
                val entry = p2 as CallbackEntry
                // The callback runs once for each entry whose source owner equals the target. The
                // entry is returned either way, so none is removed.
                if (entry.source.owner == target) {
                    callback()
                }
                return entry
            }

            10 -> {
                // A null source matches every entry.
                val source = owner as CallbackSource?
                val removed = argument as Ref.ObjectRef<Any?>
                val entry = p2 as CallbackEntry
                // A matching (or any, when no source is given) entry hands its value out and is dropped
                if (source == null || entry.source === source) {
                    removed.element = entry.value
                    return null
                }
                // Entries from other sources are kept. The source is compared by identity here,
                // unlike the equality check in case 9.
                return entry
            }

            else -> {
                val summary = owner as AnimeSummary
                val modifier = argument as Modifier
                AnimeSummaryCard(summary, modifier, p1 as Composer, updateChangedFlags(1))
            }
        }
        // Composable cases and the filter case all reach this line and return Unit.
        return Unit
    }
}
