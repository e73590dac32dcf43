/*
 * Shared constant set of the four-character type names accepted as MP4 or fMP4 top-level boxes.
 */
package app.cache3;

import e9.f0_2;
import java.util.Set;

/** Top-level box types of an MP4/fMP4 file. */
public abstract class Mp4Boxes {

    public static final Set<String> topLevelBoxTypes = f0_2.c0(new String[]{
            "ftyp", "styp", "moov", "moof", "mdat", "free", "skip", "wide", "pnot", "sidx", "uuid", "meta"});
}
