/*
 * Shared constant set of the four-character type names accepted as MP4 or fMP4 top-level boxes.
 */
package app.cache3;

import kotlin.collections.SetsKt;
import java.util.Set;

/** Top-level box types of an MP4/fMP4 file. */
public abstract class Mp4Boxes {

    public static final Set<String> topLevelBoxTypes = SetsKt.setOf(new String[]{
            "ftyp", "styp", "moov", "moof", "mdat", "free", "skip", "wide", "pnot", "sidx", "uuid", "meta"});
}
