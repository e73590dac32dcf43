/*
 * The project's own functions of the R8-merged CommonUtilsKt, moved here unchanged so they build:
 * the stream response turned into the player's StreamInfo (SourceFetcher), the rating row of a
 * label chip and its value, the final-download-state check, and the piece filter that keeps pieces
 * whose page window overlaps the given byte spans. CommonUtilsKt keeps the copies of library code
 * (security-crypto, okhttp, compose, room, coil) that can't be built from their public API.
 */
package app.cache.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.anime.StreamHlsInfo
import app.anime.StreamInfo
import app.cache3.ByteSpan
import app.cache3.FileLayout
import app.cache3.PieceWindows
import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.DownloadState
import app.ui3.ValueRowItem
import org.tordelor.network.model.StreamResponse

/**
 * Copies the node URLs in order and carries the token as the cookie; a missing hls block becomes a
 * null hls field rather than an empty one.
 */
internal fun StreamResponse.toPlaybackSource(): StreamInfo =
    StreamInfo(
        nodes = nodes.map { it.url },
        token = token,
        cookiePath = cookiePath,
        hls = hls?.let { StreamHlsInfo(it.quality, it.resolution, it.codec, it.streamHdr, it.dvProfile) },
    )

/**
 * Draws the label and the value on one row. When source.selected is set, the label becomes white
 * on a rounded chip in the item's colour; otherwise the label text itself takes that colour.
 */
@Composable
fun ValueRow(
    value: Double,
    source: ValueRowItem,
    modifier: Modifier = Modifier,
    fontSize: TextUnit,
    format: Boolean = false
) {
    val label = source.label
    val color = source.color
    val isSelected = source.selected
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val textColor = if (isSelected) {
            Color.White
        } else {
            color
        }
        val baseModifier = Modifier
        val dimens = 3f
        // Background is applied before padding so the chip colour also fills the 3dp horizontal
        // padding.
        val modifier = if (isSelected) {
            baseModifier
                .background(color, RoundedCornerShape(dimens.dp))
                .padding(horizontal = dimens.dp)
        } else {
            baseModifier
        }
        Text(
            label,
            modifier = modifier,
            color = textColor,
            fontWeight = FontWeight.Medium,
            fontSize = fontSize
        )
        Spacer(Modifier.width(4.dp))
        // Formats with one decimal under the default locale, so 7.25 shows as "7.3" and some
        // locales use a comma separator.
        Text(
            "%.1f".format(value),
            color = Color.White,
            fontWeight = FontWeight.Medium,
            fontSize = fontSize
        )
    }
}

/**
 * True only for queued or idle downloads; every other DownloadState gives false.
 */
internal fun isEntryKind(state: DownloadState): Boolean =
    state is DownloadQueued || state is DownloadIdle

// Keeps pieces without a window and pieces whose window overlaps one of the spans.
internal fun excludeOverlapping(pieces: Set<Int>, layout: FileLayout, spans: ArrayList<ByteSpan>?): Set<Int> =
    if (spans == null) {
        pieces
    } else {
        // Pieces are tested one by one, and the result keeps no particular order.
        val set = HashSet<Int>()
        for (element in pieces) {
            val piece = PieceWindows.alignedPageRange(layout, element)
            // A window covers the half-open range [start, end). With start 100 and length 50, end
            // is 150.
            val keep = if (piece != null) {
                val start = piece.offsetBytes
                val end = piece.lengthBytes + start
                // Binary search for the first span that ends after the piece starts.
                var pos = 0
                var high = spans.size
                while (pos < high) {
                    val mid = (pos + high) ushr 1
                    val span = spans[mid]
                    // The search needs spans sorted by offset and non-overlapping, so that span
                    // ends rise with their index; any span ending at or before the piece start is
                    // skipped.
                    if (span.offsetBytes + span.lengthBytes <= start) {
                        pos = mid + 1
                    } else {
                        high = mid
                    }
                }
                // Overlap holds when a span ending after the piece start also begins before its
                // end. With spans [0,100) and [140,200) and a piece [100,150), pos is 1 and 140 <
                // 150, so the piece is kept.
                pos != spans.size && spans[pos].offsetBytes < end
            } else {
                true
            }
            if (keep) {
                set.add(element)
            }
        }
        set
    }
