/*
 * The pieces SearchScreenContent's compiled bodies call (and the update dialogs' in app.ui.compose).
 * draw runs a composable call in the composer such a body is handed (as a compiled lambda would),
 * string reads a string resource in it, composableAs passes such a body to
 * a Compose API, and setNode is the layout node's
 * Updater.set step. StateCallback is the search field's search action, FocusEffect the dialogs'
 * start-up effect that puts focus on the current option, OptionContent the label of one option
 * row, optionSurfaceColors the rows' colours (the settings page's), storageOptions the storage
 * dialog's choices in the order it lists them. For the result grid (GridContentBuilder,
 * GridItemRow): ListKeyLambda and ListTypeLambda are the key and content type of the cell at an
 * index, ItemClickHandler a card's press.
 */
package app.filegrid

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.PlaybackPriority
import app.cache.settings.settingsSurfaceColors
import app.cache.settings.waitLimitLabel
import app.cache2.CacheBudgetOptions
import app.focus.tryRequestFocus
import app.player.KeyedRetryLoader
import app.settings.SlowLoadPatience
import app.torrent2.PlaybackSession
import kotlin.coroutines.Continuation

/** Runs [block] in [this] composer, inside a restart group of its own. */
internal fun Composer.draw(block: @Composable () -> Unit) {
    composableLambdaInstance(0, false, block).invoke(this, 0)
}

/** The string resource [id], formatted with [args], as stringResource gives it in [this] composer. */
internal fun Composer.string(id: Int, vararg args: Any): String {
    var text = ""
    draw { text = stringResource(id, *args) }
    return text
}

/**
 * A compiled composable lambda (a ComposableLambdaImpl, or a class shaped as one) as the composable
 * function type a Compose API takes. An `as` cast would check the arity before the composer
 * parameters are added, and fail; the type is erased at run time.
 */
@Suppress("UNCHECKED_CAST")
fun <T> composableAs(lambda: Any): T = lambda as T

/** Hands [value] to the node through [setter] on insertion or when it differs from the last one. */
internal fun <T, V> setNode(composer: Composer, value: V, setter: T.(V) -> Unit) {
    if (composer.inserting || composer.rememberedValue() != value) {
        composer.updateRememberedValue(value)
        composer.apply(value, setter)
    }
}

/** The storage dialog's rows: memory first, then disk. */
val storageOptions: List<PlaybackSession> = listOf(PlaybackSession.Memory, PlaybackSession.Disk)

/** Option rows in the settings page's card colours. */
fun optionSurfaceColors(composer: Composer): ClickableSurfaceColors {
    var colors: ClickableSurfaceColors? = null
    composer.draw { colors = settingsSurfaceColors() }
    return colors!!
}

/**
 * A callback over one state holder. Kind 7 is the search field's search action: it raises the
 * flag the search screen follows to move focus from the field to the results.
 */
class StateCallback(private val state: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}

/**
 * The effect a dialog launches once it is shown: focus goes to the row that carries [focus] (the
 * current option). The dialogs' kinds (5 to 8) all do this, and so do the update dialogs' (9 to 14:
 * the button that carries [focus]); it finishes without suspending.
 */
class FocusEffect(
    private val focus: FocusRequester,
    private val continuation: Continuation<*>?,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        focus.tryRequestFocus()
        return Unit
    }
}

/**
 * The inside of one option row: its label, and a check mark when it is the current choice. Kind 4
 * is the cache budget (a Long of bytes, null for no limit; [current] the whole CacheBudgetOptions),
 * 5 the viewing priority, 6 the load wait, 7 the storage mode.
 */
class OptionContent(private val option: Any?, private val kind: Int, private val current: Any?) :
    (BoxScope, Composer, Int) -> Unit {

    override fun invoke(scope: BoxScope, composer: Composer, changed: Int) {
        composer.draw { Content() }
    }

    @Composable
    private fun Content() {
        val label = when (kind) {
            4 -> (option as Long?)?.let { "${it / 1_073_741_824L} ГБ" } ?: "Не ограничивать"
            5 -> if (option == PlaybackPriority.Speed) "Скорость" else "Качество"
            6 -> waitLimitLabel(option as SlowLoadPatience)
            else -> if (option == PlaybackSession.Memory) "В памяти" else "На накопителе"
        }
        val selected = if (kind == 4) option == (current as CacheBudgetOptions).currentBytes else option === current
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), fontSize = 16.sp)
            if (selected) Text("✓", fontSize = 16.sp)
        }
    }
}

/** The grid's key of the cell at an index: [selector] applied to that item. */
class ListKeyLambda(private val selector: (Any?) -> Any, private val kind: Int, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = selector(items[index])
}

/** The grid's content type of the cell at an index: the items' default, none (null). */
class ListTypeLambda(private val kind: Int, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}

/**
 * A result card's press: the card becomes the grid's focus target (so focus comes back to it from
 * the details) and [onClick] gets the item and its index. Kinds 2 and 3 are the two grid variants.
 */
class ItemClickHandler(
    private val focus: KeyedRetryLoader,
    private val item: ContentItem,
    private val index: Int,
    private val onClick: (Any?, Any) -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        focus.setTarget(index, item.id)
        onClick(item, index)
    }
}
