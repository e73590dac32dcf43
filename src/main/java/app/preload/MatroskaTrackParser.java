/*
 * Extends parser f_2 to collect a default duration for each track number while elements stream
 * past. When element 174 starts, q clears the pending number and duration. l records element 215
 * as the number and element 2352003 as the duration. When element 174 ends, j stores the pair if
 * both were seen. Every callback still forwards to the superclass afterwards.
 */
package app.preload;

import androidx.media3.common.ParserException;

import androidx.media3.extractor.mkv.MatroskaExtractor;

import androidx.media3.extractor.text.SubtitleParser;

import java.util.HashMap;

public final class MatroskaTrackParser extends MatroskaExtractor {
    private static final Object Companion = new Object();

    // Track number to default duration, filled in when a track entry ends.
    public final HashMap<Integer, Long> entries = new HashMap();

    public Integer trackNumber;

    public Long defaultDuration;

    public MatroskaTrackParser(int flags) {
        super(SubtitleParser.Factory.UNSUPPORTED, flags);
    }

    @Override
    public final void endMasterElement(int id) throws ParserException {
        if (id == 174) {
            Integer num = this.trackNumber;
            Long duration = this.defaultDuration;
            if (num != null && duration != null) {
                // A later entry with the same number overwrites the earlier duration. An entry
                // missing either value adds nothing.
                this.entries.put(num, duration);
            }
        }
        super.endMasterElement(id);
    }

    @Override
    public final void integerElement(int id, long value) throws ParserException {
        if (id != 215) {
            if (id == 2352003) {
                this.defaultDuration = value;
            }
        } else {
            // The int cast drops the high bits of values beyond int range.
            this.trackNumber = (int) value;
        }
        super.integerElement(id, value);
    }

    @Override
    public final void startMasterElement(int id, long start, long size) throws ParserException {
        if (id == 174) {
            this.trackNumber = null;
            this.defaultDuration = null;
        }
        super.startMasterElement(id, start, size);
    }
}
