/*
 * Hex-encodes bytes with a caller-supplied alphabet of at least 16 characters, writing the high
 * nibble first.
 */
package app.update;

public final class HexEncoderWithAlphabet {
    public static String encode(byte[] bytes, char[] alphabet) {
        char[] chars = new char[bytes.length * 2];
        int length = bytes.length;
        for (int index = 0; index < length; index++) {
            byte value = bytes[index];
            int offset = index * 2;
            // Masking with 0xff stops sign extension: byte -89 (0xA7) yields indices 10 and 7.
            chars[offset] = alphabet[(value & 0xff) >>> 4];
            chars[offset + 1] = alphabet[value & 15];
        }
        return new String(chars);
    }
}
