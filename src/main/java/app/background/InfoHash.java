/*
 * Wraps a 20-byte SHA-1 info hash and gives it value semantics: equality, hashing and ordering all
 * go to the native sha1_hash, and it converts to and from hex text.
 */
package app.background;

import app.io.SwigWrapper;

import player.ByteVectorsKt;

import org.libtorrent4j.swig.sha1_hash;

/**
 * Information hash used to identify a torrent in LibTorrent.
 */
public final class InfoHash extends SwigWrapper implements Comparable, Cloneable {

    public static InfoHash fromHex(String s) {
        char[] chars = s.toCharArray();
        // Two hex characters make one byte, so 40 characters give the required 20 bytes.
        byte[] bytes = new byte[chars.length >> 1];
        if ((chars.length & 1) != 0)
            throw new IllegalArgumentException("bytes array must be of length 20");
        for (int i = 0, j = 0; j < chars.length; i++) {
            int l = Character.digit(chars[j], 16);
            j++;
            int r = Character.digit(chars[j], 16);
            j++;
            if (l < 0 || r < 0)
                throw new IllegalArgumentException("invalid hex character");
            // The first digit fills the upper four bits; digit values 10 and 11 give (10 << 4) |
            // 11 = 171.
            bytes[i] = (byte) ((l << 4 | r) & 0xFF);
        }
        // The byte length is checked after decoding, so an even-length string of the wrong length
        // is fully parsed before it is rejected.
        if (bytes.length != 20)
            throw new IllegalArgumentException("bytes array must be of length 20");
        return new InfoHash(new sha1_hash(ByteVectorsKt.toByteVector(bytes)));
    }

    @Override
    public final Object clone() {
        // Builds a new sha1_hash from this one rather than sharing the same native wrapper.
        return new InfoHash(new sha1_hash((sha1_hash) h));
    }

    @Override
    public final int compareTo(Object o) {
        // Comparing with anything that is not an InfoHash throws ClassCastException.
        InfoHash that = (InfoHash) o;
        return sha1_hash.compare((sha1_hash) this.h, (sha1_hash) that.h);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof InfoHash)) return false;
        InfoHash that = (InfoHash) o;
        return ((sha1_hash) h).eq((sha1_hash) that.h);
    }

    @Override
    public final int hashCode() {
        return ((sha1_hash) h).hash_code();
    }

    public final String toHex() {
        return ((sha1_hash) h).to_hex();
    }

    @Override
    public final String toString() {
        return toHex();
    }

    public InfoHash(Object o) {
        super(o);
    }
}
