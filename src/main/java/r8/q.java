/*
 * Gives each thread its own Mac, created on first use in that thread from keyInfo's algorithm name
 * c and key d through o_2.c, because a Mac instance keeps per-call state.
 */
package r8;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class q extends ThreadLocal {
    public final c1.i_2 a;

    public q(c1.i_2 keyInfo) {
        this.a = keyInfo;
    }

    @Override
    public final Object initialValue() {
        c1.i_2 keyInfo = this.a;
        try {
            Mac mac = (Mac) o_2.c.a.a((String) keyInfo.c);
            mac.init((SecretKeySpec) keyInfo.d);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
