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

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import app.install.AvailableStatus
import app.ui2.UpdateDialogs
import hashing.HashUtil
import kotlinx.coroutines.CoroutineScope
import org.tordelor.tv.R
import theme.AppColors

/**
 * Dialog content announcing an available update with its version, size and changelog.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdateAvailableContent(
    @JvmField val status: AvailableStatus,
    @JvmField val size: Long,
    @JvmField val changelog: List<String>,
    @JvmField val onLater: () -> Unit,
    @JvmField val onUpdate: () -> Unit,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val mode: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Only the low two bits of changed are read. When they equal 2 and the composer can skip, the
     * whole body is skipped and the previous output stays; for example changed 6 qualifies, but 7
     * never does.
     */
    override fun invoke(
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        val unit = Unit
        when (mode) {
            0 -> {
                // One rectangle shape serves both the divider fill and the bullet fill. The
                // bullet's roundness comes from the circle clip applied before its background.
                val rectangle = RectangleShape
                val composer = composerObject as Composer
                if (((changed as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title = composer.string(R.string.update_available_title)
                    val titleSize = 24.sp
                    val titleWeight = FontWeight.SemiBold
                    composer.draw { Text(title, color = Color.White, fontSize = titleSize, fontWeight = titleWeight) }
                    // The value 6 is used both as the gap under the title and as the bullet
                    // diameter.
                    val smallSize = 6f
                    val modifier = Modifier
                    composer.draw { Spacer(modifier.height(smallSize.dp)) }
                    // The version comes from status.manifest.version and size is passed as the raw
                    // Long. The string resource receives them as first and second arguments and
                    // does all the formatting, so no unit conversion happens here.
                    val versionLine = composer.string(R.string.update_available_version_size, this.status.manifest.version, size)
                    val versionSize = 15.sp
                    val secondaryText = AppColors.SECONDARY_TEXT
                    composer.draw { Text(versionLine, color = secondaryText, fontSize = versionSize) }
                    // This replace group is opened and closed whether or not the list is empty. An
                    // empty changelog emits only the group start and its closing end(false), so
                    // the note and buttons after it keep the same group position either way.
                    composer.startReplaceGroup(1422980908)
                    val changelog = this.changelog
                    if (!changelog.isEmpty()) {
                        composer.draw { Spacer(modifier.height(16.dp)) }
                        // The divider is an empty box, full width and 1 tall, filled with the
                        // outline color.
                        composer.draw { Box(modifier.fillMaxWidth(1.0f).height(1.dp).background(AppColors.OUTLINE, rectangle)) }
                        composer.draw { Spacer(modifier.height(14.dp)) }
                        val header = composer.string(R.string.update_available_changelog_header)
                        val headerSize = 12.sp
                        val headerWeight = FontWeight.Medium
                        // The header uses 12 sp text, the header weight and 0.8 sp letter spacing,
                        // in the secondary text color.
                        val headerLetterSpacing = 0.8.sp
                        composer.draw { Text(header, color = secondaryText, fontSize = headerSize, fontWeight = headerWeight, letterSpacing = headerLetterSpacing) }
                        // The value 10 is used as the gap above the list and as the horizontal
                        // space between each bullet and its text.
                        val itemGap = 10f
                        composer.draw { Spacer(modifier.height(itemGap.dp)) }
                        val defaultArrangement = Arrangement.Start
                        // The column stacks entry rows 8 apart, aligned to the start edge.
                        val listPolicy = DialogColumns.measurePolicy(Arrangement.spacedBy(8.dp), Alignment.Start, composer, 6)
                        val listKeyHash = DialogColumns.keyHash(composer)
                        val listLocals = DialogColumns.locals(composer)
                        val listModifier = DialogColumns.materialize(composer, modifier)
                        val nodeConstructor = DialogColumns.constructor
                        // Reuse the layout node when recomposing, create it when inserting
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        setNode(composer, listPolicy, DialogColumns.setMeasurePolicy)
                        setNode(composer, listLocals, DialogColumns.setLocals)
                        val setCompositeKeyHash = DialogColumns.setCompositeKeyHash
                        if (composer.inserting || composer.rememberedValue() != listKeyHash) {
                            HashUtil.applyCompositeKeyHash(listKeyHash, composer, listKeyHash, setCompositeKeyHash)
                        }
                        setNode(composer, listModifier, DialogColumns.setModifier)
                        // Rows are composed by position with no per-item key. Removing the first
                        // entry makes every later row recompose with the next string, and
                        // duplicate strings simply give duplicate rows.
                        composer.startReplaceGroup(1811481613)
                        for (entry in changelog) {
                            val top = Alignment.Top
                            val entryArrangement = Arrangement.Start
                            // Each entry row aligns its children to the top, so a wrapping entry
                            // keeps its bullet level with the first line rather than centered on
                            // the whole text.
                            val entryPolicy = DialogColumns.rowPolicy(Arrangement.spacedBy(itemGap.dp), top, composer, 54)
                            val entryKeyHash = DialogColumns.keyHash(composer)
                            val entryLocals = DialogColumns.locals(composer)
                            val entryModifier = DialogColumns.materialize(composer, modifier)
                            val entryConstructor = DialogColumns.constructor
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(entryConstructor)
                            } else {
                                composer.useNode()
                            }
                            setNode(composer, entryPolicy, DialogColumns.setMeasurePolicy)
                            setNode(composer, entryLocals, DialogColumns.setLocals)
                            val setEntryKeyHash = DialogColumns.setCompositeKeyHash
                            if (composer.inserting || composer.rememberedValue() != entryKeyHash) {
                                HashUtil.applyCompositeKeyHash(entryKeyHash, composer, entryKeyHash, setEntryKeyHash)
                            }
                            setNode(composer, entryModifier, DialogColumns.setModifier)
                            // Padding comes before size, so the box is 13 tall and the 6 circle
                            // sits 7 below the row's top. Clip and background follow size, so only
                            // that 6 square is filled with the accent color.
                            composer.draw { Box(modifier.padding(0.0.dp, 7.dp, 0.0.dp, 0.0.dp).size(smallSize.dp).clip(CircleShape).background(AppColors.ACCENT, rectangle)) }
                            val entrySize = 15.sp
                            composer.draw { Text(entry, color = Color.White, fontSize = entrySize) }
                            // Closes this entry's row node before the next entry opens its own.
                            composer.endNode()
                        }
                        // The first end closes the replace group that holds the rows, and the
                        // second closes the column node. Both happen before the outer changelog
                        // group is closed.
                        composer.endReplaceGroup()
                        composer.endNode()
                    }
                    composer.endReplaceGroup()
                    composer.draw { Spacer(modifier.height(16.dp)) }
                    // The data-preserved note is shown whether or not a changelog exists.
                    val preservedNote = composer.string(R.string.update_available_data_preserved)
                    val preservedNoteSize = 13.sp
                    composer.draw { Text(preservedNote, color = AppColors.SECONDARY_TEXT, fontSize = preservedNoteSize) }
                    composer.draw { Spacer(modifier.height(22.dp)) }
                    // The button row fills the width with END arrangement, so Later, a 14 gap and
                    // Update sit at the trailing edge.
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
                    // Later gets no focus modifier, so the focus handle is attached only to the
                    // Update button.
                    composer.draw { UpdateDialogs.showTextWithAction(composer.string(R.string.update_action_later), onLater) }
                    composer.draw { Spacer(modifier.width(14.dp)) }
                    val updateLabel = composer.string(R.string.update_action_update)
                    val focusRequester = this.focusRequester
                    val updateModifier = modifier.focusRequester(focusRequester)
                    composer.draw { UpdateDialogs.showDetailsText(updateLabel, this.onUpdate, updateModifier) }
                    // The effect is stored on first composition, when the slot still holds
                    // Composer.Empty, and reused afterwards, so the same FocusEffect instance
                    // survives recompositions.
                    var focusEffect = LambdaCache.cachedValue(1423065791, composer, true)
                    if (focusEffect === Composer.Empty) {
                        focusEffect = FocusEffect(focusRequester, null, 13)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    // Keyed by the constant unit value, so the key never changes between
                    // recompositions, and launched only after the Update button carrying the
                    // handle is emitted.
                    composer.draw { LaunchedEffect(Unit, focusEffectBlock as suspend CoroutineScope.() -> Unit) }
                }
                return unit
            }
            else -> {
                val composer = composerObject as Composer
                // The wrapper applies the same two-bit skip test before building the framed
                // content.
                if (((changed as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val focusRequester = this.focusRequester
                    // The content instance is given this instance's status, size, changelog,
                    // callbacks and focus handle with mode 0. The fixed key identifies the lambda
                    // within the composition.
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(-697751404, true, UpdateAvailableContent(this.status, size, this.changelog, onLater, this.onUpdate, focusRequester, 0)))) }
                }
                return unit
            }
        }
    }
}
