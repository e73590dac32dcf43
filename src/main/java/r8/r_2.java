/*
 * Produces MAC tags of b bytes through mac, and verifies a tag by recomputing it over the data and
 * comparing the two.
 */
package r8;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;

public final class r_2 implements e8.j_2 {
    public final p8.a_2 a;
    public final int b;

    public r_2(p8.a_2 mac, int tagSize) throws GeneralSecurityException {
        this.a = mac;
        this.b = tagSize;
        // Rejects sizes below 10 bytes, and computes one tag over empty data so that an unusable
        // size fails at construction.
        if (tagSize >= 10) {
            mac.b(tagSize, new byte[0]);
            return;
        }
        throw new InvalidAlgorithmParameterException("tag size too small, need at least 10 bytes");
    }

    @Override
    public final void a(byte[] tag, byte[] data) throws GeneralSecurityException {
        byte[] computedTag = b(data);
        // isEqual also returns false when the two lengths differ.
        if (!MessageDigest.isEqual(computedTag, tag)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }

    @Override
    public final byte[] b(byte[] data) throws GeneralSecurityException {
        return a.b(b, data);
    }
}
