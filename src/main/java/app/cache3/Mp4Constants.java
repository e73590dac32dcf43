/*
 * Shared constant sets for recognizing MP4 and EBML data: the EBML magic, the known MP4 box types,
 * and smaller sets that mark fragmented files. The class is abstract and declares only static
 * members.
 */
package app.cache3;

import kotlin.collections.ArraysKt;
import java.util.Set;

public abstract class Mp4Constants {

    /**
     * Same bytes and box names as BoxParser's constants, but held as separate objects.
     */
    public static final byte[] ebmlMagic = new byte[] {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3};

    public static final Set<String> mp4BoxTypes =
        ArraysKt.toSet(new String[] {"ftyp", "styp", "moov", "moof", "mdat", "free", "skip", "wide", "pnot", "sidx", "uuid"});

    /** Box types of fragmented MP4. */
    public static final Set<String> segmentBoxTypes =
        ArraysKt.toSet(new String[] {"moof", "styp", "sidx"});

    /** Brand codes of fragmented MP4 and DASH. */
    public static final Set<String> brands =
        ArraysKt.toSet(new String[] {"iso5", "iso6", "dash", "cmfc", "msdh", "msix"});
}
