/*
 * Renders small pieces of Compose UI behind one three-argument function type, with caseId choosing
 * the piece and captured supplying the one value that piece needs. invoke receives an optional
 * argument, the Composer and an int of change flags. Each branch reads those flags to decide
 * whether to emit its content or skip the whole group. Some branches remember callbacks in the
 * slot table. The card branches build layout nodes by hand through ComposeUiNode. A captured value
 * whose type does not match its caseId fails with a ClassCastException on its first use.
 */
package app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.anime.ContentItem
import app.anime.ProfileScreenState
import app.cache.CacheUsage
import app.cache.settings.CacheSettingsScreen
import app.cache.settings.drawValueRow
import app.cache.settings.formatSize
import app.content.QualityOption
import app.player.ui.SeriesScreen
import app.series.SeriesViewModel
import app.theme.TextSecondary
import app.player.ActionItem
import app.ui3.RatingSource

/**
 * Composable content lambdas; [caseId] selects the content and [captured] holds its captured value.
 */
internal class ScreenContentLambda(
    private val caseId: Int,
    private val captured: Any?,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * p1 is read only by cases 0 and 1; every other case uses just the Composer and the flags. Any
     * caseId outside 0..6 falls through to the cache card.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val unit = Unit
        when (caseId) {
            0 -> {
                aboutContent(p1 as () -> Unit, p2 as Composer, (p3 as Number).toInt())
            }

            1 -> {
                seriesContent(p1 as String, p2 as Composer, (p3 as Number).toInt())
            }

            2 -> {
                startOverLabel(p2 as Composer, (p3 as Number).toInt())
            }

            3 -> {
                sourceLabel(p2 as Composer, (p3 as Number).toInt())
            }

            4 -> {
                ratingsRow(p2 as Composer, (p3 as Number).toInt())
            }

            5 -> {
                actionLabel(p2 as Composer, (p3 as Number).toInt())
            }

            6 -> {
                priorityCard(p2 as Composer, (p3 as Number).toInt())
            }

            else -> {
                cacheCard(p2 as Composer, (p3 as Number).toInt())
            }
        }
        return unit
    }

    private fun aboutContent(
        p1: () -> Unit,
        p2: Composer,
        p3: Int,
    ) {
        val onAbout = p1
        var p3 = p3
        // Case 0 needs captured to be a () -> Unit, which is handed on as the second callback.
        val onOpenLog = captured as () -> Unit
        // Only when the argument's flag bits are unset does the code compare the argument itself,
        // then records 4 for changed or 2 for unchanged.
        if (p3 and 6 == 0) {
            p3 = p3 or if (p2.changedInstance(onAbout)) 4 else 2
        }
        // Worked example: entry p3 = 16 with an unchanged argument becomes 18, and 18 and 19 = 18,
        // so a skipping composer jumps to the group end. A changed argument gives 20, and 20 and
        // 19 = 16, so the screen is composed again.
        if (p3 and 19 != 18 || !p2.skipping) {
            // Only the argument's flag bits (mask 14) are forwarded, so the callee reuses the
            // change result worked out above.
            CacheSettingsScreen(onAbout, onOpenLog, null, null, p2, p3 and 14)
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun seriesContent(
        p1: String,
        p2: Composer,
        p3: Int,
    ) {
        val slug = p1
        var p3 = p3
        val viewModel = captured as SeriesViewModel
        if (p3 and 6 == 0) {
            p3 = p3 or if (p2.changed(slug)) 4 else 2
        }
        if (p3 and 19 != 18 || !p2.skipping) {
            // Each callback sits in its own replaceable group, read and written positionally. It
            // is rebuilt only when the viewModel instance changes or nothing is remembered yet, so
            // SeriesScreen keeps receiving the same lambda objects across recompositions.
            p2.startReplaceableGroup(-826184774)
            val backInvalid = p2.changedInstance(viewModel)
            var onBack = p2.rememberedValue()
            if (backInvalid || onBack == Composer.Empty) {
                onBack = ViewModelAction(viewModel, 0)
                p2.updateRememberedValue(onBack)
            }
            val onBack2 = onBack as () -> Unit
            p2.endReplaceableGroup()
            p2.startReplaceableGroup(-826182531)
            val playInvalid = p2.changedInstance(viewModel)
            var onPlay = p2.rememberedValue()
            if (playInvalid || onPlay == Composer.Empty) {
                onPlay = ViewModelCallback(viewModel, 4)
                p2.updateRememberedValue(onPlay)
            }
            val onPlay2 = onPlay as (String, Int) -> Unit
            p2.endReplaceableGroup()
            p2.startReplaceableGroup(-826179046)
            val errorInvalid = p2.changedInstance(viewModel)
            var onError = p2.rememberedValue()
            if (errorInvalid || onError == Composer.Empty) {
                onError = ViewModelCallback(viewModel, 5)
                p2.updateRememberedValue(onError)
            }
            val onError2 = onError as (String, String) -> Unit
            p2.endReplaceableGroup()
            // The three remembered callbacks are passed in the same order they were built, with
            // the slug's flag bits forwarded.
            SeriesScreen(slug, onBack2, onPlay2, onError2, null, null, p2, p3 and 14)
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun startOverLabel(
        p2: Composer,
        p3: Int,
    ) {
        // With no argument to compare, the flags are checked against mask 17. A value of 16 on a
        // skipping composer skips the label.
        if (p3 and 17 != 16 || !p2.skipping) {
            Text("Сначала", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 0, 0, 131070)
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun sourceLabel(
        p2: Composer,
        p3: Int,
    ) {
        val opt = captured as QualityOption
        if (p3 and 17 != 16 || !p2.skipping) {
            Text(
                "Источник: ${opt.title} ›",
                null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 0, 0, 131070,
            )
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun ratingsRow(
        p2: Composer,
        p3: Int,
    ) {
        val item = captured as ContentItem
        if (p3 and 17 != 16 || !p2.skipping) {
            // Ratings are drawn in a fixed order, each only when non-null. An item with only
            // imdbRating set produces a single row.
            val kinopoisk = item.kinopoiskRating
            p2.startReplaceableGroup(-1379571778)
            if (kinopoisk != null) {
                drawValueRow(kinopoisk.toDouble(), RatingSource.KP, null, 16.sp, false, p2, 3120, 20)
            }
            p2.endReplaceableGroup()
            val imdb = item.imdbRating
            p2.startReplaceableGroup(-1379562624)
            if (imdb != null) {
                drawValueRow(imdb.toDouble(), RatingSource.IMDB, null, 16.sp, false, p2, 3120, 20)
            }
            p2.endReplaceableGroup()
            val shikimori = item.shikimoriRating
            p2.startReplaceableGroup(-1379553243)
            if (shikimori != null) {
                drawValueRow(shikimori.toDouble(), RatingSource.SHIKIMORI, null, 16.sp, false, p2, 3120, 20)
            }
            p2.endReplaceableGroup()
            val mal = item.malRating
            if (mal != null) {
                drawValueRow(mal.toDouble(), RatingSource.MAL, null, 16.sp, false, p2, 3120, 20)
            }
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun actionLabel(
        p2: Composer,
        p3: Int,
    ) {
        val action = captured as ActionItem
        if (p3 and 17 != 16 || !p2.skipping) {
            val title = action.title
            val fontSize = 14.sp
            // The action title is padded 16dp left and right and 12dp top and bottom, at 14sp.
            Text(
                title,
                Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                0L, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 3120, 0, 131060,
            )
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun priorityCard(
        p2: Composer,
        p3: Int,
    ) {
        // Builds a full-width row padded by 24dp horizontally and 20dp vertically. It holds a
        // column with the title and a description, a gap of the same 24dp, and the current choice.
        if (p3 and 17 != 16 || !p2.skipping) {
            val fullWidth = Modifier.fillMaxWidth(1.0f)
            val gap = 24.dp
            val rowModifier = fullWidth.padding(horizontal = gap, vertical = 20.dp)
            val horizontalArrangement = Arrangement.e
            val verticalAlignment = Alignment.r
            val entryState = captured as ProfileScreenState

            // Row node: description column, gap, current value
            val rowPolicy = rowMeasurePolicy(horizontalArrangement, verticalAlignment, p2, 54)
            val rowKeyHash = p2.compoundKeyHash
            val rowLocals = p2.currentCompositionLocalMap
            val rowMaterialized = p2.materializeModifier(rowModifier)
            val constructor = ComposeUiNode.Constructor
            // On first composition a new node is created. Afterwards the existing node is reused
            // and only its properties are updated.
            p2.startReusableNode()
            if (p2.inserting) {
                p2.createNode(constructor)
            } else {
                p2.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater<ComposeUiNode>(p2).set(rowPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater<ComposeUiNode>(p2).set(rowLocals, setLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is pushed to the node only when inserting or when it differs from the
            // remembered one, which avoids redundant writes on recomposition.
            if (p2.inserting || p2.rememberedValue() != rowKeyHash) {
                p2.updateRememberedValue(rowKeyHash)
                p2.apply(rowKeyHash, setCompositeKeyHash)
            }
            val setModifier = ComposeUiNode.SetModifier
            Updater<ComposeUiNode>(p2).set(rowMaterialized, setModifier)

            // Column node: title and description
            val columnModifier = RowScope.a()
            // The nested column repeats the row's node setup but reuses the same constructor and
            // setter references.
            val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, p2, 0)
            val columnKeyHash = p2.compoundKeyHash
            val columnLocals = p2.currentCompositionLocalMap
            val columnMaterialized = p2.materializeModifier(columnModifier)
            p2.startReusableNode()
            if (p2.inserting) {
                p2.createNode(constructor)
            } else {
                p2.useNode()
            }
            Updater<ComposeUiNode>(p2).set(columnPolicy, setMeasurePolicy)
            Updater<ComposeUiNode>(p2).set(columnLocals, setLocals)
            if (p2.inserting || p2.rememberedValue() != columnKeyHash) {
                p2.updateRememberedValue(columnKeyHash)
                p2.apply(columnKeyHash, setCompositeKeyHash)
            }
            Updater<ComposeUiNode>(p2).set(columnMaterialized, setModifier)
            val titleSize = 18.sp
            val titleWeight = FontWeight.k
            val titleColor = Color.d
            Text(
                "Приоритет при просмотре",
                null, titleColor, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                p2, 200070, 0, 131026,
            )
            s.b_2.b(p2, Modifier.height(4.dp))
            // The when covers both ProfileScreenState values, SPEED and QUALITY, so each state
            // gets its own description without an else branch.
            val text =
                when (entryState) {
                    ProfileScreenState.SPEED -> "Начинаем с видео, которое включается сразу. Не успевает загружаться — переключим на попроще сами"
                    ProfileScreenState.QUALITY -> "Начинаем с лучшего качества, даже если его нужно подождать. Не успевает загружаться — ждём"
                }
            val textSize = 14.sp
            Text(
                text,
                null, TextSecondary, textSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                p2, 3072, 0, 131058,
            )
            // This closes the column node. The following children belong to the row again, so this
            // call must come before the gap and the value label.
            p2.endNode()

            s.b_2.b(p2, Modifier.width(gap))
            // The same state picks a short label shown at the row's end.
            val text2 =
                when (entryState) {
                    ProfileScreenState.SPEED -> "Скорость"
                    ProfileScreenState.QUALITY -> "Качество"
                }
            Text(
                text2,
                null, titleColor, 16.sp, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                p2, 3456, 0, 131058,
            )
            // This closes the row node opened at the top of the branch. Start and end calls must
            // stay paired for the node tree to stay consistent.
            p2.endNode()
        } else {
            p2.skipToGroupEnd()
        }
    }

    private fun cacheCard(
        p2: Composer,
        p3: Int,
    ) {
        if (p3 and 17 != 16 || !p2.skipping) {
            val cardModifier = Modifier.padding(16.dp)
            // captured may be null. In that case the heading and warning still render, but the
            // size line is left out.
            val usage = captured as CacheUsage?

            // Column node: heading, current size, warning
            val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, p2, 0)
            val keyHash = p2.compoundKeyHash
            val locals = p2.currentCompositionLocalMap
            val materialized = p2.materializeModifier(cardModifier)
            val constructor = ComposeUiNode.Constructor
            p2.startReusableNode()
            if (p2.inserting) {
                p2.createNode(constructor)
            } else {
                p2.useNode()
            }
            Updater<ComposeUiNode>(p2).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(p2).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (p2.inserting || p2.rememberedValue() != keyHash) {
                p2.updateRememberedValue(keyHash)
                p2.apply(keyHash, setCompositeKeyHash)
            }
            Updater<ComposeUiNode>(p2).set(materialized, ComposeUiNode.SetModifier)
            Text("Место под кэш", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 6, 0, 131070)
            // The optional size line sits in a replaceable group so its presence or absence does
            // not shift the slots of the warning text after it.
            p2.startReplaceableGroup(1669919713)
            if (usage != null) {
                Text(
                    formatSize(usage.size),
                    null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 0, 0, 131070,
                )
            }
            p2.endReplaceableGroup()
            Text(
                "Уменьшение может очистить часть кэша",
                null, 0L, 13.sp, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, p2, 3078, 0, 131062,
            )
            p2.endNode()
        } else {
            p2.skipToGroupEnd()
        }
    }
}
