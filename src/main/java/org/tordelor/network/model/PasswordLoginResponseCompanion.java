/*
 * serializer() hands back the generated KSerializer singleton for PasswordLoginResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PasswordLoginResponseCompanion {
  public final KSerializer serializer() {
    return PasswordLoginResponse.$serializer.INSTANCE;
  }
}
