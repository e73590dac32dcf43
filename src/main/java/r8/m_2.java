/*
 * Authenticated encryption built from a cipher and a MAC in encrypt-then-MAC order. Encryption
 * draws a random IV of the cipher's size and writes the IV followed by the encrypted plaintext. It
 * then MACs the associated data, that IV-prefixed ciphertext and the associated data's length in
 * bits, and returns j_2.c over the ciphertext and the tag. Decryption takes the last c bytes as
 * the tag and checks it against a MAC over the same three parts. Only after that check does it
 * decrypt.
 */
package r8;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public final class m_2 implements e8.a_2 {
    public final p_2 a;
    public final e8.j_2 b;
    public final int c;

    public m_2(p_2 a, e8.j_2 b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        a_2 cipher = (a_2) this.a;
        int ivSize = cipher.b;
        // Caps the plaintext so that plaintext.length + ivSize cannot overflow an int; with a
        // 16-byte IV the limit is Integer.MAX_VALUE - 16.
        int maxLength = Integer.MAX_VALUE - ivSize;
        if (plaintext.length > maxLength) {
            throw new GeneralSecurityException(hashing.HashUtil.labelInt(maxLength, "plaintext length can not exceed "));
        }
        byte[] ciphertext = new byte[plaintext.length + ivSize];
        byte[] iv = s_2.a(ivSize);
        System.arraycopy(iv, 0, ciphertext, 0, ivSize);
        // The cipher writes its output starting at offset cipher.b, so the IV bytes copied in just
        // above are not overwritten.
        cipher.a(plaintext, 0, plaintext.length, ciphertext, cipher.b, iv, true);
        // Null associated data is treated as empty here, as in decryption, so both sides compute
        // the same length field of zero.
        if (associatedData == null) {
            associatedData = new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // the MAC covers associated data, ciphertext and the associated data length in bits
        byte[][] elements = {associatedData, ciphertext, Arrays.copyOf(buffer.putLong(associatedData.length * 8L).array(), 8)};
        byte[] input = j_2.c(elements);
        byte[] tag = this.b.b(input);
        return j_2.c(new byte[][] {ciphertext, tag});
    }

    @Override
    public final byte[] b(byte[] ciphertext, byte[] associatedData) {
        try {
            int tagSize = this.c;
            if (ciphertext.length < tagSize) {
                throw new GeneralSecurityException("ciphertext too short");
            }
            byte[] rawCiphertext = Arrays.copyOfRange(ciphertext, 0, ciphertext.length - tagSize);
            byte[] tag = Arrays.copyOfRange(ciphertext, ciphertext.length - tagSize, ciphertext.length);
            if (associatedData == null) {
                associatedData = new byte[0];
            }
            ByteBuffer buffer = ByteBuffer.allocate(8);
            byte[][] elements = {associatedData, rawCiphertext, Arrays.copyOf(buffer.putLong(associatedData.length * 8L).array(), 8)};
            byte[] input = j_2.c(elements);
            // The tag is checked before any decryption, so a tampered input fails here without the
            // cipher ever running.
            this.b.a(tag, input);
            a_2 cipher = (a_2) this.a;
            int ivSize = cipher.b;
            if (rawCiphertext.length < ivSize) {
                throw new GeneralSecurityException("ciphertext too short");
            }
            byte[] iv = new byte[ivSize];
            System.arraycopy(rawCiphertext, 0, iv, 0, ivSize);
            int offset = cipher.b;
            // For example, a 16-byte IV and 40 bytes left after removing the tag give 24 plaintext
            // bytes.
            byte[] plaintext = new byte[rawCiphertext.length - offset];
            cipher.a(rawCiphertext, offset, rawCiphertext.length - offset, plaintext, 0, iv, false);
            return plaintext;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
