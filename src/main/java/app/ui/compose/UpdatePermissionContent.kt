/*
 * Builds the body of the update-permission dialog by emitting layout nodes straight into the
 * composer. It produces a header row with a tinted icon box and the title, then the body text, an
 * outlined note box, and a trailing row with Cancel and Open-settings buttons. Each node follows
 * one sequence: capture its measure policy, key hash, locals and materialized modifier, start or
 * reuse the node, write those values, then emit its children. The shared focus handle is attached
 * to the Open-settings button and also handed to a FocusEffect launched after the buttons. The
 * icon vector lives in the shared IconCache, so it is built only when that cache is still empty.
 */
package app.ui.compose

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.ui.focus.FocusRequesterModifierKt

import borders.Borders

import callbacks.Callback0
import callbacks.Callback2

import common.FocusEffect
import common.IconCache

import core.UnitValue

import dialogs.DialogParts

import focus.FocusHandle

import graphics.BasicShapes
import graphics.ColorValues
import graphics.SolidFill

import helpers.Clipping
import helpers.TextUnits

import keys.CompositeKeys

import lambdas.ComposableLambdas

import layout.Arrangements
import layout.BoxLayouts
import layout.RowPolicies
import layout.SpacedBy
import layout.Spacers

import material.IconViews
import material.Texts

import node.UiNodeOps

import org.tordelor.torrent.libtorrent.Strokes
import org.tordelor.tv.R

import resources.Strings

import runtime.ComposeRuntime
import runtime.CompositionComposer
import runtime.Slots

import shapes.RoundCorners

import slots.SlotHelpers

import text.FontWeights

import theme.AppColors

import ui.Alignments
import ui.BaseModifier
import ui.Materializer

import vector.PathFillTypes
import vector.VectorBuilder
import vector.VectorPath

/**
 * Dialog content asking for the permission to install updates.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdatePermissionContent(
    @JvmField val onCancel: Callback0,
    @JvmField val onOpenSettings: Callback0,
    @JvmField val focusRequester: FocusHandle,
    @JvmField val mode: Int,
) : Callback2 {
    /**
     * Composable body whose changed argument is a flag word of which only the low two bits are
     * read. For example, changed 6 gives 6 and 3 = 2, so if canSkip also holds, skipToGroupEnd
     * leaves the previous output in place. Changed 7 gives 3, so the body always runs. Both modes
     * return the shared UnitValue.
     */
    override fun invoke(
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        val unit = UnitValue.INSTANCE
        val focusRequester = this.focusRequester
        val onOpenSettings = this.onOpenSettings
        when (mode) {
            0 -> {
                val composer = composerObject as CompositionComposer
                if (((changed as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val centerVertically = Alignments.CENTER_VERTICALLY
                    val defaultArrangement = Arrangements.START
                    val gap = 14f
                    // The header spaces its children 14 apart through SpacedBy(gap) and centers
                    // them vertically. The same gap value is reused for the spacers between
                    // sections, the note's horizontal padding and the space between the buttons,
                    // so changing it moves all of them together.
                    val headerRowPolicy = RowPolicies.measurePolicy(SpacedBy(gap), centerVertically, composer, 54)
                    // Key hash and local map are read before the node is started, then written
                    // onto it once it has been created or reused.
                    val headerRowKeyHash = composer.compoundKeyHash
                    val headerRowLocals = composer.currentLocalMap()
                    val modifier = BaseModifier.INSTANCE
                    val headerRowModifier = Materializer.materialize(composer, modifier)
                    val nodeConstructor = UiNodeOps.CONSTRUCTOR
                    // Reuse the layout node when recomposing, create it when inserting
                    composer.startReusableNode()
                    // On first composition inserting is true and a fresh node is built with the
                    // shared constructor. On recomposition the node already at this position is
                    // reused instead, so the layout node survives across recompositions.
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = UiNodeOps.SET_MEASURE_POLICY
                    ComposeRuntime.updateNode(composer, headerRowPolicy, setMeasurePolicy)
                    val setLocals = UiNodeOps.SET_LOCALS
                    ComposeRuntime.updateNode(composer, headerRowLocals, setLocals)
                    val setCompositeKeyHash = UiNodeOps.SET_COMPOSITE_KEY_HASH
                    // The composite key hash is written on insertion, or when the value remembered
                    // here differs from the current hash. An unchanged hash on recomposition skips
                    // the write.
                    if (composer.inserting || composer.rememberedValue() != headerRowKeyHash) {
                        CompositeKeys.update(headerRowKeyHash, composer, headerRowKeyHash, setCompositeKeyHash)
                    }
                    val setModifier = UiNodeOps.SET_MODIFIER
                    ComposeRuntime.updateNode(composer, headerRowModifier, setModifier)
                    // The icon box is 38 square. Clip comes before background, so the accent fill
                    // at 16 percent alpha takes the 10 rounded corners even though background is
                    // given the plain rectangle shape.
                    val iconBoxSized = SizeKt.size(modifier, 38f)
                    // The same radius is used by the icon box clip and by both the clip and the
                    // border of the note box, so all their corners match.
                    val cornerRadius = 10f
                    val iconBoxClipped = Clipping.clip(iconBoxSized, RoundCorners.of(cornerRadius))
                    val accent = AppColors.ACCENT
                    val iconBoxModifier = BackgroundKt.background(
                        iconBoxClipped,
                        ColorValues.copyWithAlpha(accent, 0.16f),
                        BasicShapes.RECTANGLE,
                    )
                    // Centers the single icon child inside the 38 box, leaving 8 of space around
                    // the 22 icon.
                    val iconBoxPolicy = BoxLayouts.measurePolicy(Alignments.CENTER, false)
                    val iconBoxKeyHash = composer.compoundKeyHash
                    val iconBoxLocals = composer.currentLocalMap()
                    val iconBoxMaterialized = Materializer.materialize(composer, iconBoxModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    ComposeRuntime.updateNode(composer, iconBoxPolicy, setMeasurePolicy)
                    ComposeRuntime.updateNode(composer, iconBoxLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != iconBoxKeyHash) {
                        CompositeKeys.update(iconBoxKeyHash, composer, iconBoxKeyHash, setCompositeKeyHash)
                    }
                    ComposeRuntime.updateNode(composer, iconBoxMaterialized, setModifier)
                    // The icon vector is built once and cached
                    var icon = IconCache.verifiedUser
                    if (icon == null) {
                        val builder = VectorBuilder("Outlined.VerifiedUser", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = PathFillTypes.DEFAULT
                        val fill = SolidFill(ColorValues.DEFAULT_FILL)
                        // The path has three subpaths, each opened by moveTo and ended by close.
                        // It mixes absolute and relative commands, and relative ones are offsets
                        // from the current point: after lineTo(3, 5), verticalLineToRelative(6)
                        // ends at (3, 11).
                        val path = VectorPath(0)
                        path.moveTo(12.0f, 1.0f)
                        path.lineTo(3.0f, 5.0f)
                        path.verticalLineToRelative(6.0f)
                        path.curveToRelative(0.0f, 5.55f, 3.84f, 10.74f, 9.0f, 12.0f)
                        path.curveToRelative(5.16f, -1.26f, 9.0f, -6.45f, 9.0f, -12.0f)
                        path.lineTo(21.0f, 5.0f)
                        path.lineToRelative(-9.0f, -4.0f)
                        path.close()
                        path.moveTo(19.0f, 11.0f)
                        path.curveToRelative(0.0f, 4.52f, -2.98f, 8.69f, -7.0f, 9.93f)
                        path.curveToRelative(-4.02f, -1.24f, -7.0f, -5.41f, -7.0f, -9.93f)
                        path.lineTo(5.0f, 6.3f)
                        path.lineToRelative(7.0f, -3.11f)
                        path.lineToRelative(7.0f, 3.11f)
                        path.lineTo(19.0f, 11.0f)
                        path.close()
                        path.moveTo(7.41f, 11.59f)
                        path.lineTo(6.0f, 13.0f)
                        path.lineToRelative(4.0f, 4.0f)
                        path.lineToRelative(8.0f, -8.0f)
                        path.lineToRelative(-1.41f, -1.42f)
                        path.lineTo(10.0f, 14.17f)
                        path.close()
                        // All collected path nodes share one solid fill of the default fill color,
                        // and build() turns the builder into the image that is stored in the cache
                        // next.
                        VectorBuilder.addPath(builder, path.nodes, fill)
                        icon = builder.build()
                        IconCache.verifiedUser = icon
                    }
                    val iconSize = 22f
                    // The icon is drawn at 22 and tinted with the same accent color whose 16
                    // percent copy fills the box behind it.
                    IconViews.icon(icon, null, SizeKt.size(modifier, iconSize), accent, composer, 432)
                    // Closes the icon box node, so the title that follows becomes the header row's
                    // second child, placed 14 after the box.
                    composer.end(true)
                    val title = Strings.get(R.string.update_permission_title, composer)
                    val titleSize = TextUnits.sp(22)
                    val titleWeight = FontWeights.TITLE
                    val textColor = ColorValues.PRIMARY_TEXT
                    Texts.text(
                        title, null, textColor, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 200064, 0, 131026,
                    )
                    // Closes the header row. The body text, spacers and note box that follow are
                    // emitted at the level of whatever node encloses this content, not inside the
                    // header.
                    composer.end(true)
                    Spacers.spacer(composer, SizeKt.height(modifier, gap))
                    Texts.text(
                        Strings.get(R.string.update_permission_body, composer), null, textColor, TextUnits.sp(15), null,
                        null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131058,
                    )
                    Spacers.spacer(composer, SizeKt.height(modifier, gap))
                    // The note box fills the width and is clipped and bordered with the same 10
                    // radius, using a 1-wide outline stroke. Padding comes last in the chain, so
                    // the 14 horizontal and 12 vertical inset sits inside the border.
                    val noteClipped = Clipping.clip(SizeKt.fillMaxWidth(modifier, 1.0f), RoundCorners.of(cornerRadius))
                    val noteStroke = Strokes.create(AppColors.OUTLINE, 1)
                    val noteShape = RoundCorners.of(cornerRadius)
                    val noteModifier = PaddingKt.padding(
                        Borders.border(noteClipped, noteStroke.width, noteStroke.brush, noteShape),
                        gap,
                        12f,
                    )
                    // The note text is centered vertically and kept at the start edge of the box.
                    val noteBoxPolicy = BoxLayouts.measurePolicy(Alignments.CENTER_START, false)
                    val noteBoxKeyHash = composer.compoundKeyHash
                    val noteBoxLocals = composer.currentLocalMap()
                    val noteBoxMaterialized = Materializer.materialize(composer, noteModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    ComposeRuntime.updateNode(composer, noteBoxPolicy, setMeasurePolicy)
                    ComposeRuntime.updateNode(composer, noteBoxLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != noteBoxKeyHash) {
                        CompositeKeys.update(noteBoxKeyHash, composer, noteBoxKeyHash, setCompositeKeyHash)
                    }
                    ComposeRuntime.updateNode(composer, noteBoxMaterialized, setModifier)
                    val note = Strings.get(R.string.update_permission_note, composer)
                    val noteSize = TextUnits.sp(13)
                    Texts.text(
                        note, null, AppColors.SECONDARY_TEXT, noteSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        null, composer, 3072, 0, 131058,
                    )
                    // Closes the note box. The spacer before the buttons reuses the icon size
                    // value, giving 22 of space.
                    composer.end(true)
                    Spacers.spacer(composer, SizeKt.height(modifier, iconSize))
                    val buttonRowModifier = SizeKt.fillMaxWidth(modifier, 1.0f)
                    // The row fills the width and uses the END arrangement, so Cancel, a 14 gap
                    // and Open settings are pushed to the trailing edge.
                    val buttonRowPolicy = RowPolicies.measurePolicy(Arrangements.END, centerVertically, composer, 54)
                    val buttonRowKeyHash = composer.compoundKeyHash
                    val buttonRowLocals = composer.currentLocalMap()
                    val buttonRowMaterialized = Materializer.materialize(composer, buttonRowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    ComposeRuntime.updateNode(composer, buttonRowPolicy, setMeasurePolicy)
                    ComposeRuntime.updateNode(composer, buttonRowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != buttonRowKeyHash) {
                        CompositeKeys.update(buttonRowKeyHash, composer, buttonRowKeyHash, setCompositeKeyHash)
                    }
                    ComposeRuntime.updateNode(composer, buttonRowMaterialized, setModifier)
                    // Cancel gets no extra modifier, so the focus handle belongs only to the
                    // Open-settings button.
                    DialogParts.secondaryButton(
                        Strings.get(R.string.update_action_cancel, composer),
                        this.onCancel,
                        null,
                        composer,
                        0,
                        4,
                    )
                    Spacers.spacer(composer, SizeKt.width(modifier, gap))
                    // The focusRequester modifier attaches the same handle that the FocusEffect
                    // below receives.
                    DialogParts.primaryButton(
                        Strings.get(R.string.update_action_open_settings, composer),
                        onOpenSettings,
                        FocusRequesterModifierKt.focusRequester(modifier, focusRequester),
                        composer,
                        0,
                    )
                    // The effect object is kept in the composition so recompositions reuse one
                    // instance. Slots.EMPTY appears only until the first value is stored, so a new
                    // FocusEffect is created only on first composition.
                    var focusEffect = SlotHelpers.openSlot(-1934883427, composer, true)
                    if (focusEffect === Slots.EMPTY) {
                        focusEffect = FocusEffect(focusRequester, null, 11)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as Callback2
                    composer.end(false)
                    // Launched after both buttons are emitted and keyed by the constant unit
                    // value, so the key never changes between recompositions.
                    ComposeRuntime.launchedEffect(composer, unit, focusEffectBlock)
                }
                return unit
            }
            else -> {
                // The wrapper mode uses the same low-two-bit skip test as the content mode before
                // building the frame.
                val composer = composerObject as CompositionComposer
                if (((changed as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    // The inner content is a new mode-0 instance built with this instance's
                    // cancel, settings and focus values. Both therefore act on the same callbacks
                    // and focus handle, and the fixed key identifies the lambda within the
                    // composition.
                    DialogParts.dialogFrame(
                        ComposableLambdas.remember(
                            236926935,
                            UpdatePermissionContent(this.onCancel, onOpenSettings, focusRequester, 0),
                            composer,
                        ),
                        composer,
                        6,
                    )
                }
                return unit
            }
        }
    }
}
