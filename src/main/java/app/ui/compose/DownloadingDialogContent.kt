/*
 * Draws the body of a download-progress dialog as a Compose content lambda, and one class fills
 * two roles chosen by mode. Any mode other than 0 builds a new mode-0 instance with the same
 * fields, wraps it with rememberComposableLambda and hands it to UpdateDialogs.showColumnContent. Mode 0
 * then emits, in order, a title, a version line, a rounded progress track with its filled part, a
 * progress line with byte counts, and an end-aligned row with a Cancel button. The button and a
 * remembered effect share focusRequester, and onCancel goes straight to the button. Every path
 * returns Unit, and every path skips its work when the composer allows skipping.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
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
import androidx.tv.material3.Text
import app.filegrid.DialogColumns
import app.filegrid.FocusEffect
import app.filegrid.composableAs
import app.filegrid.draw
import app.filegrid.setNode
import app.filegrid.string
import app.format.LambdaCache
import app.install.DownloadingStatus
import app.ui2.UpdateDialogs
import hashing.HashUtil
import kotlinx.coroutines.CoroutineScope
import org.tordelor.tv.R
import theme.AppColors

/**
 * Holds the dialog's inputs as plain fields that invoke reads on every run, so new values only
 * show up when a new instance is composed. updateInfo supplies the version and the percentage.
 * downloadedBytes and totalBytes go unchanged into the progress string, and progressFraction only
 * drives the filled part of the track.
 */
class DownloadingDialogContent(
    val updateInfo: DownloadingStatus,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val progressFraction: Float,
    val onCancel: Function0<Unit>,
    val focusRequester: FocusRequester,
    val mode: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 a Number, or the casts throw ClassCastException; the method
     * always returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = p1 as Composer
                // Only the low two bits of p2 are checked. When they equal 2 and the composer
                // reports that it may skip, nothing is emitted and skipToGroupEnd keeps the
                // earlier output. For example, p2 = 6 gives 6 and 3 = 2, so a skipping composer
                // skips; p2 = 7 gives 3, so the body runs.
                val changed = (p2 as Number).toInt() and 3
                if (changed == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                } else {
                    // Resolved through the composer on each run that is not skipped, so the title
                    // tracks the current resources.
                    val title = composer.string(R.string.update_downloading_title)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    val textColor = Color.White
                    composer.draw { Text(title, color = textColor, fontSize = titleSize, fontWeight = titleWeight) }
                    // Shared base for every modifier chain below; each chain is built from it and
                    // the base itself is reused as it stands.
                    val modifier = Modifier
                    composer.draw { Spacer(modifier.height(6.dp)) }
                    // A one-slot array carries the release version from updateInfo as the only
                    // format argument for the version string.
                    val versionArgs = arrayOfNulls<Any>(1) as Array<Any>
                    val status = updateInfo
                    versionArgs[0] = status.manifest.version
                    val versionText = composer.string(R.string.update_downloading_version, *versionArgs)
                    val versionSize = 15.sp
                    composer.draw { Text(versionText, color = AppColors.SECONDARY_TEXT, fontSize = versionSize) }
                    composer.draw { Spacer(modifier.height(20.dp)) }

                    // Progress track
                    val trackModifier = modifier.fillMaxWidth(1.0f).height(8.dp)
                    // The same 4f radius rounds both the track and its fill, so their corners
                    // match.
                    val cornerRadius = 4f
                    // Clipping comes before the background call, so the muted color is painted
                    // inside the rounded clip even though the shape handed to the background is a
                    // rectangle.
                    val clippedTrack = trackModifier.clip(RoundedCornerShape(cornerRadius.dp))
                    val trackColor = AppColors.muted
                    val rectangle = RectangleShape
                    val trackBackground = clippedTrack.background(trackColor, rectangle)
                    // The Box node is emitted by hand. Its measure policy, composition locals,
                    // compound key hash and materialized modifier are read before the node starts
                    // and written into it right after.
                    val boxPolicy = DialogColumns.boxPolicy(Alignment.TopStart, false)
                    val boxKeyHash = DialogColumns.keyHash(composer)
                    val boxLocals = DialogColumns.locals(composer)
                    val boxModifier = DialogColumns.materialize(composer, trackBackground)
                    val nodeConstructor = DialogColumns.constructor
                    // startReusableNode opens the node. A new node is created only while
                    // inserting; otherwise the existing one is reused. Each Updater.set below then
                    // writes into that node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = DialogColumns.setMeasurePolicy
                    setNode(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = DialogColumns.setLocals
                    setNode(composer, boxLocals, setLocals)
                    val setKeyHash = DialogColumns.setCompositeKeyHash
                    // The key hash is written only on insertion or when the remembered value
                    // differs from the current compoundKeyHash, so unchanged recompositions skip
                    // that write.
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                        HashUtil.applyCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
                    }
                    val setModifier = DialogColumns.setModifier
                    setNode(composer, boxModifier, setModifier)

                    // Filled part of the track
                    composer.draw { Box(modifier.fillMaxHeight(1.0f).fillMaxWidth(progressFraction).clip(RoundedCornerShape(cornerRadius.dp)).background(AppColors.accent, rectangle)) }
                    // end(true) closes the track node opened by startReusableNode, so the fill
                    // above must be emitted before this line to become the track's child.
                    composer.endNode()
                    composer.draw { Spacer(modifier.height(12.dp)) }
                    // The percentage comes from updateInfo.percent passed through
                    // coerceIn with bounds 0 and 100, not from progressFraction. The bar
                    // and the text therefore read different fields. downloadedBytes and totalBytes
                    // are passed as raw Long values.
                    composer.draw { Text(composer.string(R.string.update_downloading_progress, status.percent.coerceIn(0, 100), downloadedBytes, totalBytes), color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                    composer.draw { Spacer(modifier.height(22.dp)) }

                    // Button row
                    val rowModifier = modifier.fillMaxWidth(1.0f)
                    // Arrangement.End places the single Cancel button at the row's end. The row
                    // uses the same manual node steps, nodeConstructor and setters as the track.
                    val rowPolicy = DialogColumns.rowPolicy(Arrangement.End, Alignment.Top, composer, 6)
                    val rowKeyHash = DialogColumns.keyHash(composer)
                    val rowLocals = DialogColumns.locals(composer)
                    val materializedRow = DialogColumns.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, rowPolicy, setMeasurePolicy)
                    setNode(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        HashUtil.applyCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    setNode(composer, materializedRow, setModifier)
                    val cancelLabel = composer.string(R.string.update_action_cancel)
                    val requester = focusRequester
                    // The button modifier and the remembered effect below both receive this same
                    // requester, so both refer to one FocusRequester.
                    val buttonModifier = modifier.focusRequester(requester)
                    composer.draw { UpdateDialogs.showTextWithAction(cancelLabel, onCancel, buttonModifier) }
                    // The slot under this key is read first. A new PlaybackCoroutine2 is built and
                    // stored only when the slot holds Composer.Empty, so later recompositions
                    // reuse the first effect object.
                    var focusEffect = LambdaCache.cachedValue(-1481656958, composer, true)
                    if (focusEffect === Composer.Empty) {
                        focusEffect = FocusEffect(requester, null, 9)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as (Any?, Any?) -> Any?
                    // end(false) is called before launchEffect, so the effect is registered after
                    // the row's contents; launchEffect gets Unit as its key.
                    composer.endReplaceGroup()
                    composer.draw { LaunchedEffect(Unit, effect as suspend CoroutineScope.() -> Unit) }
                }
            }

            else -> {
                // Wrapper role: it runs the same skip check on the low two bits of p2 as mode 0
                // does.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                } else {
                    val requester = focusRequester
                    // A new mode-0 instance is built on every run that is not skipped. Only mode
                    // changes; every other field is passed through as it is, and the instance goes
                    // to rememberComposableLambda under a fixed key.
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(1349674780, true, DownloadingDialogContent(
                                updateInfo,
                                downloadedBytes,
                                totalBytes,
                                progressFraction,
                                onCancel,
                                requester,
                                0,
                            )))) }
                }
            }
        }
        return Unit
    }
}
