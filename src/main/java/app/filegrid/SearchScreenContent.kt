/*
 * Renders one of five Compose pieces, chosen by caseIndex: a search box wired to a
 * SearchViewModel, or one of four single-choice dialogs for cache budget, viewing priority, load
 * wait and storage. The three constructor fields are untyped, and each case casts them to the
 * types it needs, so pairing a caseIndex with the wrong arguments throws ClassCastException. Every
 * call gets the composer in p0 and an integer bitmask in p1, and draws nothing when the low two
 * bits are 2 and composer.skipping is true. Each dialog builds a 520-wide column with a title, then one
 * clickable row per option, and registers a FocusEffect so the row matching the current selection
 * carries the focus modifier.
 */
package app.filegrid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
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
import androidx.tv.material3.ClickableSurfaceShape
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.cache2.CacheBudgetOptions as CacheBudgetState
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KFunction
import app.anime.PlaybackPriority as ViewingPriority
import app.settings.SlowLoadPatience as LoadWaitOption
import app.torrent2.PlaybackSession as StorageOption
import theme.AppColors
import app.player.ui.SearchBox

// Composable content for the search box (case 0) and the option dialogs (other cases).
class SearchScreenContent(
    @JvmField val selected: Any?,
    @JvmField val focusRequester: Any?,
    @JvmField val onSelect: Any?,
    @JvmField val caseIndex: Int
) : (Any?, Any?) -> Any? {

    /**
     * Every case reads p0 as the composer and p1 as a Number. Other types throw
     * ClassCastException. Both branches of each case return Unit.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // A caseIndex of 0 draws the search box and 1 to 3 each draw one dialog. Every other
        // value, negatives included, falls to the StorageOption dialog in the else branch.
        when (caseIndex) {
            0 -> {
                // Case 0 gives the fields other roles: selected holds the view model, onSelect
                // holds a z0_2 whose value is the query, and focusRequester holds a z0_2 that is
                // handed to StateCallback.
                val viewModel = selected as SearchViewModel
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                val focusState = focusRequester as MutableState<Boolean>
                // Only the low two bits of p1 count. For example, p1 = 6 gives 6 and 3 = 2, so
                // when composer.skipping is true the body is replaced by composer.skipToGroupEnd(). p1 = 7 gives 3
                // and always draws.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The query is read on every drawing pass and cast to String, so the holder
                    // must contain a non-null String.
                    val query = (onSelect as State<*>).value as String
                    // Each U(key) in this case is followed by one lookup and then p(false), and
                    // the three keys are distinct; keep each pair intact when editing.
                    composer.startReplaceGroup(509355985)
                    val viewModelChanged = composer.changed(viewModel)
                    var onQueryChange = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The value from K() is reused unless h(viewModel) reports a change or the
                    // value is the Composer.Empty sentinel. Only then is a new bound reference built and
                    // passed to e0(), so SearchBox keeps getting the same callback while the view
                    // model stays the same.
                    if (viewModelChanged || onQueryChange === empty) {
                        onQueryChange = viewModel::onQueryChange
                        composer.updateRememberedValue(onQueryChange)
                    }
                    // Bound member references implement Kotlin function types, which is why the
                    // KFunction can later be cast to (String) -> Unit and () -> Unit.
                    val onQueryChangeRef = onQueryChange as KFunction<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(509357775)
                    val viewModelChangedAgain = composer.changed(viewModel)
                    var clearSearch = composer.rememberedValue()
                    // Follows the same reuse rule as onQueryChange, checked separately on the view
                    // model for clearSearch.
                    if (viewModelChangedAgain || clearSearch === empty) {
                        clearSearch = viewModel::clearSearch
                        composer.updateRememberedValue(clearSearch)
                    }
                    val clearSearchRef = clearSearch as KFunction<*>
                    composer.endReplaceGroup()
                    val modifier = Modifier.fillMaxWidth(1.0f)
                    val onQueryChangeCallback = onQueryChangeRef as (String) -> Unit
                    val onClear = clearSearchRef as () -> Unit
                    composer.startReplaceGroup(509359545)
                    // Unlike the view model checks, this one calls f() on the focus holder.
                    // StateCallback is rebuilt only when that call reports a change or the
                    // sentinel is found.
                    val focusStateChanged = composer.changed(focusState)
                    var onAction = composer.rememberedValue()
                    if (focusStateChanged || onAction === empty) {
                        onAction = StateCallback(focusState, 7)
                        composer.updateRememberedValue(onAction)
                    }
                    val onActionCallback = onAction as () -> Unit
                    composer.endReplaceGroup()
                    // SearchBox gets the query, both view model callbacks, the modifier built
                    // above, null as its fifth argument and the StateCallback as its sixth.
                    composer.draw { SearchBox(query, onQueryChangeCallback, onClear, modifier, null, onActionCallback) }
                }
                return Unit
            }

            // This is the cache budget dialog. Its options are nullable Longs taken from
            // CacheBudgetState, and null is a real choice that gets an extra note under its row.
            1 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt() and 3
                // Draws unless the low two bits of p1 are 2 and composer.skipping is true; that case
                // falls through to composer.skipToGroupEnd() after this block.
                if (changed != 2 || !composer.skipping) {
                    // All four dialogs share the 520f width, the 16f gap and the final 28f
                    // argument. Only this case also wraps the background modifier in a.a_2.c0 with
                    // a.a_2.R(composer).
                    val width = 520f
                    val modifierCompanion = Modifier
                    val widthModifier = modifierCompanion.width(width.dp)
                    val largeGap = 16f
                    val columnModifier = widthModifier.clip(RoundedCornerShape(largeGap.dp))
                        .background(AppColors.dialogBackground, RectangleShape)
                        .verticalScroll(DialogColumns.scrollState(composer))
                        .padding(28f.dp)
                    val state = selected as CacheBudgetState
                    val focus = focusRequester as FocusRequester
                    // onSelect is called with the chosen Long, or with null when the null row is
                    // clicked.
                    val onOptionSelected = onSelect as (Long?) -> Unit
                    // Column layout node
                    val measurePolicy = DialogColumns.measurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    // The steps from here through the last W call run in a fixed order that every
                    // dialog case repeats. Keep them together, with the closing composer.endNode(),
                    // when changing the layout.
                    val compositeKeyHash = DialogColumns.keyHash(composer)
                    val localMap = DialogColumns.locals(composer)
                    val materializedModifier = DialogColumns.materialize(composer, columnModifier)
                    val constructor = DialogColumns.constructor
                    composer.startReusableNode()
                    // composer.inserting picks between l(constructor) and h0(). The same flag also forces
                    // the key-hash write below.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, measurePolicy, DialogColumns.setMeasurePolicy)
                    setNode(composer, localMap, DialogColumns.setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    // j.p_2.s runs when composer.inserting is true or when K() no longer equals
                    // compositeKeyHash, so an unchanged hash skips the write.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    setNode(composer, materializedModifier, DialogColumns.setModifier)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    // The title is drawn at size 22 with weight FontWeight.SemiBold and colour v_2.d; the
                    // same call shape repeats in every dialog.
                    composer.draw { Text("\u041c\u0435\u0441\u0442\u043e \u043f\u043e\u0434 \u043a\u044d\u0448", color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    composer.draw { Spacer(modifierCompanion.height(largeGap.dp)) }
                    composer.startReplaceGroup(-496026502)
                    // The size is read once before the loop. An empty list draws no rows, but the
                    // title, the spacer and the focus effect still appear.
                    val options = state.choices
                    val size = options.size
                    var index = 0
                    val empty = Composer.Empty
                    while (index < size) {
                        val item = options.get(index)
                        index++
                        val option = item as Long?
                        val smallGap = 8f
                        val cornerShape = RoundedCornerShape(smallGap.dp)
                        val surfaceShape = ClickableSurfaceShape(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Only a row whose value equals state.currentBytes gets the focus modifier. ==
                        // compares Long? by value, so a selected 5L matches an option 5L held in
                        // another box, and a null selection matches the null row. If nothing
                        // matches, no row carries the modifier.
                        val itemModifier = modifierCompanion.fillMaxWidth(1.0f)
                            .then(
                                if (option == state.currentBytes) modifierCompanion.focusRequester(focus)
                                else modifierCompanion
                            )
                        composer.startReplaceGroup(1593905368)
                        // Kotlin's or evaluates both f() calls every time. Writing || instead
                        // would skip the option check whenever the callback check is true.
                        val inputsChanged = composer.changed(onOptionSelected) or composer.changed(option)
                        var onClick = composer.rememberedValue()
                        if (inputsChanged || onClick === empty) {
                            // The lambda captures this row's option, so each row reports its own
                            // value, null included, and a new lambda is made only when either
                            // input changed.
                            onClick = { onOptionSelected(option) }
                            composer.updateRememberedValue(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.endReplaceGroup()
                        // The row body is OptionContent with the option, the value 4 and the whole
                        // CacheBudgetState. Rows differ only in option, click lambda and focus
                        // modifier.
                        composer.draw {
                            Surface(onClickCallback, itemModifier, shape = surfaceShape, colors = colors,
                                content = composableAs<@Composable BoxScope.() -> Unit>(rememberComposableLambda(-439188679, true, OptionContent(option, 4, state))))
                        }
                        // This U/p(false) pair wraps the null check for every row, whether or not
                        // the note is drawn.
                        composer.startReplaceGroup(-495981127)
                        // Only the null row gets the extra 4f gap and the size-13 note in
                        // AppColors.secondaryText.
                        if (option == null) {
                            composer.draw { Spacer(modifierCompanion.height(4f.dp)) }
                            val noteSize = 13.sp
                            composer.draw { Text("\u041c\u0435\u0441\u0442\u043e \u0432\u0441\u0451 \u0440\u0430\u0432\u043d\u043e \u043e\u0441\u0432\u043e\u0431\u043e\u0436\u0434\u0430\u0435\u0442\u0441\u044f, \u043a\u043e\u0433\u0434\u0430 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u0435\u0433\u043e \u043c\u0430\u043b\u043e \u0438\u043b\u0438 \u043e\u043d\u043e \u043d\u0443\u0436\u043d\u043e \u0442\u0435\u043a\u0443\u0449\u0435\u043c\u0443 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0443.", color = AppColors.secondaryText, fontSize = noteSize, fontWeight = null) }
                        }
                        composer.endReplaceGroup()
                        // An 8f gap follows every row, the last one included.
                        composer.draw { Spacer(modifierCompanion.height(smallGap.dp)) }
                    }
                    // FocusEffect is built only when the stored value is the sentinel. Later calls
                    // keep the focus object captured the first time, even if focusRequester holds
                    // a different one.
                    var focusEffect = app.format.LambdaCache.cachedValue(-495958748, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 5)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    // The effect is registered with the constant key Unit.
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                    composer.endNode()
                    return Unit
                }
                // This is the skip path: no column, rows or effect are emitted on this call.
                composer.skipToGroupEnd()
                return Unit
            }

            // This is the viewing priority dialog. It has the same structure as case 1, but
            // without the a.a_2.c0 wrapper or any per-row note.
            2 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.skipping) {
                    val width = 520f
                    val modifierCompanion = Modifier
                    val widthModifier = modifierCompanion.width(width.dp)
                    val largeGap = 16f
                    val columnModifier = widthModifier.clip(RoundedCornerShape(largeGap.dp))
                        .background(AppColors.dialogBackground, RectangleShape)
                        .padding(28f.dp)
                    // selected is the current ViewingPriority, and onSelect receives the row's
                    // ViewingPriority when it is clicked.
                    val current = selected as ViewingPriority
                    val focus = focusRequester as FocusRequester
                    val onOptionSelected = onSelect as (ViewingPriority) -> Unit
                    // Column layout node
                    val measurePolicy = DialogColumns.measurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val compositeKeyHash = DialogColumns.keyHash(composer)
                    val localMap = DialogColumns.locals(composer)
                    val materializedModifier = DialogColumns.materialize(composer, columnModifier)
                    val constructor = DialogColumns.constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, measurePolicy, DialogColumns.setMeasurePolicy)
                    setNode(composer, localMap, DialogColumns.setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    setNode(composer, materializedModifier, DialogColumns.setModifier)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text("\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u043f\u0440\u0438 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435", color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    composer.draw { Spacer(modifierCompanion.height(largeGap.dp)) }
                    composer.startReplaceGroup(1708453055)
                    // Rows follow the iteration order of ViewingPriority.entries. An empty
                    // collection leaves only the title and its spacer.
                    val iterator = ViewingPriority.entries.iterator()
                    val empty = Composer.Empty
                    while (iterator.hasNext()) {
                        val option = iterator.next() as ViewingPriority
                        val smallGap = 8f
                        val cornerShape = RoundedCornerShape(smallGap.dp)
                        val surfaceShape = ClickableSurfaceShape(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // === gives a row the focus modifier only when option is the very same
                        // instance as current. An equal but separate object would not match, so no
                        // row would carry it.
                        val itemModifier = modifierCompanion.fillMaxWidth(1.0f)
                            .then(
                                if (option === current) modifierCompanion.focusRequester(focus)
                                else modifierCompanion
                            )
                        composer.startReplaceGroup(-772425686)
                        // Both f() checks run on every row. A new click lambda is built only when
                        // the callback or the option changed, or when the sentinel was found.
                        val inputsChanged = composer.changed(onOptionSelected) or composer.changed(option)
                        var onClick = composer.rememberedValue()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.updateRememberedValue(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.endReplaceGroup()
                        // OptionContent gets the option, the value 5 and current.
                        composer.draw {
                            Surface(onClickCallback, itemModifier, shape = surfaceShape, colors = colors,
                                content = composableAs<@Composable BoxScope.() -> Unit>(rememberComposableLambda(-2024050812, true, OptionContent(option, 5, current))))
                        }
                        composer.draw { Spacer(modifierCompanion.height(smallGap.dp)) }
                    }
                    // Follows the same build-once rule as case 1. FocusEffect gets this dialog's
                    // focus, null, and 6.
                    var focusEffect = app.format.LambdaCache.cachedValue(1708501014, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 6)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                    composer.endNode()
                    return Unit
                }
                // The skip path when the bitmask and composer.skipping allow it.
                composer.skipToGroupEnd()
                return Unit
            }

            // This is the load wait dialog. It is laid out exactly like case 2, but iterates
            // LoadWaitOption.entries and uses its own group keys.
            3 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.skipping) {
                    val width = 520f
                    val modifierCompanion = Modifier
                    val widthModifier = modifierCompanion.width(width.dp)
                    val largeGap = 16f
                    val columnModifier = widthModifier.clip(RoundedCornerShape(largeGap.dp))
                        .background(AppColors.dialogBackground, RectangleShape)
                        .padding(28f.dp)
                    // Casting selected to anything but LoadWaitOption throws here, before anything
                    // is emitted.
                    val current = selected as LoadWaitOption
                    val focus = focusRequester as FocusRequester
                    val onOptionSelected = onSelect as (LoadWaitOption) -> Unit
                    // Column layout node
                    val measurePolicy = DialogColumns.measurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val compositeKeyHash = DialogColumns.keyHash(composer)
                    val localMap = DialogColumns.locals(composer)
                    val materializedModifier = DialogColumns.materialize(composer, columnModifier)
                    val constructor = DialogColumns.constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, measurePolicy, DialogColumns.setMeasurePolicy)
                    setNode(composer, localMap, DialogColumns.setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    setNode(composer, materializedModifier, DialogColumns.setModifier)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text("\u041e\u0436\u0438\u0434\u0430\u043d\u0438\u0435 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438", color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    composer.draw { Spacer(modifierCompanion.height(largeGap.dp)) }
                    composer.startReplaceGroup(858300304)
                    // The iteration order of LoadWaitOption.entries sets the order of the rows.
                    val iterator = LoadWaitOption.entries.iterator()
                    val empty = Composer.Empty
                    while (iterator.hasNext()) {
                        val option = iterator.next() as LoadWaitOption
                        val smallGap = 8f
                        val cornerShape = RoundedCornerShape(smallGap.dp)
                        val surfaceShape = ClickableSurfaceShape(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Identity comparison again: only the instance held in current receives
                        // the focus modifier.
                        val itemModifier = modifierCompanion.fillMaxWidth(1.0f)
                            .then(
                                if (option === current) modifierCompanion.focusRequester(focus)
                                else modifierCompanion
                            )
                        composer.startReplaceGroup(-456595055)
                        // Both checks always run because or does not short-circuit.
                        val inputsChanged = composer.changed(onOptionSelected) or composer.changed(option)
                        var onClick = composer.rememberedValue()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.updateRememberedValue(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.endReplaceGroup()
                        // OptionContent gets the option, the value 6 and current.
                        composer.draw {
                            Surface(onClickCallback, itemModifier, shape = surfaceShape, colors = colors,
                                content = composableAs<@Composable BoxScope.() -> Unit>(rememberComposableLambda(43589725, true, OptionContent(option, 6, current))))
                        }
                        composer.draw { Spacer(modifierCompanion.height(smallGap.dp)) }
                    }
                    // Built once, on the sentinel, with this dialog's focus, null and 7.
                    var focusEffect = app.format.LambdaCache.cachedValue(858339645, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 7)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                    composer.endNode()
                    return Unit
                }
                // The skip path for the load wait dialog.
                composer.skipToGroupEnd()
                return Unit
            }

            else -> {
                // This is the storage dialog, reached by every caseIndex not matched above. It
                // lists the top-level storageOptions collection.
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.skipping) {
                    val width = 520f
                    val modifierCompanion = Modifier
                    val widthModifier = modifierCompanion.width(width.dp)
                    val largeGap = 16f
                    val columnModifier = widthModifier.clip(RoundedCornerShape(largeGap.dp))
                        .background(AppColors.dialogBackground, RectangleShape)
                        .padding(28f.dp)
                    // A selected value of any other type throws ClassCastException here. This also
                    // happens when an unplanned caseIndex reaches this branch with another
                    // dialog's arguments.
                    val current = selected as StorageOption
                    val focus = focusRequester as FocusRequester
                    val onOptionSelected = onSelect as (StorageOption) -> Unit
                    // Column layout node
                    val measurePolicy = DialogColumns.measurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val compositeKeyHash = DialogColumns.keyHash(composer)
                    val localMap = DialogColumns.locals(composer)
                    val materializedModifier = DialogColumns.materialize(composer, columnModifier)
                    val constructor = DialogColumns.constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, measurePolicy, DialogColumns.setMeasurePolicy)
                    setNode(composer, localMap, DialogColumns.setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    setNode(composer, materializedModifier, DialogColumns.setModifier)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text("\u0425\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0438 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435", color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    composer.draw { Spacer(modifierCompanion.height(largeGap.dp)) }
                    composer.startReplaceGroup(-2146916484)
                    // Rows follow the iteration order of storageOptions.
                    val iterator = storageOptions.iterator()
                    val empty = Composer.Empty
                    while (iterator.hasNext()) {
                        val option = iterator.next() as StorageOption
                        val smallGap = 8f
                        val cornerShape = RoundedCornerShape(smallGap.dp)
                        val surfaceShape = ClickableSurfaceShape(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Only the exact instance held in current gets the focus modifier.
                        val itemModifier = modifierCompanion.fillMaxWidth(1.0f)
                            .then(
                                if (option === current) modifierCompanion.focusRequester(focus)
                                else modifierCompanion
                            )
                        composer.startReplaceGroup(1838651265)
                        // The non-short-circuit or keeps both checks running on every row.
                        val inputsChanged = composer.changed(onOptionSelected) or composer.changed(option)
                        var onClick = composer.rememberedValue()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.updateRememberedValue(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.endReplaceGroup()
                        // OptionContent gets the option, the value 7 and current.
                        composer.draw {
                            Surface(onClickCallback, itemModifier, shape = surfaceShape, colors = colors,
                                content = composableAs<@Composable BoxScope.() -> Unit>(rememberComposableLambda(-921246639, true, OptionContent(option, 7, current))))
                        }
                        composer.draw { Spacer(modifierCompanion.height(smallGap.dp)) }
                    }
                    // FocusEffect is built once with this dialog's focus, null and 8, and is then
                    // reused on later calls.
                    var focusEffect = app.format.LambdaCache.cachedValue(-2146861395, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 8)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                    composer.endNode()
                    return Unit
                }
                // The skip path for the storage dialog.
                composer.skipToGroupEnd()
                return Unit
            }
        }
    }
}
