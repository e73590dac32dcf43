/*
 * Models a track panel with up to three sections, built once from the audio, subtitle and source
 * counts, and maps selections and cursors onto it. itemsBySection holds only the sections that
 * have items, and sections lists those same sections in enum declaration order. Callers should go
 * through itemsOf, nearestSectionIndex and clampIndex rather than assume every TrackType is
 * present or that an index is in range.
 */
package app.player

class CursorNavigator(
    audioTrackCount: Int,
    subtitleTrackCount: Int,
    sourceCount: Int
) {
    val itemsBySection: Map<TrackType, List<Any>>
    val sections: ArrayList<TrackType>

    init {
        itemsBySection = buildMap<TrackType, List<Any>> {
            // Quality appears only with two or more sources, since one source offers no choice;
            // audio and subtitles need just one track.
            if (sourceCount > 1) {
                put(TrackType.Quality, List(sourceCount) { SourceIndex(it) })
            }
            if (audioTrackCount > 0) {
                put(TrackType.Audio, List(audioTrackCount) { AudioIndex(it) })
            }
            if (subtitleTrackCount > 0) {
                // The "off" entry always leads the subtitle list
                put(TrackType.Subtitles, listOf(SubtitlesOff) + List(subtitleTrackCount) { SubtitleIndex(it) })
            }
        }
        // Order follows TrackType declaration order, not the order the map was filled.
        sections = TrackType.entries.filterTo(ArrayList()) { itemsBySection.containsKey(it) }
    }

    fun itemsOf(section: TrackType): List<Any> {
        return itemsBySection[section] ?: emptyList()
    }

    fun cursorOf(section: TrackType, selection: PanelSelection): PanelCursor {
        val m = when (section) {
            TrackType.Quality -> {
                selection.source?.let { SourceIndex(it) }
            }
            TrackType.Audio -> {
                selection.audio?.let { AudioIndex(it) }
            }
            TrackType.Subtitles -> {
                val trackIndex = selection.subtitle
                if (trackIndex != null) {
                    SubtitleIndex(trackIndex)
                } else {
                    SubtitlesOff
                }
            }
        }
        // The selected value is looked up in the section's item list, and a missing selection or a
        // value not in the list falls back to item 0. For example, audio 2 with three audio tracks
        // gives index 2, while subtitle 1 gives index 2 because None sits at 0.
        return PanelCursor(
            section = section,
            isOpen = true,
            itemIndex = m?.let { idx ->
                val index = itemsOf(section).indexOf(idx)
                if (index >= 0) index else 0
            } ?: 0
        )
    }

    /**
     * Returns the position in sections whose enum ordinal is nearest the cursor's section, or null
     * when there are no sections. Only a strictly smaller distance replaces the best, so when two
     * sections are one ordinal away on either side, the earlier one wins.
     */
    fun nearestSectionIndex(cursor: PanelCursor): Int? {
        var bestIndex: Int? = null
        var minDistance = Integer.MAX_VALUE
        for (i in sections.indices) {
            val value = sections[i]
            val distance = Math.abs(value.ordinal - cursor.section.ordinal)
            if (minDistance > distance) {
                bestIndex = i
                minDistance = distance
            }
        }
        return bestIndex
    }

    /**
     * A closed cursor or an empty section gives null; otherwise the index is clamped into range,
     * so 5 in a three-item section becomes 2 and -1 becomes 0.
     */
    fun clampIndex(cursor: PanelCursor): Int? {
        if (!cursor.isOpen) {
            return null
        }
        val sectionItems = itemsOf(cursor.section)
        var result: Int? = null
        if (sectionItems.isNotEmpty()) {
            result = cursor.itemIndex.coerceIn(0, sectionItems.size - 1)
        }
        return result
    }
}
