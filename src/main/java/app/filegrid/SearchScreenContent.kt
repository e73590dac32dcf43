/*
 * Renders one of five Compose pieces, chosen by caseIndex: a search box wired to a
 * SearchViewModel, or one of four single-choice dialogs for cache budget, viewing priority, load
 * wait and storage. The three constructor fields are untyped, and each case casts them to the
 * types it needs, so pairing a caseIndex with the wrong arguments throws ClassCastException. Every
 * call gets the composer in p0 and an integer bitmask in p1, and draws nothing when the low two
 * bits are 2 and composer.B() is true. Each dialog builds a 520-wide column with a title, then one
 * clickable row per option, and registers a FocusEffect so the row matching the current selection
 * carries the focus modifier.
 */
package app.filegrid

import a7.a0_2
import a7.c1_2
import a7.h1_2
import c1.v_2
import cache.CacheBudgetState
import callbacks.StateCallback
import dialogs.FocusEffect
import dialogs.OptionContent
import app.background.task.z0_2
import kotlin.reflect.KFunction
import model.ViewingPriority
import app.content.j0_2
import app.content.w0_2
import playback.LoadWaitOption
import settings.optionSurfaceColors
import settings.storageOptions
import storage.StorageOption
import theme.AppColors
import ui.SearchBox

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
                val composer = p0 as j0.p_2
                val changed = (p1 as Number).toInt()
                val focusState = focusRequester as z0_2
                // Only the low two bits of p1 count. For example, p1 = 6 gives 6 and 3 = 2, so
                // when composer.B() is true the body is replaced by composer.O(). p1 = 7 gives 3
                // and always draws.
                if ((changed and 3) == 2 && composer.B()) {
                    composer.O()
                } else {
                    // The query is read on every drawing pass and cast to String, so the holder
                    // must contain a non-null String.
                    val query = (onSelect as z0_2).value as String
                    // Each U(key) in this case is followed by one lookup and then p(false), and
                    // the three keys are distinct; keep each pair intact when editing.
                    composer.U(509355985)
                    val viewModelChanged = composer.h(viewModel)
                    var onQueryChange = composer.K()
                    val empty = j0.l_2.a
                    // The value from K() is reused unless h(viewModel) reports a change or the
                    // value is the j0.l_2.a sentinel. Only then is a new bound reference built and
                    // passed to e0(), so SearchBox keeps getting the same callback while the view
                    // model stays the same.
                    if (viewModelChanged || onQueryChange === empty) {
                        onQueryChange = viewModel::onQueryChange
                        composer.e0(onQueryChange)
                    }
                    // Bound member references implement Kotlin function types, which is why the
                    // KFunction can later be cast to (String) -> Unit and () -> Unit.
                    val onQueryChangeRef = onQueryChange as KFunction<*>
                    composer.p(false)
                    composer.U(509357775)
                    val viewModelChangedAgain = composer.h(viewModel)
                    var clearSearch = composer.K()
                    // Follows the same reuse rule as onQueryChange, checked separately on the view
                    // model for clearSearch.
                    if (viewModelChangedAgain || clearSearch === empty) {
                        clearSearch = viewModel::clearSearch
                        composer.e0(clearSearch)
                    }
                    val clearSearchRef = clearSearch as KFunction<*>
                    composer.p(false)
                    val modifier = androidx.compose.foundation.layout.c_2.d(v0.l_2.b, 1.0f)
                    val onQueryChangeCallback = onQueryChangeRef as (String) -> Unit
                    val onClear = clearSearchRef as () -> Unit
                    composer.U(509359545)
                    // Unlike the view model checks, this one calls f() on the focus holder.
                    // StateCallback is rebuilt only when that call reports a change or the
                    // sentinel is found.
                    val focusStateChanged = composer.f(focusState)
                    var onAction = composer.K()
                    if (focusStateChanged || onAction === empty) {
                        onAction = StateCallback(focusState, 7)
                        composer.e0(onAction)
                    }
                    val onActionCallback = onAction as () -> Unit
                    composer.p(false)
                    // SearchBox gets the query, both view model callbacks, the modifier built
                    // above, null as its fifth argument and the StateCallback as its sixth.
                    SearchBox(query, onQueryChangeCallback, onClear, modifier, null, onActionCallback, composer, 3072)
                }
                return Unit
            }

            // This is the cache budget dialog. Its options are nullable Longs taken from
            // CacheBudgetState, and null is a real choice that gets an extra note under its row.
            1 -> {
                val composer = p0 as j0.p_2
                val changed = (p1 as Number).toInt() and 3
                // Draws unless the low two bits of p1 are 2 and composer.B() is true; that case
                // falls through to composer.O() after this block.
                if (changed != 2 || !composer.B()) {
                    // All four dialogs share the 520f width, the 16f gap and the final 28f
                    // argument. Only this case also wraps the background modifier in a.a_2.c0 with
                    // a.a_2.R(composer).
                    val width = 520f
                    val modifierCompanion = v0.l_2.b
                    val widthModifier = androidx.compose.foundation.layout.c_2.m(modifierCompanion, width)
                    val largeGap = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.f(
                        a.a_2.c0(
                            androidx.compose.foundation.a_2.b(
                                w0_2.g(widthModifier, x.f_2.a(largeGap)), AppColors.dialogBackground, c1.q.a
                            ),
                            a.a_2.R(composer)
                        ),
                        28f
                    )
                    val state = selected as CacheBudgetState
                    val focus = focusRequester as a1.s_2
                    // onSelect is called with the chosen Long, or with null when the null row is
                    // clicked.
                    val onOptionSelected = onSelect as (Long?) -> Unit
                    // Column layout node
                    val measurePolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                    // The steps from here through the last W call run in a fixed order that every
                    // dialog case repeats. Keep them together, with the closing composer.p(true),
                    // when changing the layout.
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materializedModifier = v0.a_2.c(composer, columnModifier)
                    val constructor = u1.g_2.b
                    composer.Y()
                    // composer.O picks between l(constructor) and h0(). The same flag also forces
                    // the key-hash write below.
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.h0()
                    }
                    j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                    j0.d_2.W(composer, localMap, u1.g_2.e)
                    val setKeyHash = u1.g_2.g
                    // j.p_2.s runs when composer.O is true or when K() no longer equals
                    // compositeKeyHash, so an unchanged hash skips the write.
                    if (composer.O || composer.K() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    j0.d_2.W(composer, materializedModifier, u1.g_2.d)
                    val titleSize = j0_2.C(22)
                    val titleWeight = i2.j_2.m
                    // The title is drawn at size 22 with weight i2.j_2.m and colour v_2.d; the
                    // same call shape repeats in every dialog.
                    h1_2.b(
                        "\u041c\u0435\u0441\u0442\u043e \u043f\u043e\u0434 \u043a\u044d\u0448", null, v_2.d, titleSize,
                        titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 200070, 0, 131026
                    )
                    s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, largeGap))
                    composer.U(-496026502)
                    // The size is read once before the loop. An empty list draws no rows, but the
                    // title, the spacer and the focus effect still appear.
                    val options = state.options
                    val size = options.size
                    var index = 0
                    val empty = j0.l_2.a
                    while (index < size) {
                        val item = options.get(index)
                        index++
                        val option = item as Long?
                        val smallGap = 8f
                        val cornerShape = x.f_2.a(smallGap)
                        val surfaceShape = a0_2(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Only a row whose value equals state.selected gets the focus modifier. ==
                        // compares Long? by value, so a selected 5L matches an option 5L held in
                        // another box, and a null selection matches the null row. If nothing
                        // matches, no row carries the modifier.
                        val itemModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            .i(
                                if (option == state.selected) androidx.compose.ui.focus.a_2.b(modifierCompanion, focus)
                                else modifierCompanion
                            )
                        composer.U(1593905368)
                        // Kotlin's or evaluates both f() calls every time. Writing || instead
                        // would skip the option check whenever the callback check is true.
                        val inputsChanged = composer.f(onOptionSelected) or composer.f(option)
                        var onClick = composer.K()
                        if (inputsChanged || onClick === empty) {
                            // The lambda captures this row's option, so each row reports its own
                            // value, null included, and a new lambda is made only when either
                            // input changed.
                            onClick = { onOptionSelected(option) }
                            composer.e0(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.p(false)
                        // The row body is OptionContent with the option, the value 4 and the whole
                        // CacheBudgetState. Rows differ only in option, click lambda and focus
                        // modifier.
                        c1_2.a(
                            onClickCallback, itemModifier, false, 0.0f, surfaceShape, colors, null, null, null,
                            r0.c_2.c(-439188679, OptionContent(option, 4, state), composer), composer, 0, 48, 1948
                        )
                        // This U/p(false) pair wraps the null check for every row, whether or not
                        // the note is drawn.
                        composer.U(-495981127)
                        // Only the null row gets the extra 4f gap and the size-13 note in
                        // AppColors.secondaryText.
                        if (option == null) {
                            s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, 4f))
                            val noteSize = j0_2.C(13)
                            h1_2.b(
                                "\u041c\u0435\u0441\u0442\u043e \u0432\u0441\u0451 \u0440\u0430\u0432\u043d\u043e \u043e\u0441\u0432\u043e\u0431\u043e\u0436\u0434\u0430\u0435\u0442\u0441\u044f, \u043a\u043e\u0433\u0434\u0430 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u0435\u0433\u043e \u043c\u0430\u043b\u043e \u0438\u043b\u0438 \u043e\u043d\u043e \u043d\u0443\u0436\u043d\u043e \u0442\u0435\u043a\u0443\u0449\u0435\u043c\u0443 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0443.",
                                null, AppColors.secondaryText, noteSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                                null, null, composer, 3078, 0, 131058
                            )
                        }
                        composer.p(false)
                        // An 8f gap follows every row, the last one included.
                        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, smallGap))
                    }
                    // FocusEffect is built only when the stored value is the sentinel. Later calls
                    // keep the focus object captured the first time, even if focusRequester holds
                    // a different one.
                    var focusEffect = app.format.LambdaCache.cachedValue(-495958748, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 5)
                        composer.e0(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.p(false)
                    // The effect is registered with the constant key Unit.
                    j0.d_2.f(composer, Unit, effect)
                    composer.p(true)
                    return Unit
                }
                // This is the skip path: no column, rows or effect are emitted on this call.
                composer.O()
                return Unit
            }

            // This is the viewing priority dialog. It has the same structure as case 1, but
            // without the a.a_2.c0 wrapper or any per-row note.
            2 -> {
                val composer = p0 as j0.p_2
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.B()) {
                    val width = 520f
                    val modifierCompanion = v0.l_2.b
                    val widthModifier = androidx.compose.foundation.layout.c_2.m(modifierCompanion, width)
                    val largeGap = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.a_2.b(
                            w0_2.g(widthModifier, x.f_2.a(largeGap)), AppColors.dialogBackground, c1.q.a
                        ),
                        28f
                    )
                    // selected is the current ViewingPriority, and onSelect receives the row's
                    // ViewingPriority when it is clicked.
                    val current = selected as ViewingPriority
                    val focus = focusRequester as a1.s_2
                    val onOptionSelected = onSelect as (ViewingPriority) -> Unit
                    // Column layout node
                    val measurePolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materializedModifier = v0.a_2.c(composer, columnModifier)
                    val constructor = u1.g_2.b
                    composer.Y()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.h0()
                    }
                    j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                    j0.d_2.W(composer, localMap, u1.g_2.e)
                    val setKeyHash = u1.g_2.g
                    if (composer.O || composer.K() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    j0.d_2.W(composer, materializedModifier, u1.g_2.d)
                    val titleSize = j0_2.C(22)
                    val titleWeight = i2.j_2.m
                    h1_2.b(
                        "\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u043f\u0440\u0438 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435",
                        null, v_2.d, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                        200070, 0, 131026
                    )
                    s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, largeGap))
                    composer.U(1708453055)
                    // Rows follow the iteration order of ViewingPriority.options. An empty
                    // collection leaves only the title and its spacer.
                    val iterator = ViewingPriority.options.iterator()
                    val empty = j0.l_2.a
                    while (iterator.hasNext()) {
                        val option = iterator.next() as ViewingPriority
                        val smallGap = 8f
                        val cornerShape = x.f_2.a(smallGap)
                        val surfaceShape = a0_2(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // === gives a row the focus modifier only when option is the very same
                        // instance as current. An equal but separate object would not match, so no
                        // row would carry it.
                        val itemModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            .i(
                                if (option === current) androidx.compose.ui.focus.a_2.b(modifierCompanion, focus)
                                else modifierCompanion
                            )
                        composer.U(-772425686)
                        // Both f() checks run on every row. A new click lambda is built only when
                        // the callback or the option changed, or when the sentinel was found.
                        val inputsChanged = composer.f(onOptionSelected) or composer.f(option)
                        var onClick = composer.K()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.e0(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.p(false)
                        // OptionContent gets the option, the value 5 and current.
                        c1_2.a(
                            onClickCallback, itemModifier, false, 0.0f, surfaceShape, colors, null, null, null,
                            r0.c_2.c(-2024050812, OptionContent(option, 5, current), composer), composer, 0, 48, 1948
                        )
                        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, smallGap))
                    }
                    // Follows the same build-once rule as case 1. FocusEffect gets this dialog's
                    // focus, null, and 6.
                    var focusEffect = app.format.LambdaCache.cachedValue(1708501014, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 6)
                        composer.e0(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.p(false)
                    j0.d_2.f(composer, Unit, effect)
                    composer.p(true)
                    return Unit
                }
                // The skip path when the bitmask and composer.B() allow it.
                composer.O()
                return Unit
            }

            // This is the load wait dialog. It is laid out exactly like case 2, but iterates
            // LoadWaitOption.options and uses its own group keys.
            3 -> {
                val composer = p0 as j0.p_2
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.B()) {
                    val width = 520f
                    val modifierCompanion = v0.l_2.b
                    val widthModifier = androidx.compose.foundation.layout.c_2.m(modifierCompanion, width)
                    val largeGap = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.a_2.b(
                            w0_2.g(widthModifier, x.f_2.a(largeGap)), AppColors.dialogBackground, c1.q.a
                        ),
                        28f
                    )
                    // Casting selected to anything but LoadWaitOption throws here, before anything
                    // is emitted.
                    val current = selected as LoadWaitOption
                    val focus = focusRequester as a1.s_2
                    val onOptionSelected = onSelect as (LoadWaitOption) -> Unit
                    // Column layout node
                    val measurePolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materializedModifier = v0.a_2.c(composer, columnModifier)
                    val constructor = u1.g_2.b
                    composer.Y()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.h0()
                    }
                    j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                    j0.d_2.W(composer, localMap, u1.g_2.e)
                    val setKeyHash = u1.g_2.g
                    if (composer.O || composer.K() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    j0.d_2.W(composer, materializedModifier, u1.g_2.d)
                    val titleSize = j0_2.C(22)
                    val titleWeight = i2.j_2.m
                    h1_2.b(
                        "\u041e\u0436\u0438\u0434\u0430\u043d\u0438\u0435 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438",
                        null, v_2.d, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                        200070, 0, 131026
                    )
                    s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, largeGap))
                    composer.U(858300304)
                    // The iteration order of LoadWaitOption.options sets the order of the rows.
                    val iterator = LoadWaitOption.options.iterator()
                    val empty = j0.l_2.a
                    while (iterator.hasNext()) {
                        val option = iterator.next() as LoadWaitOption
                        val smallGap = 8f
                        val cornerShape = x.f_2.a(smallGap)
                        val surfaceShape = a0_2(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Identity comparison again: only the instance held in current receives
                        // the focus modifier.
                        val itemModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            .i(
                                if (option === current) androidx.compose.ui.focus.a_2.b(modifierCompanion, focus)
                                else modifierCompanion
                            )
                        composer.U(-456595055)
                        // Both checks always run because or does not short-circuit.
                        val inputsChanged = composer.f(onOptionSelected) or composer.f(option)
                        var onClick = composer.K()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.e0(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.p(false)
                        // OptionContent gets the option, the value 6 and current.
                        c1_2.a(
                            onClickCallback, itemModifier, false, 0.0f, surfaceShape, colors, null, null, null,
                            r0.c_2.c(43589725, OptionContent(option, 6, current), composer), composer, 0, 48, 1948
                        )
                        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, smallGap))
                    }
                    // Built once, on the sentinel, with this dialog's focus, null and 7.
                    var focusEffect = app.format.LambdaCache.cachedValue(858339645, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 7)
                        composer.e0(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.p(false)
                    j0.d_2.f(composer, Unit, effect)
                    composer.p(true)
                    return Unit
                }
                // The skip path for the load wait dialog.
                composer.O()
                return Unit
            }

            else -> {
                // This is the storage dialog, reached by every caseIndex not matched above. It
                // lists the top-level storageOptions collection.
                val composer = p0 as j0.p_2
                val changed = (p1 as Number).toInt() and 3
                if (changed != 2 || !composer.B()) {
                    val width = 520f
                    val modifierCompanion = v0.l_2.b
                    val widthModifier = androidx.compose.foundation.layout.c_2.m(modifierCompanion, width)
                    val largeGap = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.a_2.b(
                            w0_2.g(widthModifier, x.f_2.a(largeGap)), AppColors.dialogBackground, c1.q.a
                        ),
                        28f
                    )
                    // A selected value of any other type throws ClassCastException here. This also
                    // happens when an unplanned caseIndex reaches this branch with another
                    // dialog's arguments.
                    val current = selected as StorageOption
                    val focus = focusRequester as a1.s_2
                    val onOptionSelected = onSelect as (StorageOption) -> Unit
                    // Column layout node
                    val measurePolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materializedModifier = v0.a_2.c(composer, columnModifier)
                    val constructor = u1.g_2.b
                    composer.Y()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.h0()
                    }
                    j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                    j0.d_2.W(composer, localMap, u1.g_2.e)
                    val setKeyHash = u1.g_2.g
                    if (composer.O || composer.K() != compositeKeyHash) {
                        hashing.HashUtil.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    j0.d_2.W(composer, materializedModifier, u1.g_2.d)
                    val titleSize = j0_2.C(22)
                    val titleWeight = i2.j_2.m
                    h1_2.b(
                        "\u0425\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0438 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435",
                        null, v_2.d, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                        200070, 0, 131026
                    )
                    s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, largeGap))
                    composer.U(-2146916484)
                    // Rows follow the iteration order of storageOptions.
                    val iterator = storageOptions.iterator()
                    val empty = j0.l_2.a
                    while (iterator.hasNext()) {
                        val option = iterator.next() as StorageOption
                        val smallGap = 8f
                        val cornerShape = x.f_2.a(smallGap)
                        val surfaceShape = a0_2(cornerShape, cornerShape, cornerShape, cornerShape, cornerShape)
                        val colors = optionSurfaceColors(composer)
                        // Only the exact instance held in current gets the focus modifier.
                        val itemModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                            .i(
                                if (option === current) androidx.compose.ui.focus.a_2.b(modifierCompanion, focus)
                                else modifierCompanion
                            )
                        composer.U(1838651265)
                        // The non-short-circuit or keeps both checks running on every row.
                        val inputsChanged = composer.f(onOptionSelected) or composer.f(option)
                        var onClick = composer.K()
                        if (inputsChanged || onClick === empty) {
                            onClick = { onOptionSelected(option) }
                            composer.e0(onClick)
                        }
                        val onClickCallback = onClick as () -> Unit
                        composer.p(false)
                        // OptionContent gets the option, the value 7 and current.
                        c1_2.a(
                            onClickCallback, itemModifier, false, 0.0f, surfaceShape, colors, null, null, null,
                            r0.c_2.c(-921246639, OptionContent(option, 7, current), composer), composer, 0, 48, 1948
                        )
                        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, smallGap))
                    }
                    // FocusEffect is built once with this dialog's focus, null and 8, and is then
                    // reused on later calls.
                    var focusEffect = app.format.LambdaCache.cachedValue(-2146861395, composer, false)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focus, null, 8)
                        composer.e0(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.p(false)
                    j0.d_2.f(composer, Unit, effect)
                    composer.p(true)
                    return Unit
                }
                // The skip path for the storage dialog.
                composer.O()
                return Unit
            }
        }
    }
}
