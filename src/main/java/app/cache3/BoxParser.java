/*
 * Stateless helpers that read container headers from raw bytes: an MP4 box size, including its
 * 64-bit extended form, and an EBML element id with its size. Both return null instead of throwing
 * when the bytes are too short or malformed, so callers must null-check the result.
 */
package app.cache3;

import kotlin.collections.ArraysKt;
import java.util.Set;

public final class BoxParser {

    public static final BoxParser instance = new BoxParser();

    public static final byte[] ebmlMagic = new byte[] {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3};

    public static final byte[] cuesMagic = new byte[] {0x1C, 0x53, (byte) 0xBB, (byte) 0x6B};

    public static final Set<String> mp4BoxTypes =
        ArraysKt.toSet(new String[] {"ftyp", "styp", "moov", "moof", "mdat", "free", "skip", "wide", "pnot", "sidx", "uuid"});

    /** Size of an MP4 box from its header, following the 64-bit form; null when short or below 8. */
    public static Long readBoxSize(byte[] header) {
        if (header.length < 8L) return null;
        // First four bytes read as an unsigned big-endian number; for example 00 00 00 20 gives
        // 32.
        final long size32 =
            ((long) ((long) header[0] & 0xffL) << 24)
                | ((long) ((long) header[1] & 0xffL) << 16)
                | ((long) ((long) header[2] & 0xffL) << 8)
                | ((long) header[3] & 0xffL);
        final long size;
        // A 32-bit size of 1 means the real size follows in bytes 8 to 15; a top bit set there
        // makes the long negative, which the check below rejects.
        if (size32 == 1L) {
            if (header.length < 16L) return null;
            long s = 0L;
            for (int i = 0; i < 8; i++) {
                s = (s << 8) | ((long) header[8 + i] & 0xffL);
            }
            size = s;
        } else {
            size = size32;
        }
        // Sizes 0 and 2 to 7 also return null, since a box header alone needs 8 bytes.
        final boolean valid = size >= 8L;
        return valid ? size : null;
    }

    /** Reads an EBML element id and size; the size is null when all of its value bits are set. */
    public static EbmlHeader readEbmlVint(byte[] bytes) {
        if (bytes.length == 0) return null;
        final int b0 = bytes[0] & 0xff;
        final int idLen;
        if (b0 == 0) {
            idLen = 0;
        } else {
            // An int holding one byte has 24 leading zero bits plus those inside the byte, so
            // subtracting 23 gives the position of the first set bit, which is the vint length;
            // for example 0x42 has 25 leading zeros, giving length 2.
            idLen = (Integer.numberOfLeadingZeros(b0) - 23);
        }
        // Ids of 1 to 4 bytes only, and at least one byte must follow them for the size.
        if (!(1 <= idLen && idLen < 5) || idLen >= (int) bytes.length) return null;
        long id = 0L;
        for (int i = 0; i < idLen; i++) {
            id = (id << 8) | ((long) bytes[i] & 0xffL);
        }
        final int sizeStart = idLen;
        final int sb = bytes[sizeStart] & 0xff;
        final int sizeLen;
        if (sb == 0) {
            sizeLen = 0;
        } else {
            sizeLen = (Integer.numberOfLeadingZeros(sb) - 23);
        }
        if (!(1 <= sizeLen && sizeLen < 9)) return null;
        final int valStart = sizeStart + sizeLen;
        if (valStart > (int) bytes.length) return null;
        // The size's value bits are the ones after its length marker; for example a size byte 0x82
        // has length 1, mask 0x7F and value 2.
        final int mask = 8 - sizeLen;
        final long maskBits = (1L << mask) - 1L;
        long value = ((long) bytes[sizeStart] & 0xffL) & maskBits;
        // A size whose value bits are all ones, such as the single byte 0xFF, marks an unknown
        // size; any later byte other than 0xFF clears the flag.
        boolean isUnknown = value == maskBits;
        for (int i = 1; i < sizeLen; i++) {
            final long b = (long) bytes[sizeStart + i] & 0xffL;
            if (b != 0xffL) isUnknown = false;
            value = (value << 8) | b;
        }
        final Long size = isUnknown ? null : Long.valueOf(value);
        final EbmlHeader vint = new EbmlHeader();
        vint.b = id;
        vint.c = size;
        // Field a holds the offset where the element's data starts, just past the size bytes.
        vint.a = valStart;
        return vint;
    }

}
