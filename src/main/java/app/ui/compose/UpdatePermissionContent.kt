/*
 * Builds the body of the update-permission dialog by emitting layout nodes straight into the
 * composer. It produces a header row with a tinted icon box and the title, then the body text, an
 * outlined note box, and a trailing row with Cancel and Open-settings buttons. Each node follows
 * one sequence: capture its measure policy, key hash, locals and materialized modifier, start or
 * reuse the node, write those values, then emit its children. The shared focus handle is attached
 * to the Open-settings button and also handed to a FocusEffect launched after the buttons. The
 * icon vector is kept in verifiedUser below, so it is built only while that is still empty.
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
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Icon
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

/** The Outlined.VerifiedUser icon, built on the first draw. */
private var verifiedUser: ImageVector? = null

/**
 * Dialog content asking for the permission to install updates.
 * Mode 0 draws the content; any other mode wraps a mode-0 instance in the dialog frame.
 */
class UpdatePermissionContent(
    @JvmField val onCancel: () -> Unit,
    @JvmField val onOpenSettings: () -> Unit,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val mode: Int,
) : (Any?, Any?) -> Any? {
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
        val unit = Unit
        val focusRequester = this.focusRequester
        val onOpenSettings = this.onOpenSettings
        when (mode) {
            0 -> {
                val composer = composerObject as Composer
                if (((changed as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val centerVertically = Alignment.CenterVertically
                    val defaultArrangement = Arrangement.Start
                    val gap = 14f
                    // The header spaces its children 14 apart through Arrangement.spacedBy(gap.dp) and centers
                    // them vertically. The same gap value is reused for the spacers between
                    // sections, the note's horizontal padding and the space between the buttons,
                    // so changing it moves all of them together.
                    val headerRowPolicy = DialogColumns.rowPolicy(Arrangement.spacedBy(gap.dp), centerVertically, composer, 54)
                    // Key hash and local map are read before the node is started, then written
                    // onto it once it has been created or reused.
                    val headerRowKeyHash = DialogColumns.keyHash(composer)
                    val headerRowLocals = DialogColumns.locals(composer)
                    val modifier = Modifier
                    val headerRowModifier = DialogColumns.materialize(composer, modifier)
                    val nodeConstructor = DialogColumns.constructor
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
                    val setMeasurePolicy = DialogColumns.setMeasurePolicy
                    setNode(composer, headerRowPolicy, setMeasurePolicy)
                    val setLocals = DialogColumns.setLocals
                    setNode(composer, headerRowLocals, setLocals)
                    val setCompositeKeyHash = DialogColumns.setCompositeKeyHash
                    // The composite key hash is written on insertion, or when the value remembered
                    // here differs from the current hash. An unchanged hash on recomposition skips
                    // the write.
                    if (composer.inserting || composer.rememberedValue() != headerRowKeyHash) {
                        HashUtil.applyCompositeKeyHash(headerRowKeyHash, composer, headerRowKeyHash, setCompositeKeyHash)
                    }
                    val setModifier = DialogColumns.setModifier
                    setNode(composer, headerRowModifier, setModifier)
                    // The icon box is 38 square. Clip comes before background, so the accent fill
                    // at 16 percent alpha takes the 10 rounded corners even though background is
                    // given the plain rectangle shape.
                    val iconBoxSized = modifier.size(38.dp)
                    // The same radius is used by the icon box clip and by both the clip and the
                    // border of the note box, so all their corners match.
                    val cornerRadius = 10f
                    val iconBoxClipped = iconBoxSized.clip(RoundedCornerShape(cornerRadius.dp))
                    val accent = AppColors.ACCENT
                    val iconBoxModifier = iconBoxClipped.background(accent.copy(alpha = 0.16f), RectangleShape)
                    // Centers the single icon child inside the 38 box, leaving 8 of space around
                    // the 22 icon.
                    val iconBoxPolicy = DialogColumns.boxPolicy(Alignment.Center, false)
                    val iconBoxKeyHash = DialogColumns.keyHash(composer)
                    val iconBoxLocals = DialogColumns.locals(composer)
                    val iconBoxMaterialized = DialogColumns.materialize(composer, iconBoxModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, iconBoxPolicy, setMeasurePolicy)
                    setNode(composer, iconBoxLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != iconBoxKeyHash) {
                        HashUtil.applyCompositeKeyHash(iconBoxKeyHash, composer, iconBoxKeyHash, setCompositeKeyHash)
                    }
                    setNode(composer, iconBoxMaterialized, setModifier)
                    // The icon vector is built once and cached
                    var icon = verifiedUser
                    if (icon == null) {
                        val builder = ImageVector.Builder("Outlined.VerifiedUser", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                        val fillType = PathFillType.NonZero
                        val fill = SolidColor(Color.Black)
                        // The path has three subpaths, each opened by moveTo and ended by close.
                        // It mixes absolute and relative commands, and relative ones are offsets
                        // from the current point: after lineTo(3, 5), verticalLineToRelative(6)
                        // ends at (3, 11).
                        val path = PathBuilder()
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
                        builder.addPath(path.nodes, fillType, fill = fill)
                        icon = builder.build()
                        verifiedUser = icon
                    }
                    val iconSize = 22f
                    // The icon is drawn at 22 and tinted with the same accent color whose 16
                    // percent copy fills the box behind it.
                    composer.draw { Icon(icon, null, modifier.size(iconSize.dp), accent) }
                    // Closes the icon box node, so the title that follows becomes the header row's
                    // second child, placed 14 after the box.
                    composer.endNode()
                    val title = composer.string(R.string.update_permission_title)
                    val titleSize = 22.sp
                    val titleWeight = FontWeight.SemiBold
                    val textColor = Color.White
                    composer.draw { Text(title, color = textColor, fontSize = titleSize, fontWeight = titleWeight) }
                    // Closes the header row. The body text, spacers and note box that follow are
                    // emitted at the level of whatever node encloses this content, not inside the
                    // header.
                    composer.endNode()
                    composer.draw { Spacer(modifier.height(gap.dp)) }
                    composer.draw { Text(composer.string(R.string.update_permission_body), color = textColor, fontSize = 15.sp) }
                    composer.draw { Spacer(modifier.height(gap.dp)) }
                    // The note box fills the width and is clipped and bordered with the same 10
                    // radius, using a 1-wide outline stroke. Padding comes last in the chain, so
                    // the 14 horizontal and 12 vertical inset sits inside the border.
                    val noteClipped = modifier.fillMaxWidth(1.0f).clip(RoundedCornerShape(cornerRadius.dp))
                    val noteStroke = BorderStroke(1.dp, AppColors.OUTLINE)
                    val noteShape = RoundedCornerShape(cornerRadius.dp)
                    val noteModifier = noteClipped.border(noteStroke.width, noteStroke.brush, noteShape).padding(gap.dp, 12.dp)
                    // The note text is centered vertically and kept at the start edge of the box.
                    val noteBoxPolicy = DialogColumns.boxPolicy(Alignment.CenterStart, false)
                    val noteBoxKeyHash = DialogColumns.keyHash(composer)
                    val noteBoxLocals = DialogColumns.locals(composer)
                    val noteBoxMaterialized = DialogColumns.materialize(composer, noteModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, noteBoxPolicy, setMeasurePolicy)
                    setNode(composer, noteBoxLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != noteBoxKeyHash) {
                        HashUtil.applyCompositeKeyHash(noteBoxKeyHash, composer, noteBoxKeyHash, setCompositeKeyHash)
                    }
                    setNode(composer, noteBoxMaterialized, setModifier)
                    val note = composer.string(R.string.update_permission_note)
                    val noteSize = 13.sp
                    composer.draw { Text(note, color = AppColors.SECONDARY_TEXT, fontSize = noteSize) }
                    // Closes the note box. The spacer before the buttons reuses the icon size
                    // value, giving 22 of space.
                    composer.endNode()
                    composer.draw { Spacer(modifier.height(iconSize.dp)) }
                    val buttonRowModifier = modifier.fillMaxWidth(1.0f)
                    // The row fills the width and uses the END arrangement, so Cancel, a 14 gap
                    // and Open settings are pushed to the trailing edge.
                    val buttonRowPolicy = DialogColumns.rowPolicy(Arrangement.End, centerVertically, composer, 54)
                    val buttonRowKeyHash = DialogColumns.keyHash(composer)
                    val buttonRowLocals = DialogColumns.locals(composer)
                    val buttonRowMaterialized = DialogColumns.materialize(composer, buttonRowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    setNode(composer, buttonRowPolicy, setMeasurePolicy)
                    setNode(composer, buttonRowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != buttonRowKeyHash) {
                        HashUtil.applyCompositeKeyHash(buttonRowKeyHash, composer, buttonRowKeyHash, setCompositeKeyHash)
                    }
                    setNode(composer, buttonRowMaterialized, setModifier)
                    // Cancel gets no extra modifier, so the focus handle belongs only to the
                    // Open-settings button.
                    composer.draw { UpdateDialogs.showTextWithAction(composer.string(R.string.update_action_cancel), this.onCancel) }
                    composer.draw { Spacer(modifier.width(gap.dp)) }
                    // The focusRequester modifier attaches the same handle that the FocusEffect
                    // below receives.
                    composer.draw { UpdateDialogs.showDetailsText(composer.string(R.string.update_action_open_settings), onOpenSettings, modifier.focusRequester(focusRequester)) }
                    // The effect object is kept in the composition so recompositions reuse one
                    // instance. Composer.Empty appears only until the first value is stored, so a new
                    // FocusEffect is created only on first composition.
                    var focusEffect = LambdaCache.cachedValue(-1934883427, composer, true)
                    if (focusEffect === Composer.Empty) {
                        focusEffect = FocusEffect(focusRequester, null, 11)
                        composer.updateRememberedValue(focusEffect)
                    }
                    val focusEffectBlock = focusEffect as (Any?, Any?) -> Any?
                    composer.endReplaceGroup()
                    // Launched after both buttons are emitted and keyed by the constant unit
                    // value, so the key never changes between recompositions.
                    composer.draw { LaunchedEffect(Unit, focusEffectBlock as suspend CoroutineScope.() -> Unit) }
                }
                return unit
            }
            else -> {
                // The wrapper mode uses the same low-two-bit skip test as the content mode before
                // building the frame.
                val composer = composerObject as Composer
                if (((changed as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The inner content is a new mode-0 instance built with this instance's
                    // cancel, settings and focus values. Both therefore act on the same callbacks
                    // and focus handle, and the fixed key identifies the lambda within the
                    // composition.
                    composer.draw { UpdateDialogs.showColumnContent(composableAs(rememberComposableLambda(236926935, true, UpdatePermissionContent(this.onCancel, onOpenSettings, focusRequester, 0)))) }
                }
                return unit
            }
        }
    }
}
