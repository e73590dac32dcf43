/*
 * serializer() returns the generated KSerializer singleton for TokenResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class TokenResponseCompanion {
  public final KSerializer serializer() {
    return TokenResponse.$serializer.INSTANCE;
  }
}
