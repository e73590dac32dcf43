/*
 * Creates a cryptographic object for an algorithm name by calling engine b's m with a chosen
 * provider. The provider policy is set by mode a. Mode 0 tries the installed preferred providers
 * in order and falls back to m with a null provider. Mode 1 always uses null. Any other mode tries
 * a longer list and fails if none of them succeeds.
 */
package r8;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

public final class n_2 {
    public final int a;
    public final n6.c_2 b;

    public n_2(n6.c_2 engine, int mode) {
        this.a = mode;
        this.b = engine;
    }

    public final Object a(String algorithm) throws GeneralSecurityException {
        String[] names;
        ArrayList providers;
        Provider provider;
        Exception failure;
        int count;
        int index;
        switch (this.a) {
            case 0: /* android */
                names = new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL"};
                providers = new ArrayList();
                // Security.getProvider returns null for providers that are not installed, so only
                // present ones are tried, and they are tried in list order.
                for (int i = 0; i < 2; ++i) {
                    provider = Security.getProvider(names[i]);
                    if (provider != null) {
                        providers.add(provider);
                    }
                }
                failure = null;
                count = providers.size();
                for (index = 0; index < count; ++index) {
                    provider = (Provider) providers.get(index);
                    try {
                        // The first provider whose m call returns without throwing wins, and later
                        // providers are not tried.
                        return this.b.m(algorithm, provider);
                    } catch (Exception exception) {
                        if (failure == null) {
                            failure = exception;
                        }
                    }
                }
                // Here the saved failure is dropped, and any failure of the null-provider call
                // propagates instead.
                return this.b.m(algorithm, null);
            case 1:
                return this.b.m(algorithm, null);
            default:
                names = new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
                providers = new ArrayList();
                for (int i = 0; i < 3; ++i) {
                    provider = Security.getProvider(names[i]);
                    if (provider != null) {
                        providers.add(provider);
                    }
                }
                failure = null;
                count = providers.size();
                for (index = 0; index < count; ++index) {
                    provider = (Provider) providers.get(index);
                    try {
                        return this.b.m(algorithm, provider);
                    } catch (Exception exception) {
                        if (failure == null) {
                            failure = exception;
                        }
                    }
                }
                // When none of the three names is installed, failure stays null and the exception
                // has no cause.
                throw new GeneralSecurityException("No good Provider found.", failure);
        }
    }
}
