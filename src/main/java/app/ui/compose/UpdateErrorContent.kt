/*
 * Draws an error dialog body whose title and message come from resource ids supplied by the
 * caller, followed by a trailing button row. canRetry decides both whether a Retry button is
 * emitted and which button carries the focus handle, so exactly one button holds the handle in
 * either case. A FocusEffect kept in the composition is launched after the row with that same
 * handle. The wrapper mode copies every field into a mode-0 instance inside the dialog frame.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
 * Dialog content with a title, a message, a close button and an optional retry button.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdateErrorContent(
    @JvmField val titleRes: Int,
    @JvmField val messageRes: Int,
    @JvmField val onClose: () -> Unit,
    @JvmField val canRetry: Boolean,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val onRetry: () -> Unit,
    @JvmField val mode: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        when (mode) {
            0 -> {
                val composer = composerObject as Composer
                // Only the low two bits of changed matter. For example 6 gives 2, which permits
                // skipping when canSkip holds, while 7 gives 3 and always runs the body.
                val changedBits = (changed as Number).toInt() and 3
                val unit = Unit
                if (changedBits == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Both ids are resolved through Strings.get on every run of the body, so any
                    // valid string resource id can be shown here.
                    val title = composer.string(this.titleRes)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text(title, color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    val modifier = Modifier
                    composer.draw { Spacer(modifier.height(12.dp)) }
                    val message = composer.string(messageRes)
                    val messageSize = 15.sp
                    composer.draw { Text(message, color = AppColors.SECONDARY_TEXT, fontSize = messageSize) }
                    composer.draw { Spacer(modifier.height(24.dp)) }
                    val buttonRowModifier = modifier.fillMaxWidth(1.0f)
                    val buttonRowPolicy = DialogColumns.rowPolicy(
                        Arrangement.End,
                        Alignment.CenterVertically,
                        composer,
                        54,
                    )
                    val buttonRowKeyHash = DialogColumns.keyHash(composer)
                    val buttonRowLocals = DialogColumns.locals(composer)
                    val buttonRowMaterialized = DialogColumns.materialize(composer, buttonRowModifier)
                    val nodeConstructor = DialogColumns.constructor
                    // Reuse the layout node when recomposing, create it when inserting
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, buttonRowPolicy, DialogColumns.setMeasurePolicy)
                    setNode(composer, buttonRowLocals, DialogColumns.setLocals)
                    val setCompositeKeyHash = DialogColumns.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != buttonRowKeyHash) {
                        HashUtil.applyCompositeKeyHash(buttonRowKeyHash, composer, buttonRowKeyHash, setCompositeKeyHash)
                    }
                    setNode(composer, buttonRowMaterialized, DialogColumns.setModifier)
                    val closeLabel = composer.string(R.string.update_action_close)
                    val focusRequester = this.focusRequester
                    val canRetry = canRetry
                    // Focus goes to the retry button when it is shown, else to the close button
                    val closeModifier = if (canRetry) {
                        modifier
                    } else {
                        modifier.focusRequester(focusRequester)
                    }
                    composer.draw { UpdateDialogs.showTextWithAction(closeLabel, onClose, closeModifier) }
                    // The replace group surrounds the optional Retry button, so the button can
                    // appear or disappear while the groups after it keep their positions. The
                    // end(false) after the block closes it.
                    composer.startReplaceGroup(1328575168)
                    if (canRetry) {
                        composer.draw { Spacer(modifier.width(14.dp)) }
                        val retryLabel = composer.string(R.string.update_action_retry)
                        val retryModifier = modifier.focusRequester(focusRequester)
                        composer.draw { UpdateDialogs.showDetailsText(retryLabel, this.onRetry, retryModifier) }
                    }
                    composer.endReplaceGroup()
                    // Closes the button row node after its last child.
                    composer.endNode()
                    // Keeps the FocusEffect in the composition. Composer.Empty is seen only before
                    // the first store, so one instance is created and then reused on
                    // recomposition.
                    composer.startReplaceGroup(-1287626337)
                    var focusEffect = composer.rememberedValue()
                    if (focusEffect === Composer.Empty) {
                        focusEffect = FocusEffect(focusRequester, null, 14)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    // Launched after whichever button carries the handle has been emitted, keyed
                    // by the constant unit value so the key never changes between recompositions.
                    composer.draw { LaunchedEffect(Unit, focusEffectBlock as suspend CoroutineScope.() -> Unit) }
                }
                return unit
            }
            else -> {
                val composer = composerObject as Composer
                // The wrapper applies the same two-bit skip test before framing the content.
                if (((changed as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val onRetry = this.onRetry
                    // The content instance receives this instance's ids, callbacks, retry flag and
                    // focus handle with mode 0, so both share the same focus handle. The fixed key
                    // identifies the lambda within the composition.
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(-365912558, true, UpdateErrorContent(this.titleRes, messageRes, onClose, canRetry, this.focusRequester, onRetry, 0)))) }
                }
                return Unit
            }
        }
    }
}
