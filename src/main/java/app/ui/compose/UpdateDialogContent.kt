/*
 * Draws the bodies of two update dialogs, picked by mode. One is a permission notice with a
 * bordered manual-path text and a Close button; the other is a checking-in-progress notice with a
 * circular indicator and a Cancel button. Mode 1 and any mode other than 0, 1 or 2 are wrappers:
 * they build a new instance in mode 0 or 2, wrap it with rememberComposableLambda and pass it to
 * UiUtils.showColumnContent. Content modes emit nodes by hand in a fixed order: start a reusable
 * node, create or reuse it, set the measure policy, locals, key hash and modifier, emit the
 * children, then end it. In both content modes onDismiss is the button's action, and
 * focusRequester ties the button to a remembered launched effect.
 */
package app.ui.compose

import border.BorderModifiers
import app.format.LambdaCache
import compose.ClipModifiers
import compose.TextUnits
import corners.RoundedCorners
import app.player.PlaybackCoroutine2
import focus.ClickHandler
import font.FontWeight
import graphics.Colors
import hashing.HashUtil
import lambdas.ComposableLambdas
import layout.Arrangement
import layout.Boxes
import layout.Rows
import layout.SpacedBy
import layout.Spacers
import material.MaterialText
import node.ComposeNodeHolder
import androidx.compose.foundation.BorderStroke
import org.tordelor.tv.R
import progress.CircularProgress
import resources.StringResources
import app.background.task.Composer
import app.background.task.ComposerEmpty
import app.background.task.Updater
import theme.AppColors
import ui.Alignment
import ui.ModifierCompanion
import ui.ModifierMaterializer
import app.ui2.UiUtils

/**
 * One class serves four roles through mode. onDismiss and focusRequester are shared by all of
 * them, and the wrapper modes forward both unchanged to the instance they create.
 */
class UpdateDialogContent(
    val onDismiss: Function0<Unit>,
    val focusRequester: ClickHandler,
    val mode: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 a Number, or the casts throw; every branch ends in Unit, which
     * the when expression returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The empty-slot sentinel and the base modifier are read once here and shared by every
        // branch below.
        val empty = ComposerEmpty.value
        val modifier = ModifierCompanion.instance
        return when (mode) {
            0 -> {
                val composer = p1 as Composer
                // The body runs unless the low two bits of p2 equal 2 and the composer may skip.
                // For example, p2 = 2 with a skipping composer goes to skipToGroupEnd, while p2 =
                // 3 always runs the body.
                if (((p2 as Number).toInt() and 3) != 2 || !composer.isSkipping()) {
                    // Title
                    val title = StringResources.getStringResource(R.string.update_permission_title, composer)
                    val titleSize = TextUnits.packIntAsLong(22)
                    val titleWeight = FontWeight.heading
                    val textColor = Colors.foreground
                    MaterialText.text(
                        title,
                        null,
                        textColor,
                        titleSize,
                        titleWeight,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        200064,
                        0,
                        131026
                    )

                    // Spacer
                    val horizontalPadding = 14f
                    // horizontalPadding (14f) feeds both this spacer and the first value passed to
                    // a_2.g for the bordered box, so changing it changes both places.
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, horizontalPadding))

                    // Manual Path Description, inside a bordered box
                    val boxBase = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // One 10f radius serves both the clip and the border shape, so the clip and
                    // the border use the same rounded corners.
                    val cornerRadius = 10f
                    val clippedBox = ClipModifiers.clip(boxBase, RoundedCorners.rounded(cornerRadius))
                    // Only the stroke's width and brush are used; they are passed to
                    // BorderModifiers.border on the already clipped modifier.
                    val stroke = BorderStroke(androidx.compose.ui.unit.Dp(1f), AppColors.muted)
                    val borderShape = RoundedCorners.rounded(cornerRadius)
                    // The clip and then the border are applied before a_2.g receives 14f and 12f,
                    // so the bordered, clipped layer comes first in the chain.
                    val boxModifier = androidx.compose.foundation.layout.a_2.g(
                        BorderModifiers.border(clippedBox, stroke.width, stroke.brush, borderShape),
                        horizontalPadding,
                        12f
                    )
                    // The Box node is emitted by hand. Its policy, locals, key hash and
                    // materialized modifier are captured before startReusableNode and written into
                    // the node right after it is created or reused.
                    val boxPolicy = Boxes.measurePolicy(Alignment.topStart, false)
                    val boxKeyHash = composer.compoundKeyHash
                    val boxLocals = composer.currentCompositionLocalMap()
                    val materializedBox = ModifierMaterializer.materialize(composer, boxModifier)
                    val nodeConstructor = ComposeNodeHolder.nodeConstructor
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    val setMeasurePolicy = ComposeNodeHolder.setMeasurePolicy
                    Updater.set(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = ComposeNodeHolder.setResolvedLocals
                    Updater.set(composer, boxLocals, setLocals)
                    val setKeyHash = ComposeNodeHolder.setCompositeKeyHash
                    // The key hash is written only on insertion or when the remembered hash
                    // differs from compoundKeyHash; an unchanged recomposition skips it.
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) HashUtil.applyCompositeKeyHash(
                        boxKeyHash,
                        composer,
                        boxKeyHash,
                        setKeyHash
                    )
                    val setModifier = ComposeNodeHolder.setModifier
                    Updater.set(composer, materializedBox, setModifier)
                    // The manual-path text is the box's only child. It must be emitted before
                    // end(true) so that it lands inside the bordered box.
                    MaterialText.text(
                        StringResources.getStringResource(R.string.update_permission_manual_path, composer),
                        null,
                        textColor,
                        TextUnits.packIntAsLong(15),
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        3456,
                        0,
                        131058
                    )
                    // Closes the bordered box node, so the spacer that follows is a sibling and
                    // not a child.
                    composer.end(true)

                    // Spacer
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 22f))

                    // Close button row
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // Arrangement.end pushes the Close button to the end, centered vertically. The
                    // row reuses nodeConstructor and the setters captured for the box, with the
                    // same create-or-reuse steps.
                    val rowPolicy = Rows.measurePolicy(Arrangement.end, Alignment.centerVertically, composer, 54)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap()
                    val materializedRow = ModifierMaterializer.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    Updater.set(composer, rowPolicy, setMeasurePolicy)
                    Updater.set(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) HashUtil.applyCompositeKeyHash(
                        rowKeyHash,
                        composer,
                        rowKeyHash,
                        setKeyHash
                    )
                    Updater.set(composer, materializedRow, setModifier)
                    val closeLabel = StringResources.getStringResource(R.string.update_action_close, composer)
                    // The button modifier and the remembered effect below both receive
                    // focusRequester, so they refer to one ClickHandler.
                    val buttonModifier = androidx.compose.ui.focus.a_2.b(modifier, focusRequester)
                    UiUtils.actionButton(closeLabel, onDismiss, buttonModifier, composer, 0, 0)
                    // The effect is remembered under a key of its own, distinct from mode 2's, so
                    // each content mode keeps a separate effect object. A new PlaybackCoroutine2
                    // is built and stored only while the slot still holds the empty sentinel.
                    var focusEffect = LambdaCache.cachedValue(-412314044, composer, true)
                    if (focusEffect === empty) {
                        focusEffect = PlaybackCoroutine2(focusRequester, null, 10)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as Function2<*, *, *>
                    // end(false) is called before launchEffect, so the effect is registered after
                    // the row's contents, with Unit as its key.
                    composer.end(false)
                    Updater.launchEffect(composer, Unit, effect)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // Wrapper for the permission body: it builds a mode-0 instance with the same onDismiss
            // and focusRequester and shows it through showColumnContent under a fixed lambda key.
            1 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.isSkipping()) {
                    UiUtils.showColumnContent(
                        ComposableLambdas.rememberComposableLambda(
                            -359613991,
                            UpdateDialogContent(onDismiss, focusRequester, 0),
                            composer
                        ),
                        composer,
                        6
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // Checking body: it reuses the downloading title string, followed by a status row and
            // a Cancel row, and applies the same skip rule as mode 0.
            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.isSkipping()) {
                    val title = StringResources.getStringResource(R.string.update_downloading_title, composer)
                    val titleSize = TextUnits.packIntAsLong(22)
                    val titleWeight = FontWeight.heading
                    MaterialText.text(
                        title,
                        null,
                        Colors.foreground,
                        titleSize,
                        titleWeight,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        200064,
                        0,
                        131026
                    )
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 16f))

                    // Progress indicator next to the status text
                    val verticalAlignment = Alignment.centerVertically
                    // SpacedBy(14f) separates the indicator from the text, and both are centered
                    // vertically. The row's modifier is the bare base modifier, unlike the
                    // full-row chains used for the button rows.
                    val statusPolicy = Rows.measurePolicy(SpacedBy(14f), verticalAlignment, composer, 54)
                    val statusKeyHash = composer.compoundKeyHash
                    val statusLocals = composer.currentCompositionLocalMap()
                    val materializedStatus = ModifierMaterializer.materialize(composer, modifier)
                    // nodeConstructor and the setters captured here are reused by the Cancel row
                    // further down.
                    val nodeConstructor = ComposeNodeHolder.nodeConstructor
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    val setMeasurePolicy = ComposeNodeHolder.setMeasurePolicy
                    Updater.set(composer, statusPolicy, setMeasurePolicy)
                    val setLocals = ComposeNodeHolder.setResolvedLocals
                    Updater.set(composer, statusLocals, setLocals)
                    val setKeyHash = ComposeNodeHolder.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != statusKeyHash) HashUtil.applyCompositeKeyHash(
                        statusKeyHash,
                        composer,
                        statusKeyHash,
                        setKeyHash
                    )
                    val setModifier = ComposeNodeHolder.setModifier
                    Updater.set(composer, materializedStatus, setModifier)
                    // No value from this class is passed to the indicator, so it is not tied to
                    // any download amount; only the accent and muted colors and 3f come from here.
                    CircularProgress.indicator(
                        androidx.compose.foundation.layout.c_2.j(modifier, 26f),
                        AppColors.accent,
                        3f,
                        AppColors.muted,
                        0,
                        composer,
                        390,
                        16
                    )
                    // Status text in the secondary color, emitted inside the row node so that it
                    // sits beside the indicator.
                    val checkingText = StringResources.getStringResource(R.string.about_updates_checking, composer)
                    val checkingSize = TextUnits.packIntAsLong(15)
                    MaterialText.text(
                        checkingText,
                        null,
                        AppColors.secondaryText,
                        checkingSize,
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        3072,
                        0,
                        131058
                    )
                    // Closes the status row before the next spacer, so the spacer is not a child
                    // of the row.
                    composer.end(true)
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 22f))

                    // Cancel button row
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // The Cancel row is aligned to the end and top. onDismiss doubles as the
                    // cancel action, because this class has no separate cancel callback.
                    val rowPolicy = Rows.measurePolicy(Arrangement.end, Alignment.top, composer, 6)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap()
                    val materializedRow = ModifierMaterializer.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    Updater.set(composer, rowPolicy, setMeasurePolicy)
                    Updater.set(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) HashUtil.applyCompositeKeyHash(
                        rowKeyHash,
                        composer,
                        rowKeyHash,
                        setKeyHash
                    )
                    Updater.set(composer, materializedRow, setModifier)
                    val cancelLabel = StringResources.getStringResource(R.string.update_action_cancel, composer)
                    val buttonModifier = androidx.compose.ui.focus.a_2.b(modifier, focusRequester)
                    UiUtils.actionButton(cancelLabel, onDismiss, buttonModifier, composer, 0, 0)
                    // A separate remember key for this mode's effect; the effect object is created
                    // once, when the slot is empty, and reused afterwards.
                    var focusEffect = LambdaCache.cachedValue(-94739331, composer, true)
                    if (focusEffect === empty) {
                        focusEffect = PlaybackCoroutine2(focusRequester, null, 12)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as Function2<*, *, *>
                    composer.end(false)
                    Updater.launchEffect(composer, Unit, effect)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            else -> {
                // Any mode other than 0, 1 or 2 wraps a mode-2 instance, so values such as 3 or -1
                // both show the checking body.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.isSkipping()) {
                    UiUtils.showColumnContent(
                        ComposableLambdas.rememberComposableLambda(
                            1614752585,
                            UpdateDialogContent(onDismiss, focusRequester, 2),
                            composer
                        ),
                        composer,
                        6
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
