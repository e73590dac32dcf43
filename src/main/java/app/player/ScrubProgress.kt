/*
 * The seek bar the player screen shows while the seek keys move playback: the whole title as a
 * track, the part played up to positionMs, and a mark at the place the Selection (SelectionHolder,
 * TvPlayerState.sessionState) is headed for, with both times written above. Its semantics
 * (RangeSemantics) give the played fraction as progress and the mark's fraction under
 * ScrubProgressKey.
 */
@file:JvmName("ScrubProgressKt")
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.util.FormatUtil

/** The fraction of the title the seek bar's mark stands at. */
val ScrubProgressKey = SemanticsPropertyKey<Float>("ScrubProgress")

@Composable
fun ScrubProgress(selection: Selection, positionMs: Long, modifier: Modifier) {
    val duration = selection.durationMs.coerceAtLeast(1L)
    val played = (positionMs.toFloat() / duration).coerceIn(0f, 1f)
    val target = (selection.positionMs.toFloat() / duration).coerceIn(0f, 1f)
    Column(modifier.semantics(properties = RangeSemantics(played, target))) {
        Text(
            "${FormatUtil.formatTime(selection.startMs)} → ${FormatUtil.formatTime(selection.positionMs)}",
            color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(bottom = 6.dp),
        )
        Box(Modifier.fillMaxWidth().height(6.dp).background(Color(0x66FFFFFF))) {
            Box(Modifier.fillMaxWidth(played).height(6.dp).background(Color.White))
            Box(Modifier.fillMaxWidth(target).height(6.dp)) {
                Box(Modifier.align(Alignment.CenterEnd).width(4.dp).height(6.dp).background(Color(0xFFE53935)))
            }
        }
    }
}
