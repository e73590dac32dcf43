/*
 * Item content of the tracks panel's open section (PlayerUiKt.TrackMenu lists the section's
 * entries through LazyListContent). The entry at the row is one of CursorNavigator's: a
 * SourceIndex, AudioIndex or SubtitleIndex, or the subtitles-off entry. It is drawn as a
 * ChoiceChip with its label from the source, audio or subtitle list, ticked when it is the chosen
 * one and lit when the panel's cursor is on its row.
 */
package app.player;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.audio.SourceRow;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ListItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    public final List items;
    public final Integer litRow;
    public final List audio;
    // The chosen audio track, or in the source section the chosen source.
    public final Integer chosen;
    // The chosen subtitle track; null when subtitles are off.
    public final Integer subtitle;
    public final List subtitles;
    public final List sources;

    public ListItemContent(List items, Integer litRow, List audio, Integer chosen, Integer subtitle, List subtitles, List sources) {
        this.items = items;
        this.litRow = litRow;
        this.audio = audio;
        this.chosen = chosen;
        this.subtitle = subtitle;
        this.subtitles = subtitles;
        this.sources = sources;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        Object item = items.get(index);
        String label;
        boolean ticked;
        if (item instanceof SourceIndex) {
            int i = ((SourceIndex) item).index;
            label = i < sources.size() ? PlayerUiKt.sourceLabel((SourceRow) sources.get(i)) : "";
            ticked = chosen != null && chosen == i;
        } else if (item instanceof AudioIndex) {
            int i = ((AudioIndex) item).index;
            label = i < audio.size() ? (String) audio.get(i) : "";
            ticked = chosen != null && chosen == i;
        } else if (item instanceof SubtitleIndex) {
            int i = ((SubtitleIndex) item).index;
            label = i < subtitles.size() ? (String) subtitles.get(i) : "";
            ticked = subtitle != null && subtitle == i;
        } else {
            label = "Выкл.";
            ticked = subtitle == null;
        }
        PlayerUiKt.ChoiceChip(label, ticked, litRow != null && litRow.intValue() == index.intValue(), Modifier.Companion, composer, 0);
        return Unit.INSTANCE;
    }
}
