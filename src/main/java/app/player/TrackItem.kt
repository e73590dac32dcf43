/*
 * One audio or subtitle track of the playing source as the tracks panel lists it: its group in
 * the player's Tracks, its index there and the label it is shown under (audioTrackLabel,
 * SubtitleLabelFormatter). TvPlayerState fills its trackItems and subtitleItems with these when
 * the tracks change; the panel's choice becomes a TrackSelectionOverride on group and trackIndex.
 */
package app.player

import androidx.media3.common.Tracks

data class TrackItem(
    val group: Tracks.Group,
    val trackIndex: Int,
    val label: String,
)
