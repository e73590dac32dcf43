/*
 * Wraps a keyset as a MacPrimitive after checking that every MAC key in it carries the output
 * prefix its own parameters expect. The resulting KeysetMac uses the legacySuffix and logger
 * defined here.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import app.media.ComponentHolder;
import crypto.KeyEntry;
import crypto.MacPrimitive;
import crypto.Wrapper;
import crypto.bytes.ByteSequence;

/** This key manager produces new instances of {@code KeysetMac}. */
public final class MacKeyManager implements Wrapper {

  public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());
  /**
   * A single zero byte, appended to the data for LEGACY-prefix keys both when computing and when
   * verifying.
   */
  public static final byte[] legacySuffix = new byte[] {0};
  public static final MacKeyManager INSTANCE = new MacKeyManager();

  @Override
  public Class primitiveClass() {
    return MacPrimitive.class;
  }

  /**
   * Walks every list of entries in the keyset's map; entries whose key is not a MacKeyInfo are not
   * checked. Any mismatch between an entry's prefix and MacKeyInfo.outputPrefix() throws a
   * GeneralSecurityException before a KeysetMac is built.
   */
  @Override
  public Object wrap(ComponentHolder keysetHandle) throws GeneralSecurityException {
    for (Object entry :
        ((ConcurrentMap) keysetHandle.first).values()) {
      for (KeyEntry key :
          (List<KeyEntry>) entry) {
        if (key.key instanceof MacKeyInfo) {
          MacKeyInfo keyParams = (MacKeyInfo) key.key;
          final byte[] keyPrefix = key.outputPrefix;
          ByteSequence outputPrefix =
               ByteSequence.copyFrom(
                  keyPrefix == null ? null : Arrays.copyOf(keyPrefix, keyPrefix.length));
          if (!outputPrefix.equals(keyParams.outputPrefix())) {
            throw new GeneralSecurityException(
                "Mac Key with parameters "
                    + keyParams.parameters()
                    + " has wrong output prefix ("
                    + keyParams.outputPrefix()
                    + ") instead of ("
                    + outputPrefix
                    + ")");
          }
        }
      }
    }
    return new KeysetMac(keysetHandle);
  }

  @Override
  public Class inputClass() {
    return MacPrimitive.class;
  }
}
