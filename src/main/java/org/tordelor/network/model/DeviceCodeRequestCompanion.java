/*
 * serializer() returns the generated KSerializer singleton for DeviceCodeRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class DeviceCodeRequestCompanion {
  public final KSerializer serializer() {
    return DeviceCodeRequest.$serializer.INSTANCE;
  }
}
