/*
 * Turns a byte array into a hex string, two characters per byte, using the
 * VerifiedDownloader.HEX_DIGITS table.
 */
package app.update;

public final class HexEncoder {
    public static final String encode(HexEncoder hexEncoder, byte[] bytes) {
        // The receiver is only checked here: getClass throws NullPointerException when it is null.
        hexEncoder.getClass();
        char[] chars = new char[bytes.length * 2];
        int length = bytes.length;
        for (int index = 0; index < length; index++) {
            byte value = bytes[index];
            int offset = index * 2;
            char[] digits = VerifiedDownloader.HEX_DIGITS;
            chars[offset] = digits[(value & 0xff) >>> 4];
            chars[offset + 1] = digits[value & 15];
        }
        return new String(chars);
    }
}
