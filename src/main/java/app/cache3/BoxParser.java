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

    /**
     * Reads the head of a media file through [reader], of which the first [available] bytes are
     * downloaded, and says how much of the head playback needs: Resolved with the pre-roll byte count
     * (the end of moov, or the start of the first Matroska cluster, with the Cues included when they
     * come first) and a hint where the index sits when it lies after the media data; NeedMore with the
     * byte count that would let the walk go on; ProbeUnknown when the head is neither MP4 nor Matroska.
     */
    public static PayloadReader probe(org.tordelor.torrent.libtorrent.PrefixReader reader, long available, long fileSize) {
        final long limit = Math.min(available, fileSize);
        if (limit < 8L) return needMore(8L, fileSize);
        final byte[] head = reader.readHead(0L, 8);
        if (head.length < 8) return needMore(8L, fileSize);
        if (startsWith(head, ebmlMagic)) return probeMatroska(reader, limit, fileSize);
        if (mp4BoxTypes.contains(boxType(head)) || Mp4Boxes.topLevelBoxTypes.contains(boxType(head))) {
            return probeMp4(reader, limit, fileSize);
        }
        return ProbeUnknown.INSTANCE;
    }

    /** Walks the top-level MP4 boxes up to moov; an mdat met first points the tail at what follows it. */
    private static PayloadReader probeMp4(org.tordelor.torrent.libtorrent.PrefixReader reader, long limit, long fileSize) {
        long offset = 0L;
        while (offset + 8L <= fileSize) {
            if (offset + 8L > limit) return needMore(offset + 16L, fileSize);
            final byte[] header = reader.readHead(offset, (int) Math.min(16L, limit - offset));
            if (header.length < 8) return needMore(offset + 16L, fileSize);
            final String type = boxType(header);
            if (!Mp4Boxes.topLevelBoxTypes.contains(type)) return ProbeUnknown.INSTANCE;
            final long size32 = readUint32(header, 0);
            final long size;
            if (size32 == 0L) {
                // Size 0: the box runs to the end of the file.
                size = fileSize - offset;
            } else {
                final Long read = readBoxSize(header);
                if (read == null) {
                    if (size32 == 1L && header.length < 16) return needMore(offset + 16L, fileSize);
                    return ProbeUnknown.INSTANCE;
                }
                size = read;
            }
            final long end = offset + size;
            if ("moov".equals(type)) {
                if (end > limit) return needMore(end, fileSize);
                return new Resolved(end, NoHint.INSTANCE);
            }
            if ("mdat".equals(type)) {
                // The index comes after the media data: the head ends here and the tail starts
                // where the next box (the moov) does.
                if (end >= fileSize) return ProbeUnknown.INSTANCE;
                return new Resolved(offset, new StartsAt(end));
            }
            if ("moof".equals(type)) return ProbeUnknown.INSTANCE;
            offset = end;
        }
        return ProbeUnknown.INSTANCE;
    }

    private static final long ID_SEGMENT = 0x18538067L;
    private static final long ID_SEEK_HEAD = 0x114D9B74L;
    private static final long ID_SEEK = 0x4DBBL;
    private static final long ID_SEEK_ID = 0x53ABL;
    private static final long ID_SEEK_POSITION = 0x53ACL;
    private static final long ID_CUES = 0x1C53BB6BL;
    private static final long ID_CLUSTER = 0x1F43B675L;

    /**
     * Walks the EBML header and the Segment's children up to the first Cluster. The SeekHead's entry
     * for the Cues gives the tail hint when the Cues come after the clusters.
     */
    private static PayloadReader probeMatroska(org.tordelor.torrent.libtorrent.PrefixReader reader, long limit, long fileSize) {
        final EbmlHeader ebml = readElement(reader, 0L, limit);
        if (ebml == null) return needMore(12L, fileSize);
        if (ebml.c == null) return ProbeUnknown.INSTANCE;
        final long segmentAt = ebml.a + (Long) ebml.c;
        final EbmlHeader segment = readElement(reader, segmentAt, limit);
        if (segment == null) return needMore(segmentAt + 12L, fileSize);
        if (segment.b != ID_SEGMENT) return ProbeUnknown.INSTANCE;
        final long segmentData = segmentAt + segment.a;
        long cuesAt = -1L;
        long offset = segmentData;
        while (offset < fileSize) {
            final EbmlHeader child = readElement(reader, offset, limit);
            if (child == null) return needMore(offset + 12L, fileSize);
            final long dataAt = offset + child.a;
            if (child.b == ID_CLUSTER) {
                final PollObserver hint = cuesAt > offset ? new StartsAt(cuesAt) : NoHint.INSTANCE;
                return new Resolved(offset, hint);
            }
            // Every other child up to the first cluster needs a known size to step over it.
            if (child.c == null) return ProbeUnknown.INSTANCE;
            final long end = dataAt + (Long) child.c;
            if (child.b == ID_CUES) {
                // Cues ahead of the clusters belong to the head.
                if (end > limit) return needMore(end, fileSize);
            } else if (child.b == ID_SEEK_HEAD) {
                if (end > limit) return needMore(end, fileSize);
                final long position = seekPosition(reader, dataAt, end, ID_CUES);
                if (position >= 0L) cuesAt = segmentData + position;
            }
            offset = end;
        }
        return ProbeUnknown.INSTANCE;
    }

    /** Position (relative to the Segment's data) the SeekHead in [start, end) gives for [target], or -1. */
    private static long seekPosition(org.tordelor.torrent.libtorrent.PrefixReader reader, long start, long end, long target) {
        long offset = start;
        while (offset < end) {
            final EbmlHeader seek = readElement(reader, offset, end);
            if (seek == null || seek.c == null) return -1L;
            final long seekData = offset + seek.a;
            final long seekEnd = seekData + (Long) seek.c;
            if (seek.b == ID_SEEK) {
                long id = -1L;
                long position = -1L;
                long inner = seekData;
                while (inner < seekEnd) {
                    final EbmlHeader field = readElement(reader, inner, seekEnd);
                    if (field == null || field.c == null) return -1L;
                    final int length = (int) (long) (Long) field.c;
                    final byte[] value = reader.readHead(inner + field.a, length);
                    if (value.length < length || length > 8) return -1L;
                    long number = 0L;
                    for (final byte b : value) number = (number << 8) | ((long) b & 0xffL);
                    if (field.b == ID_SEEK_ID) id = number;
                    if (field.b == ID_SEEK_POSITION) position = number;
                    inner += field.a + length;
                }
                if (id == target && position >= 0L) return position;
            }
            offset = seekEnd;
        }
        return -1L;
    }

    /** The EBML element header at [offset], or null when its bytes are not within [limit] yet. */
    private static EbmlHeader readElement(org.tordelor.torrent.libtorrent.PrefixReader reader, long offset, long limit) {
        if (offset >= limit) return null;
        final byte[] bytes = reader.readHead(offset, (int) Math.min(12L, limit - offset));
        return readEbmlVint(bytes);
    }

    private static PayloadReader needMore(long bytes, long fileSize) {
        return new NeedMore(Math.min(bytes, fileSize));
    }

    private static boolean startsWith(byte[] bytes, byte[] prefix) {
        if (bytes.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) return false;
        }
        return true;
    }

    private static long readUint32(byte[] bytes, int at) {
        return (((long) bytes[at] & 0xffL) << 24) | (((long) bytes[at + 1] & 0xffL) << 16)
            | (((long) bytes[at + 2] & 0xffL) << 8) | ((long) bytes[at + 3] & 0xffL);
    }

    private static String boxType(byte[] header) {
        return new String(header, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
