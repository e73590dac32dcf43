/*
 * Fills a new array of the given length from the SecureRandom that holder a supplies.
 */
package r8;

import java.security.SecureRandom;

public abstract class s_2 {
    public static final g8.b_2 a = new g8.b_2(5);

    public static byte[] a(int length) {
        byte[] bytes = new byte[length];
        ((SecureRandom) s_2.a.get()).nextBytes(bytes);
        return bytes;
    }
}
