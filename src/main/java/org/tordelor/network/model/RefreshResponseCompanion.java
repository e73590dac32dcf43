/*
 * serializer() returns the generated KSerializer singleton for RefreshResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class RefreshResponseCompanion {
  public final KSerializer serializer() {
    return RefreshResponse.$serializer.INSTANCE;
  }
}
