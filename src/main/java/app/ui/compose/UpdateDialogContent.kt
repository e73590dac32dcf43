/*
 * Draws the bodies of two update dialogs, picked by mode. One is a permission notice with a
 * bordered manual-path text and a Close button; the other is a checking-in-progress notice with a
 * circular indicator and a Cancel button. Mode 1 and any mode other than 0, 1 or 2 are wrappers:
 * they build a new instance in mode 0 or 2, wrap it with rememberComposableLambda and pass it to
 * UpdateDialogs.showColumnContent. Content modes emit nodes by hand in a fixed order: start a reusable
 * node, create or reuse it, set the measure policy, locals, key hash and modifier, emit the
 * children, then end it. In both content modes onDismiss is the button's action, and
 * focusRequester ties the button to a remembered launched effect.
 */
package app.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.filegrid.DialogColumns
import app.filegrid.FocusEffect
import app.filegrid.composableAs
import app.filegrid.draw
import app.filegrid.setNode
import app.filegrid.string
import app.format.LambdaCache
import app.ui2.UpdateDialogs
import hashing.HashUtil
import kotlinx.coroutines.CoroutineScope
import org.tordelor.tv.R
import theme.AppColors

/**
 * One class serves four roles through mode. onDismiss and focusRequester are shared by all of
 * them, and the wrapper modes forward both unchanged to the instance they create.
 */
class UpdateDialogContent(
    val onDismiss: Function0<Unit>,
    val focusRequester: FocusRequester,
    val mode: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 a Number, or the casts throw; every branch ends in Unit, which
     * the when expression returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The empty-slot sentinel and the base modifier are read once here and shared by every
        // branch below.
        val empty = Composer.Empty
        val modifier = Modifier
        return when (mode) {
            0 -> {
                val composer = p1 as Composer
                // The body runs unless the low two bits of p2 equal 2 and the composer may skip.
                // For example, p2 = 2 with a skipping composer goes to skipToGroupEnd, while p2 =
                // 3 always runs the body.
                if (((p2 as Number).toInt() and 3) != 2 || !composer.skipping) {
                    // Title
                    val title = composer.string(R.string.update_permission_title)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    val textColor = Color.White
                    composer.draw { Text(title, color = textColor, fontSize = titleSize, fontWeight = titleWeight) }

                    // Spacer
                    val horizontalPadding = 14f
                    // horizontalPadding (14f) feeds both this spacer and the first value passed to
                    // the padding of the bordered box, so changing it changes both places.
                    composer.draw { Spacer(modifier.height(horizontalPadding.dp)) }

                    // Manual Path Description, inside a bordered box
                    val boxBase = modifier.fillMaxWidth(1.0f)
                    // One 10f radius serves both the clip and the border shape, so the clip and
                    // the border use the same rounded corners.
                    val cornerRadius = 10f
                    val clippedBox = boxBase.clip(RoundedCornerShape(cornerRadius.dp))
                    // Only the stroke's width and brush are used; they are passed to
                    // BorderModifiers.border on the already clipped modifier.
                    val stroke = BorderStroke(androidx.compose.ui.unit.Dp(1f), AppColors.muted)
                    val borderShape = RoundedCornerShape(cornerRadius.dp)
                    // The clip and then the border are applied before the padding receives 14f and 12f,
                    // so the bordered, clipped layer comes first in the chain.
                    val boxModifier = clippedBox.border(stroke.width, stroke.brush, borderShape).padding(horizontalPadding.dp, 12.dp)
                    // The Box node is emitted by hand. Its policy, locals, key hash and
                    // materialized modifier are captured before startReusableNode and written into
                    // the node right after it is created or reused.
                    val boxPolicy = DialogColumns.boxPolicy(Alignment.TopStart, false)
                    val boxKeyHash = DialogColumns.keyHash(composer)
                    val boxLocals = DialogColumns.locals(composer)
                    val materializedBox = DialogColumns.materialize(composer, boxModifier)
                    val nodeConstructor = DialogColumns.constructor
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    val setMeasurePolicy = DialogColumns.setMeasurePolicy
                    setNode(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = DialogColumns.setLocals
                    setNode(composer, boxLocals, setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    // The key hash is written only on insertion or when the remembered hash
                    // differs from compoundKeyHash; an unchanged recomposition skips it.
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) HashUtil.applyCompositeKeyHash(
                        boxKeyHash,
                        composer,
                        boxKeyHash,
                        setKeyHash
                    )
                    val setModifier = DialogColumns.setModifier
                    setNode(composer, materializedBox, setModifier)
                    // The manual-path text is the box's only child. It must be emitted before
                    // end(true) so that it lands inside the bordered box.
                    composer.draw { Text(composer.string(R.string.update_permission_manual_path), color = textColor, fontSize = 15.sp) }
                    // Closes the bordered box node, so the spacer that follows is a sibling and
                    // not a child.
                    composer.endNode()

                    // Spacer
                    composer.draw { Spacer(modifier.height(22.dp)) }

                    // Close button row
                    val rowModifier = modifier.fillMaxWidth(1.0f)
                    // Arrangement.End pushes the Close button to the end, centered vertically. The
                    // row reuses nodeConstructor and the setters captured for the box, with the
                    // same create-or-reuse steps.
                    val rowPolicy = DialogColumns.rowPolicy(Arrangement.End, Alignment.CenterVertically, composer, 54)
                    val rowKeyHash = DialogColumns.keyHash(composer)
                    val rowLocals = DialogColumns.locals(composer)
                    val materializedRow = DialogColumns.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    setNode(composer, rowPolicy, setMeasurePolicy)
                    setNode(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) HashUtil.applyCompositeKeyHash(
                        rowKeyHash,
                        composer,
                        rowKeyHash,
                        setKeyHash
                    )
                    setNode(composer, materializedRow, setModifier)
                    val closeLabel = composer.string(R.string.update_action_close)
                    // The button modifier and the remembered effect below both receive
                    // focusRequester, so they refer to one FocusRequester.
                    val buttonModifier = modifier.focusRequester(focusRequester)
                    composer.draw { UpdateDialogs.showTextWithAction(closeLabel, onDismiss, buttonModifier) }
                    // The effect is remembered under a key of its own, distinct from mode 2's, so
                    // each content mode keeps a separate effect object. A new PlaybackCoroutine2
                    // is built and stored only while the slot still holds the empty sentinel.
                    var focusEffect = LambdaCache.cachedValue(-412314044, composer, true)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focusRequester, null, 10)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    // end(false) is called before launchEffect, so the effect is registered after
                    // the row's contents, with Unit as its key.
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // Wrapper for the permission body: it builds a mode-0 instance with the same onDismiss
            // and focusRequester and shows it through showColumnContent under a fixed lambda key.
            1 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.skipping) {
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(-359613991, true, UpdateDialogContent(onDismiss, focusRequester, 0)))) }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // Checking body: it reuses the downloading title string, followed by a status row and
            // a Cancel row, and applies the same skip rule as mode 0.
            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.skipping) {
                    val title = composer.string(R.string.update_downloading_title)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text(title, color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    composer.draw { Spacer(modifier.height(16.dp)) }

                    // Progress indicator next to the status text
                    val verticalAlignment = Alignment.CenterVertically
                    // Arrangement.spacedBy(14.dp) separates the indicator from the text, and both are centered
                    // vertically. The row's modifier is the bare base modifier, unlike the
                    // full-row chains used for the button rows.
                    val statusPolicy = DialogColumns.rowPolicy(Arrangement.spacedBy(14.dp), verticalAlignment, composer, 54)
                    val statusKeyHash = DialogColumns.keyHash(composer)
                    val statusLocals = DialogColumns.locals(composer)
                    val materializedStatus = DialogColumns.materialize(composer, modifier)
                    // nodeConstructor and the setters captured here are reused by the Cancel row
                    // further down.
                    val nodeConstructor = DialogColumns.constructor
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    val setMeasurePolicy = DialogColumns.setMeasurePolicy
                    setNode(composer, statusPolicy, setMeasurePolicy)
                    val setLocals = DialogColumns.setLocals
                    setNode(composer, statusLocals, setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != statusKeyHash) HashUtil.applyCompositeKeyHash(
                        statusKeyHash,
                        composer,
                        statusKeyHash,
                        setKeyHash
                    )
                    val setModifier = DialogColumns.setModifier
                    setNode(composer, materializedStatus, setModifier)
                    // No value from this class is passed to the indicator, so it is not tied to
                    // any download amount; only the accent and muted colors and 3f come from here.
                    composer.draw { CircularProgressIndicator(modifier.size(26.dp), AppColors.accent, 3.dp, AppColors.muted) }
                    // Status text in the secondary color, emitted inside the row node so that it
                    // sits beside the indicator.
                    val checkingText = composer.string(R.string.about_updates_checking)
                    val checkingSize = 15.sp
                    composer.draw { Text(checkingText, color = AppColors.SECONDARY_TEXT, fontSize = checkingSize) }
                    // Closes the status row before the next spacer, so the spacer is not a child
                    // of the row.
                    composer.endNode()
                    composer.draw { Spacer(modifier.height(22.dp)) }

                    // Cancel button row
                    val rowModifier = modifier.fillMaxWidth(1.0f)
                    // The Cancel row is aligned to the end and top. onDismiss doubles as the
                    // cancel action, because this class has no separate cancel callback.
                    val rowPolicy = DialogColumns.rowPolicy(Arrangement.End, Alignment.Top, composer, 6)
                    val rowKeyHash = DialogColumns.keyHash(composer)
                    val rowLocals = DialogColumns.locals(composer)
                    val materializedRow = DialogColumns.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeConstructor)
                    else composer.useNode()
                    setNode(composer, rowPolicy, setMeasurePolicy)
                    setNode(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) HashUtil.applyCompositeKeyHash(
                        rowKeyHash,
                        composer,
                        rowKeyHash,
                        setKeyHash
                    )
                    setNode(composer, materializedRow, setModifier)
                    val cancelLabel = composer.string(R.string.update_action_cancel)
                    val buttonModifier = modifier.focusRequester(focusRequester)
                    composer.draw { UpdateDialogs.showTextWithAction(cancelLabel, onDismiss, buttonModifier) }
                    // A separate remember key for this mode's effect; the effect object is created
                    // once, when the slot is empty, and reused afterwards.
                    var focusEffect = LambdaCache.cachedValue(-94739331, composer, true)
                    if (focusEffect === empty) {
                        focusEffect = FocusEffect(focusRequester, null, 12)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            else -> {
                // Any mode other than 0, 1 or 2 wraps a mode-2 instance, so values such as 3 or -1
                // both show the checking body.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) != 2 || !composer.skipping) {
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(1614752585, true, UpdateDialogContent(onDismiss, focusRequester, 2)))) }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
