/*
 * Lays out the update-available dialog body from top to bottom: title, a version-and-size line, an
 * optional changelog section, a note, and a trailing Later/Update button row. The changelog
 * section is emitted only when the list is non-empty. It holds a divider, a header and a column of
 * bullet rows inside its own replace group, so it can appear or vanish between compositions.
 * Layout nodes are emitted directly into the composer with the start-or-reuse node sequence. The
 * focus handle attached to the Update button is also handed to a FocusEffect launched at the end.
 * The wrapper mode copies every constructor value unchanged into the content instance it frames.
 */
package app.ui.compose

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.ui.focus.FocusRequesterModifierKt

import callbacks.Callback0
import callbacks.Callback2

import common.FocusEffect

import core.UnitValue

import dialogs.DialogParts

import focus.FocusHandle

import graphics.BasicShapes
import graphics.ColorValues

import helpers.Clipping
import helpers.TextUnits

import keys.CompositeKeys

import lambdas.ComposableLambdas

import layout.Arrangements
import layout.BoxLayouts
import layout.ColumnPolicies
import layout.RowPolicies
import layout.SpacedBy
import layout.Spacers

import material.Texts

import node.UiNodeOps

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

import app.install.AvailableStatus

/**
 * Dialog content announcing an available update with its version, size and changelog.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdateAvailableContent(
    @JvmField val status: AvailableStatus,
    @JvmField val size: Long,
    @JvmField val changelog: List<String>,
    @JvmField val onLater: Callback0,
    @JvmField val onUpdate: Callback0,
    @JvmField val focusRequester: FocusHandle,
    @JvmField val mode: Int,
) : Callback2 {
    /**
     * Only the low two bits of changed are read. When they equal 2 and the composer can skip, the
     * whole body is skipped and the previous output stays; for example changed 6 qualifies, but 7
     * never does.
     */
    override fun invoke(
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        val unit = UnitValue.INSTANCE
        when (mode) {
            0 -> {
                // One rectangle shape serves both the divider fill and the bullet fill. The
                // bullet's roundness comes from the circle clip applied before its background.
                val rectangle = BasicShapes.RECTANGLE
                val composer = composerObject as CompositionComposer
                if (((changed as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val title = Strings.get(R.string.update_available_title, composer)
                    val titleSize = TextUnits.sp(24)
                    val titleWeight = FontWeights.TITLE
                    Texts.text(
                        title, null, ColorValues.PRIMARY_TEXT, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 200064, 0, 131026,
                    )
                    // The value 6 is used both as the gap under the title and as the bullet
                    // diameter.
                    val smallSize = 6f
                    val modifier = BaseModifier.INSTANCE
                    Spacers.spacer(composer, SizeKt.height(modifier, smallSize))
                    // The version comes from status.info.version and size is passed as the raw
                    // Long. The string resource receives them as first and second arguments and
                    // does all the formatting, so no unit conversion happens here.
                    val versionLine = Strings.format(
                        R.string.update_available_version_size,
                        arrayOf<Any?>(this.status.info.version, size),
                        composer,
                    )
                    val versionSize = TextUnits.sp(15)
                    val secondaryText = AppColors.SECONDARY_TEXT
                    Texts.text(
                        versionLine, null, secondaryText, versionSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        null, composer, 3072, 0, 131058,
                    )
                    // This replace group is opened and closed whether or not the list is empty. An
                    // empty changelog emits only the group start and its closing end(false), so
                    // the note and buttons after it keep the same group position either way.
                    composer.startReplaceGroup(1422980908)
                    val changelog = this.changelog
                    if (!changelog.isEmpty()) {
                        Spacers.spacer(composer, SizeKt.height(modifier, 16f))
                        // The divider is an empty box, full width and 1 tall, filled with the
                        // outline color.
                        BoxLayouts.emptyBox(
                            BackgroundKt.background(
                                SizeKt.height(SizeKt.fillMaxWidth(modifier, 1.0f), 1f),
                                AppColors.OUTLINE,
                                rectangle,
                            ),
                            composer,
                            0,
                        )
                        Spacers.spacer(composer, SizeKt.height(modifier, 14f))
                        val header = Strings.get(R.string.update_available_changelog_header, composer)
                        val headerSize = TextUnits.sp(12)
                        val headerWeight = FontWeights.HEADER
                        // The header uses 12 sp text, the header weight and 0.8 sp letter spacing,
                        // in the secondary text color.
                        val headerLetterSpacing = TextUnits.sp(0.8)
                        Texts.text(
                            header, null, secondaryText, headerSize, headerWeight, null, headerLetterSpacing, null, 0L,
                            0, false, 0, 0, null, null, composer, 12782592, 0, 130898,
                        )
                        // The value 10 is used as the gap above the list and as the horizontal
                        // space between each bullet and its text.
                        val itemGap = 10f
                        Spacers.spacer(composer, SizeKt.height(modifier, itemGap))
                        val defaultArrangement = Arrangements.START
                        // The column stacks entry rows 8 apart, aligned to the start edge.
                        val listPolicy = ColumnPolicies.measurePolicy(SpacedBy(8f), Alignments.START, composer, 6)
                        val listKeyHash = composer.compoundKeyHash
                        val listLocals = composer.currentLocalMap()
                        val listModifier = Materializer.materialize(composer, modifier)
                        val nodeConstructor = UiNodeOps.CONSTRUCTOR
                        // Reuse the layout node when recomposing, create it when inserting
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        ComposeRuntime.updateNode(composer, listPolicy, UiNodeOps.SET_MEASURE_POLICY)
                        ComposeRuntime.updateNode(composer, listLocals, UiNodeOps.SET_LOCALS)
                        val setCompositeKeyHash = UiNodeOps.SET_COMPOSITE_KEY_HASH
                        if (composer.inserting || composer.rememberedValue() != listKeyHash) {
                            CompositeKeys.update(listKeyHash, composer, listKeyHash, setCompositeKeyHash)
                        }
                        ComposeRuntime.updateNode(composer, listModifier, UiNodeOps.SET_MODIFIER)
                        // Rows are composed by position with no per-item key. Removing the first
                        // entry makes every later row recompose with the next string, and
                        // duplicate strings simply give duplicate rows.
                        composer.startReplaceGroup(1811481613)
                        for (entry in changelog) {
                            val top = Alignments.TOP
                            val entryArrangement = Arrangements.START
                            // Each entry row aligns its children to the top, so a wrapping entry
                            // keeps its bullet level with the first line rather than centered on
                            // the whole text.
                            val entryPolicy = RowPolicies.measurePolicy(SpacedBy(itemGap), top, composer, 54)
                            val entryKeyHash = composer.compoundKeyHash
                            val entryLocals = composer.currentLocalMap()
                            val entryModifier = Materializer.materialize(composer, modifier)
                            val entryConstructor = UiNodeOps.CONSTRUCTOR
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(entryConstructor)
                            } else {
                                composer.useNode()
                            }
                            ComposeRuntime.updateNode(composer, entryPolicy, UiNodeOps.SET_MEASURE_POLICY)
                            ComposeRuntime.updateNode(composer, entryLocals, UiNodeOps.SET_LOCALS)
                            val setEntryKeyHash = UiNodeOps.SET_COMPOSITE_KEY_HASH
                            if (composer.inserting || composer.rememberedValue() != entryKeyHash) {
                                CompositeKeys.update(entryKeyHash, composer, entryKeyHash, setEntryKeyHash)
                            }
                            ComposeRuntime.updateNode(composer, entryModifier, UiNodeOps.SET_MODIFIER)
                            // Padding comes before size, so the box is 13 tall and the 6 circle
                            // sits 7 below the row's top. Clip and background follow size, so only
                            // that 6 square is filled with the accent color.
                            BoxLayouts.emptyBox(
                                BackgroundKt.background(
                                    Clipping.clip(
                                        SizeKt.size(PaddingKt.padding(modifier, 0.0f, 7f, 0.0f, 0.0f), smallSize),
                                        RoundCorners.CIRCLE,
                                    ),
                                    AppColors.ACCENT,
                                    rectangle,
                                ),
                                composer,
                                0,
                            )
                            val entrySize = TextUnits.sp(15)
                            Texts.text(
                                entry, null, ColorValues.PRIMARY_TEXT, entrySize, null, null, 0L, null, 0L, 0, false, 0,
                                0, null, null, composer, 3456, 0, 131058,
                            )
                            // Closes this entry's row node before the next entry opens its own.
                            composer.end(true)
                        }
                        // The first end closes the replace group that holds the rows, and the
                        // second closes the column node. Both happen before the outer changelog
                        // group is closed.
                        composer.end(false)
                        composer.end(true)
                    }
                    composer.end(false)
                    Spacers.spacer(composer, SizeKt.height(modifier, 16f))
                    // The data-preserved note is shown whether or not a changelog exists.
                    val preservedNote = Strings.get(R.string.update_available_data_preserved, composer)
                    val preservedNoteSize = TextUnits.sp(13)
                    Texts.text(
                        preservedNote, null, AppColors.SECONDARY_TEXT, preservedNoteSize, null, null, 0L, null, 0L, 0,
                        false, 0, 0, null, null, composer, 3072, 0, 131058,
                    )
                    Spacers.spacer(composer, SizeKt.height(modifier, 22f))
                    // The button row fills the width with END arrangement, so Later, a 14 gap and
                    // Update sit at the trailing edge.
                    val buttonRowModifier = SizeKt.fillMaxWidth(modifier, 1.0f)
                    val buttonRowPolicy = RowPolicies.measurePolicy(
                        Arrangements.END,
                        Alignments.CENTER_VERTICALLY,
                        composer,
                        54,
                    )
                    val buttonRowKeyHash = composer.compoundKeyHash
                    val buttonRowLocals = composer.currentLocalMap()
                    val buttonRowMaterialized = Materializer.materialize(composer, buttonRowModifier)
                    val nodeConstructor = UiNodeOps.CONSTRUCTOR
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    ComposeRuntime.updateNode(composer, buttonRowPolicy, UiNodeOps.SET_MEASURE_POLICY)
                    ComposeRuntime.updateNode(composer, buttonRowLocals, UiNodeOps.SET_LOCALS)
                    val setCompositeKeyHash = UiNodeOps.SET_COMPOSITE_KEY_HASH
                    if (composer.inserting || composer.rememberedValue() != buttonRowKeyHash) {
                        CompositeKeys.update(buttonRowKeyHash, composer, buttonRowKeyHash, setCompositeKeyHash)
                    }
                    ComposeRuntime.updateNode(composer, buttonRowMaterialized, UiNodeOps.SET_MODIFIER)
                    // Later gets no focus modifier, so the focus handle is attached only to the
                    // Update button.
                    DialogParts.secondaryButton(Strings.get(R.string.update_action_later, composer), onLater, null, composer, 0, 4)
                    Spacers.spacer(composer, SizeKt.width(modifier, 14f))
                    val updateLabel = Strings.get(R.string.update_action_update, composer)
                    val focusRequester = this.focusRequester
                    val updateModifier = FocusRequesterModifierKt.focusRequester(modifier, focusRequester)
                    DialogParts.primaryButton(updateLabel, this.onUpdate, updateModifier, composer, 0)
                    // The effect is stored on first composition, when the slot still holds
                    // Slots.EMPTY, and reused afterwards, so the same FocusEffect instance
                    // survives recompositions.
                    var focusEffect = SlotHelpers.openSlot(1423065791, composer, true)
                    if (focusEffect === Slots.EMPTY) {
                        focusEffect = FocusEffect(focusRequester, null, 13)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as Callback2
                    composer.end(false)
                    // Keyed by the constant unit value, so the key never changes between
                    // recompositions, and launched only after the Update button carrying the
                    // handle is emitted.
                    ComposeRuntime.launchedEffect(composer, unit, focusEffectBlock)
                }
                return unit
            }
            else -> {
                val composer = composerObject as CompositionComposer
                // The wrapper applies the same two-bit skip test before building the framed
                // content.
                if (((changed as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val focusRequester = this.focusRequester
                    // The content instance is given this instance's status, size, changelog,
                    // callbacks and focus handle with mode 0. The fixed key identifies the lambda
                    // within the composition.
                    DialogParts.dialogFrame(
                        ComposableLambdas.remember(
                            -697751404,
                            UpdateAvailableContent(this.status, size, this.changelog, onLater, this.onUpdate, focusRequester, 0),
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
