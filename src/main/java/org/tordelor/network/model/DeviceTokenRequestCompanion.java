/*
 * serializer() returns the generated KSerializer singleton for DeviceTokenRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class DeviceTokenRequestCompanion {
  public final KSerializer serializer() {
    return DeviceTokenRequest.$serializer.INSTANCE;
  }
}
