/*
 * serializer() returns the generated KSerializer singleton for DeviceCodeResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class DeviceCodeResponseCompanion {
  public final KSerializer serializer() {
    return DeviceCodeResponse.$serializer.INSTANCE;
  }
}
