/*
 * Renders the player's info overlay. InfoPanel draws a box holding a gradient layer and a column
 * with the title, an optional subtitle and, when download info exists, a DownloadInfoRow.
 * DownloadInfoRow shows one InfoChipRow per available statistic, building each vector icon only on
 * first use and keeping it in a static field. InfoChipRow colours a bordered chip by its tone and
 * shows an icon, a label and an optional detail. PlayerScreen shows the panel while playback stands
 * paused (TvPlayerState.readyFlag).
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.content.ChipTone as InfoChipTone
import app.content.InfoChip
import app.content.PlayerDownloadInfo

object PlayerInfoPanel {
    /**
     * subtitleColor is a fixed colour, used only for the subtitle line that InfoPanel draws.
     */
    val subtitleColor: Color = Color(4292006610L)

    /**
     * amberColor tints chips whose tone ordinal is 1; scaled by 0.55, it also gives their border
     * colour.
     */
    val amberColor: Color = Color(4294952043L)

    /**
     * salmonColor tints chips whose tone ordinal is 2 and is used for their border in the same way
     * as amberColor.
     */
    val salmonColor: Color = Color(4294941324L)

    /** The four chip icons, each built on first use. */
    private var downloadIcon: ImageVector? = null
    private var fastForwardIcon: ImageVector? = null
    private var storageIcon: ImageVector? = null

    /**
     * Draws one chip: a row spaced by 5 inside a shape built from 12, holding an icon of size 13,
     * the label and, when present, the detail, all coloured from the chip's tone.
     */
    @Composable
    internal fun InfoChipRow(icon: ImageVector, chip: InfoChip) {
        // The tone decides the colour of icon and text.
        val tint = when (chip.tone.ordinal) {
            0 -> Color.White
            1 -> amberColor
            2 -> salmonColor
            else -> throw NoWhenBranchMatchedException()
        }
        // Normal chips take their border from white scaled by 0.18. Every other tone uses its own
        // tint scaled by 0.55.
        val borderColor = if (chip.tone == InfoChipTone.Normal) Color.White.copy(alpha = 0.18f) else tint.copy(alpha = 0.55f)
        val shape = RoundedCornerShape(12.dp)
        val background = Color.Black.copy(alpha = 0.45f)
        val chipModifier = Modifier.background(background, shape).border(0.75.dp, SolidColor(borderColor), shape)
            .padding(horizontal = 8.dp, vertical = 3.dp)
        Row(chipModifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, Modifier.size(13.dp), tint)
            Text(chip.text, style = TextStyle(color = tint, fontSize = 13.sp))
            val detail = chip.note
            if (detail != null) {
                // Label and detail share size 13, and the detail colour is the tint scaled by 0.8.
                Text(detail, style = TextStyle(color = tint.copy(alpha = 0.8f), fontSize = 13.sp))
            }
        }
    }

    /**
     * Lays out a row with top padding 11 and spacing 7. The buffer and peers chips are always
     * shown; the ahead and downloaded chips appear only when those fields are non-null.
     */
    @Composable
    internal fun DownloadInfoRow(info: PlayerDownloadInfo) {
        Row(Modifier.padding(top = 11.dp), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
            var downloadIcon = downloadIcon
            if (downloadIcon == null) {
                val builder = ImageVector.Builder("Filled.Download", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder()
                path.moveTo(5.0f, 20.0f)
                path.horizontalLineToRelative(14.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineTo(5.0f)
                path.verticalLineTo(20.0f)
                path.close()
                path.moveTo(19.0f, 9.0f)
                path.horizontalLineToRelative(-4.0f)
                path.verticalLineTo(3.0f)
                path.horizontalLineTo(9.0f)
                path.verticalLineToRelative(6.0f)
                path.horizontalLineTo(5.0f)
                path.lineToRelative(7.0f, 7.0f)
                path.lineTo(19.0f, 9.0f)
                path.close()
                builder.addPath(path.nodes, fill = fill)
                downloadIcon = builder.build()
                PlayerInfoPanel.downloadIcon = downloadIcon
            }
            InfoChipRow(downloadIcon, info.speed)
            var peopleIcon = PeopleIconCache.icon
            if (peopleIcon == null) {
                val builder = ImageVector.Builder("Filled.People", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder()
                path.moveTo(16.0f, 11.0f)
                path.curveToRelative(1.66f, 0.0f, 2.99f, -1.34f, 2.99f, -3.0f)
                path.reflectiveCurveTo(17.66f, 5.0f, 16.0f, 5.0f)
                path.curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                path.reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
                path.close()
                path.moveTo(8.0f, 11.0f)
                path.curveToRelative(1.66f, 0.0f, 2.99f, -1.34f, 2.99f, -3.0f)
                path.reflectiveCurveTo(9.66f, 5.0f, 8.0f, 5.0f)
                path.curveTo(6.34f, 5.0f, 5.0f, 6.34f, 5.0f, 8.0f)
                path.reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
                path.close()
                path.moveTo(8.0f, 13.0f)
                path.curveToRelative(-2.33f, 0.0f, -7.0f, 1.17f, -7.0f, 3.5f)
                path.lineTo(1.0f, 19.0f)
                path.horizontalLineToRelative(14.0f)
                path.verticalLineToRelative(-2.5f)
                path.curveToRelative(0.0f, -2.33f, -4.67f, -3.5f, -7.0f, -3.5f)
                path.close()
                path.moveTo(16.0f, 13.0f)
                path.curveToRelative(-0.29f, 0.0f, -0.62f, 0.02f, -0.97f, 0.05f)
                path.curveToRelative(1.16f, 0.84f, 1.97f, 1.97f, 1.97f, 3.45f)
                path.lineTo(17.0f, 19.0f)
                path.horizontalLineToRelative(6.0f)
                path.verticalLineToRelative(-2.5f)
                path.curveToRelative(0.0f, -2.33f, -4.67f, -3.5f, -7.0f, -3.5f)
                path.close()
                builder.addPath(path.nodes, fill = fill)
                peopleIcon = builder.build()
                PeopleIconCache.icon = peopleIcon
            }
            InfoChipRow(peopleIcon, info.peers)
            val speed = info.ahead
            if (speed != null) {
                var fastForwardIcon = fastForwardIcon
                if (fastForwardIcon == null) {
                    val builder = ImageVector.Builder("Filled.FastForward", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                    val fill = SolidColor(Color.Black)
                    val path = PathBuilder()
                    path.moveTo(4.0f, 18.0f)
                    path.lineToRelative(8.5f, -6.0f)
                    path.lineTo(4.0f, 6.0f)
                    path.verticalLineToRelative(12.0f)
                    path.close()
                    path.moveTo(13.0f, 6.0f)
                    path.verticalLineToRelative(12.0f)
                    path.lineToRelative(8.5f, -6.0f)
                    path.lineTo(13.0f, 6.0f)
                    path.close()
                    builder.addPath(path.nodes, fill = fill)
                    fastForwardIcon = builder.build()
                    PlayerInfoPanel.fastForwardIcon = fastForwardIcon
                }
                InfoChipRow(fastForwardIcon, speed)
            }
            val storage = info.downloaded
            if (storage != null) {
                var storageIcon = storageIcon
                if (storageIcon == null) {
                    val builder = ImageVector.Builder("Filled.SdStorage", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                    val fill = SolidColor(Color.Black)
                    val path = PathBuilder()
                    path.moveTo(18.0f, 2.0f)
                    path.horizontalLineToRelative(-8.0f)
                    path.lineTo(4.02f, 8.0f)
                    path.lineTo(4.0f, 20.0f)
                    path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    path.horizontalLineToRelative(12.0f)
                    path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.lineTo(20.0f, 4.0f)
                    path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    path.close()
                    path.moveTo(12.0f, 8.0f)
                    path.horizontalLineToRelative(-2.0f)
                    path.lineTo(10.0f, 4.0f)
                    path.horizontalLineToRelative(2.0f)
                    path.verticalLineToRelative(4.0f)
                    path.close()
                    path.moveTo(15.0f, 8.0f)
                    path.horizontalLineToRelative(-2.0f)
                    path.lineTo(13.0f, 4.0f)
                    path.horizontalLineToRelative(2.0f)
                    path.verticalLineToRelative(4.0f)
                    path.close()
                    path.moveTo(18.0f, 8.0f)
                    path.horizontalLineToRelative(-2.0f)
                    path.lineTo(16.0f, 4.0f)
                    path.horizontalLineToRelative(2.0f)
                    path.verticalLineToRelative(4.0f)
                    path.close()
                    builder.addPath(path.nodes, fill = fill)
                    storageIcon = builder.build()
                    PlayerInfoPanel.storageIcon = storageIcon
                }
                InfoChipRow(storageIcon, storage)
            }
        }
    }

    /**
     * Builds an outer box from modifier, at full width and tagged with the string
     * player-info-panel. Inside it are a gradient layer of height 150 and a column with padding 32
     * at the sides and 26 at the top, at most 750 wide.
     */
    @Composable
    internal fun InfoPanel(title: PlayerTitle, info: PlayerDownloadInfo?, modifier: Modifier) {
        Box(modifier.fillMaxWidth(1.0f).testTag("player-info-panel")) {
            val colors = listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent)
            Box(Modifier.fillMaxWidth(1.0f).height(150.dp).background(Brush.verticalGradient(colors)))
            val sidePadding = 32.dp
            Column(Modifier.padding(start = sidePadding, top = 26.dp, end = sidePadding).widthIn(max = 750.dp)) {
                Text(title.title, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
                    style = shadowedTextStyle(22.sp, Color.White, FontWeight.SemiBold))
                val subtitle = title.details
                if (subtitle != null) {
                    Text(subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
                        style = shadowedTextStyle(14.sp, subtitleColor, null))
                }
                if (info != null) {
                    DownloadInfoRow(info)
                }
            }
        }
    }

    /**
     * Returns a text style that always has a shadow (blur 2, black scaled by 0.6). The plain chip
     * styles pass null for both weight and shadow.
     */
    @JvmStatic
    fun shadowedTextStyle(fontSize: TextUnit, color: Color, fontWeight: FontWeight?): TextStyle {
        val shadow = Shadow(Color.Black.copy(alpha = 0.6f), blurRadius = 2f)
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight, shadow = shadow)
    }
}

/** The people icon, built on first use. */
internal object PeopleIconCache {
    var icon: ImageVector? = null
}
