/*
 * Authenticates data with a keyset: computeMac always uses the primary entry held in
 * keysetHandle.second and prepends that entry's output prefix. verifyMac looks up candidate
 * entries by the tag's first five bytes, then falls back to raw-prefix entries. Entries whose
 * prefix type is LEGACY get MacKeyManager.legacySuffix appended to the data on both paths, so a
 * tag computed for such a key verifies only when the same suffix is added again.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import app.media.ComponentHolder;
import crypto.CryptoKey;
import crypto.KeyEntry;
import crypto.MacPrimitive;
import crypto.annotations.KeysetAnnotations;
import crypto.logging.Shape;
import crypto.monitoring.MonitorClient;
import crypto.monitoring.MonitorRegistry;
import crypto.monitoring.MonitoringDefaults;
import crypto.proto.Eligibility;
import crypto.util.ByteArrays;

/**
 * KeysetMac is an implementation of MAC, using a keyset
 * to to choose the primitive for authenticating and another
 * (or perhaps the same) primitive to verify.
 */
public final class KeysetMac implements MacPrimitive {
  public final ComponentHolder keysetHandle;
  public final Shape primaryMonitor;
  public final Shape tagMonitor;

  /**
   * Both branches set the two monitors to MonitoringDefaults.NOOP. When the keyset carries
   * annotations, the code also looks up a registered monitoring client, using
   * MonitorRegistry.DEFAULT_CLIENT if none is set.
   */
  public KeysetMac(ComponentHolder keysetHandle) {
    this.keysetHandle = keysetHandle;
    if (!((KeysetAnnotations) keysetHandle.third).values.isEmpty()) {
      MonitorClient monitoringClient = (MonitorClient) MonitorRegistry.current.reference.get();
      if (monitoringClient == null) {
        monitoringClient = MonitorRegistry.DEFAULT_CLIENT;
      }
      MonitoringDefaults.keysetInfo(keysetHandle);
      monitoringClient.getClass();
      this.primaryMonitor = MonitoringDefaults.NOOP;
      this.tagMonitor = MonitoringDefaults.NOOP;
    } else {
      this.primaryMonitor = MonitoringDefaults.NOOP;
      this.tagMonitor = MonitoringDefaults.NOOP;
    }
  }

  /**
   * A tag is accepted as soon as one candidate primitive verifies without throwing. Every failure
   * is caught and the next candidate is tried, and only when all fail does the method throw
   * invalid MAC.
   */
  @Override
  public void verifyMac(byte[] tag, byte[] data) throws GeneralSecurityException {
    // Prefixed tags start with a 5-byte key prefix.
    if (tag.length <= 5) {
      this.tagMonitor.getClass();
      throw new GeneralSecurityException("tag too short");
    }
    // Example: a 21-byte tag gives a 5-byte prefix for the lookup and a 16-byte macTag for the
    // prefixed entries.
    final byte[] prefix = Arrays.copyOf(tag, 5);
    final byte[] macTag = Arrays.copyOfRange(tag, 5, tag.length);
    for (KeyEntry entry : (List<KeyEntry>) this.keysetHandle.getEntriesByKey(prefix)) {
      // This suffix must match the one computeMac appends for LEGACY entries, otherwise their tags
      // never verify.
      byte[] dataCopy =
          entry.prefixType.equals(Eligibility.LEGACY)
              ? ByteArrays.concat(data, MacKeyManager.legacySuffix)
              : data;
      try {
        ((MacPrimitive) entry.primitive).verifyMac(macTag, dataCopy);
        // If there is no exception, the MAC is valid and we can return here.
        this.tagMonitor.getClass();
        return;
      } catch (GeneralSecurityException e) {
        MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: " + e);
        continue;
      }
    }
    // Let's try all raw keys.
    final byte[] noPrefix = CryptoKey.RAW_PREFIX;
    // Raw entries receive the whole tag and the original data, so a raw tag whose first five bytes
    // equal some key prefix can still verify here. Tags of five bytes or fewer never reach this
    // loop.
    for (KeyEntry rawEntry : (List<KeyEntry>) this.keysetHandle.getEntriesByKey(noPrefix)) {
      try {
        // Here, the tag must be passed to verification intact.
        ((MacPrimitive) rawEntry.primitive).verifyMac(tag, data);
        // If there is no exception, the MAC is valid and we can return here.
        this.tagMonitor.getClass();
        return;
      } catch (GeneralSecurityException e) {
        continue;
      }
    }
    this.tagMonitor.getClass();
    // nothing works.
    throw new GeneralSecurityException("invalid MAC");
  }

  /**
   * Returns the primary entry's output prefix followed by the primitive's MAC over the data, which
   * is suffixed for LEGACY entries. A failure from the primitive is rethrown unchanged.
   */
  @Override
  public byte[] computeMac(byte[] data) throws GeneralSecurityException {
    final KeyEntry primary = (KeyEntry) this.keysetHandle.second;
    byte[] public_data = data;
    if (primary.prefixType.equals(Eligibility.LEGACY)) {
      public_data = ByteArrays.concat(data, MacKeyManager.legacySuffix);
    }
    try {
      final byte[] prefix = primary.outputPrefix;
      byte[] output =
           ByteArrays.concat(prefix == null ? null : Arrays.copyOf(prefix, prefix.length), ((MacPrimitive) primary.primitive).computeMac(public_data));
      this.primaryMonitor.getClass();
      return output;
    } catch (GeneralSecurityException e) {
      this.primaryMonitor.getClass();
      throw e;
    }
  }
}
