/*
 * serializer() returns the generated KSerializer singleton for PasswordLoginRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PasswordLoginRequestCompanion {
  public final KSerializer serializer() {
    return PasswordLoginRequest.$serializer.INSTANCE;
  }
}
