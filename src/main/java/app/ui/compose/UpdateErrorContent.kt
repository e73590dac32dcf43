/*
 * Draws an error dialog body whose title and message come from resource ids supplied by the
 * caller, followed by a trailing button row. canRetry decides both whether a Retry button is
 * emitted and which button carries the focus handle, so exactly one button holds the handle in
 * either case. A FocusEffect kept in the composition is launched after the row with that same
 * handle. The wrapper mode copies every field into a mode-0 instance inside the dialog frame.
 */
package app.ui.compose

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.ui.focus.FocusRequesterModifierKt

import callbacks.Callback0
import callbacks.Callback2

import common.FocusEffect

import core.UnitValue

import dialogs.DialogParts

import focus.FocusHandle

import graphics.ColorValues

import helpers.TextUnits

import keys.CompositeKeys

import lambdas.ComposableLambdas

import layout.Arrangements
import layout.RowPolicies
import layout.Spacers

import material.Texts

import node.UiNodeOps

import org.tordelor.tv.R

import resources.Strings

import runtime.ComposeRuntime
import runtime.CompositionComposer
import runtime.Slots

import text.FontWeights

import theme.AppColors

import ui.Alignments
import ui.BaseModifier
import ui.Materializer

/**
 * Dialog content with a title, a message, a close button and an optional retry button.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdateErrorContent(
    @JvmField val titleRes: Int,
    @JvmField val messageRes: Int,
    @JvmField val onClose: Callback0,
    @JvmField val canRetry: Boolean,
    @JvmField val focusRequester: FocusHandle,
    @JvmField val onRetry: Callback0,
    @JvmField val mode: Int,
) : Callback2 {
    override fun invoke(
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        when (mode) {
            0 -> {
                val composer = composerObject as CompositionComposer
                // Only the low two bits of changed matter. For example 6 gives 2, which permits
                // skipping when canSkip holds, while 7 gives 3 and always runs the body.
                val changedBits = (changed as Number).toInt() and 3
                val unit = UnitValue.INSTANCE
                if (changedBits == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    // Both ids are resolved through Strings.get on every run of the body, so any
                    // valid string resource id can be shown here.
                    val title = Strings.get(this.titleRes, composer)
                    val titleSize = TextUnits.sp(22)
                    val titleWeight = FontWeights.TITLE
                    Texts.text(
                        title, null, ColorValues.PRIMARY_TEXT, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 200064, 0, 131026,
                    )
                    val modifier = BaseModifier.INSTANCE
                    Spacers.spacer(composer, SizeKt.height(modifier, 12f))
                    val message = Strings.get(messageRes, composer)
                    val messageSize = TextUnits.sp(15)
                    Texts.text(
                        message, null, AppColors.SECONDARY_TEXT, messageSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, composer, 3072, 0, 131058,
                    )
                    Spacers.spacer(composer, SizeKt.height(modifier, 24f))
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
                    // Reuse the layout node when recomposing, create it when inserting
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
                    val closeLabel = Strings.get(R.string.update_action_close, composer)
                    val focusRequester = this.focusRequester
                    val canRetry = canRetry
                    // Focus goes to the retry button when it is shown, else to the close button
                    val closeModifier = if (canRetry) {
                        modifier
                    } else {
                        FocusRequesterModifierKt.focusRequester(modifier, focusRequester)
                    }
                    DialogParts.secondaryButton(closeLabel, onClose, closeModifier, composer, 0, 0)
                    // The replace group surrounds the optional Retry button, so the button can
                    // appear or disappear while the groups after it keep their positions. The
                    // end(false) after the block closes it.
                    composer.startReplaceGroup(1328575168)
                    if (canRetry) {
                        Spacers.spacer(composer, SizeKt.width(modifier, 14f))
                        val retryLabel = Strings.get(R.string.update_action_retry, composer)
                        val retryModifier = FocusRequesterModifierKt.focusRequester(modifier, focusRequester)
                        DialogParts.primaryButton(retryLabel, this.onRetry, retryModifier, composer, 0)
                    }
                    composer.end(false)
                    // Closes the button row node after its last child.
                    composer.end(true)
                    // Keeps the FocusEffect in the composition. Slots.EMPTY is seen only before
                    // the first store, so one instance is created and then reused on
                    // recomposition.
                    composer.startReplaceGroup(-1287626337)
                    var focusEffect = composer.rememberedValue()
                    if (focusEffect === Slots.EMPTY) {
                        focusEffect = FocusEffect(focusRequester, null, 14)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as Callback2
                    composer.end(false)
                    // Launched after whichever button carries the handle has been emitted, keyed
                    // by the constant unit value so the key never changes between recompositions.
                    ComposeRuntime.launchedEffect(composer, unit, focusEffectBlock)
                }
                return unit
            }
            else -> {
                val composer = composerObject as CompositionComposer
                // The wrapper applies the same two-bit skip test before framing the content.
                if (((changed as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val onRetry = this.onRetry
                    // The content instance receives this instance's ids, callbacks, retry flag and
                    // focus handle with mode 0, so both share the same focus handle. The fixed key
                    // identifies the lambda within the composition.
                    DialogParts.dialogFrame(
                        ComposableLambdas.remember(
                            -365912558,
                            UpdateErrorContent(this.titleRes, messageRes, onClose, canRetry, this.focusRequester, onRetry, 0),
                            composer,
                        ),
                        composer,
                        6,
                    )
                }
                return UnitValue.INSTANCE
            }
        }
    }
}
