/*
 * serializer() hands back the generated KSerializer singleton for AccountDeviceResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class AccountDeviceResponseCompanion {
  public final KSerializer serializer() {
    return AccountDeviceResponse.$serializer.INSTANCE;
  }
}
