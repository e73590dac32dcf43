/*
 * Draws the body of a download-progress dialog as a Compose content lambda, and one class fills
 * two roles chosen by mode. Any mode other than 0 builds a new mode-0 instance with the same
 * fields, wraps it with rememberComposableLambda and hands it to UiUtils.showColumnContent. Mode 0
 * then emits, in order, a title, a version line, a rounded progress track with its filled part, a
 * progress line with byte counts, and an end-aligned row with a Cancel button. The button and a
 * remembered effect share focusRequester, and onCancel goes straight to the button. Every path
 * returns Unit, and every path skips its work when the composer allows skipping.
 */
package app.ui.compose

import app.format.LambdaCache
import compose.ClipModifiers
import compose.TextUnits
import corners.RoundedCorners
import app.player.PlaybackCoroutine2
import focus.ClickHandler
import font.FontWeight
import graphics.Colors
import graphics.ShapeDefaults
import hashing.HashUtil
import lambdas.ComposableLambdas
import layout.Arrangement
import layout.Boxes
import layout.Rows
import layout.Spacers
import material.MaterialText
import node.ComposeNodeHolder
import org.tordelor.tv.R
import resources.StringResources
import app.background.task.Composer
import app.background.task.ComposerEmpty
import app.background.task.Updater
import app.install.DownloadingStatus
import theme.AppColors
import ui.Alignment
import ui.ModifierCompanion
import ui.ModifierMaterializer
import app.ui2.UiUtils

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
    val focusRequester: ClickHandler,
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
                if (changed == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                    return Unit
                } else {
                    // Resolved through the composer on each run that is not skipped, so the title
                    // tracks the current resources.
                    val title = StringResources.getStringResource(R.string.update_downloading_title, composer)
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
                        131026,
                    )
                    // Shared base for every modifier chain below; each chain is built from it and
                    // the base itself is reused as it stands.
                    val modifier = ModifierCompanion.instance
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 6f))
                    // A one-slot array carries the release version from updateInfo as the only
                    // format argument for the version string.
                    val versionArgs = arrayOfNulls<Any>(1)
                    val status = updateInfo
                    versionArgs[0] = status.release.version
                    val versionText = StringResources.getFormattedStringResource(
                        R.string.update_downloading_version,
                        versionArgs,
                        composer,
                    )
                    val versionSize = TextUnits.packIntAsLong(15)
                    MaterialText.text(
                        versionText,
                        null,
                        AppColors.secondaryText,
                        versionSize,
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
                        131058,
                    )
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 20f))

                    // Progress track
                    val trackModifier = androidx.compose.foundation.layout.c_2.f(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                        8f,
                    )
                    // The same 4f radius rounds both the track and its fill, so their corners
                    // match.
                    val cornerRadius = 4f
                    // Clipping comes before the background call, so the muted color is painted
                    // inside the rounded clip even though the shape handed to the background is a
                    // rectangle.
                    val clippedTrack = ClipModifiers.clip(trackModifier, RoundedCorners.rounded(cornerRadius))
                    val trackColor = AppColors.muted
                    val rectangle = ShapeDefaults.rectangle
                    val trackBackground = androidx.compose.foundation.a_2.b(clippedTrack, trackColor, rectangle)
                    // The Box node is emitted by hand. Its measure policy, composition locals,
                    // compound key hash and materialized modifier are read before the node starts
                    // and written into it right after.
                    val boxPolicy = Boxes.measurePolicy(Alignment.topStart, false)
                    val boxKeyHash = composer.compoundKeyHash
                    val boxLocals = composer.currentCompositionLocalMap()
                    val boxModifier = ModifierMaterializer.materialize(composer, trackBackground)
                    val nodeConstructor = ComposeNodeHolder.nodeConstructor
                    // startReusableNode opens the node. A new node is created only while
                    // inserting; otherwise the existing one is reused. Each Updater.set below then
                    // writes into that node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeNodeHolder.setMeasurePolicy
                    Updater.set(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = ComposeNodeHolder.setResolvedLocals
                    Updater.set(composer, boxLocals, setLocals)
                    val setKeyHash = ComposeNodeHolder.setCompositeKeyHash
                    // The key hash is written only on insertion or when the remembered value
                    // differs from the current compoundKeyHash, so unchanged recompositions skip
                    // that write.
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                        HashUtil.applyCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
                    }
                    val setModifier = ComposeNodeHolder.setModifier
                    Updater.set(composer, boxModifier, setModifier)

                    // Filled part of the track
                    Boxes.box(
                        androidx.compose.foundation.a_2.b(
                            ClipModifiers.clip(
                                androidx.compose.foundation.layout.c_2.d(
                                    androidx.compose.foundation.layout.c_2.b(modifier, 1.0f),
                                    progressFraction,
                                ),
                                RoundedCorners.rounded(cornerRadius),
                            ),
                            AppColors.accent,
                            rectangle,
                        ),
                        composer,
                        0,
                    )
                    // end(true) closes the track node opened by startReusableNode, so the fill
                    // above must be emitted before this line to become the track's child.
                    composer.end(true)
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                    // The percentage comes from updateInfo.progress passed through
                    // UiUtils.coerceIn with bounds 0 and 100, not from progressFraction. The bar
                    // and the text therefore read different fields. downloadedBytes and totalBytes
                    // are passed as raw Long values.
                    MaterialText.text(
                        StringResources.getFormattedStringResource(
                            R.string.update_downloading_progress,
                            arrayOf<Any?>(UiUtils.coerceIn(status.progress, 0, 100), downloadedBytes, totalBytes),
                            composer,
                        ),
                        null,
                        textColor,
                        TextUnits.packIntAsLong(16),
                        FontWeight.emphasis,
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
                        131026,
                    )
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.f(modifier, 22f))

                    // Button row
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // Arrangement.end places the single Cancel button at the row's end. The row
                    // uses the same manual node steps, nodeConstructor and setters as the track.
                    val rowPolicy = Rows.measurePolicy(Arrangement.end, Alignment.top, composer, 6)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap()
                    val materializedRow = ModifierMaterializer.materialize(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set(composer, rowPolicy, setMeasurePolicy)
                    Updater.set(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        HashUtil.applyCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    Updater.set(composer, materializedRow, setModifier)
                    val cancelLabel = StringResources.getStringResource(R.string.update_action_cancel, composer)
                    val requester = focusRequester
                    // The button modifier and the remembered effect below both receive this same
                    // requester, so both refer to one ClickHandler.
                    val buttonModifier = androidx.compose.ui.focus.a_2.b(modifier, requester)
                    UiUtils.actionButton(cancelLabel, onCancel, buttonModifier, composer, 0, 0)
                    // The slot under this key is read first. A new PlaybackCoroutine2 is built and
                    // stored only when the slot holds ComposerEmpty.value, so later recompositions
                    // reuse the first effect object.
                    var focusEffect = LambdaCache.cachedValue(-1481656958, composer, true)
                    if (focusEffect === ComposerEmpty.value) {
                        focusEffect = PlaybackCoroutine2(requester, null, 9)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val effect = focusEffect as Function2<*, *, *>
                    // end(false) is called before launchEffect, so the effect is registered after
                    // the row's contents; launchEffect gets Unit as its key.
                    composer.end(false)
                    Updater.launchEffect(composer, Unit, effect)
                }
            }

            else -> {
                // Wrapper role: it runs the same skip check on the low two bits of p2 as mode 0
                // does.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                    return Unit
                } else {
                    val requester = focusRequester
                    // A new mode-0 instance is built on every run that is not skipped. Only mode
                    // changes; every other field is passed through as it is, and the instance goes
                    // to rememberComposableLambda under a fixed key.
                    UiUtils.showColumnContent(
                        ComposableLambdas.rememberComposableLambda(
                            1349674780,
                            DownloadingDialogContent(
                                updateInfo,
                                downloadedBytes,
                                totalBytes,
                                progressFraction,
                                onCancel,
                                requester,
                                0,
                            ),
                            composer,
                        ),
                        composer,
                        6,
                    )
                }
            }
        }
        return Unit
    }
}
