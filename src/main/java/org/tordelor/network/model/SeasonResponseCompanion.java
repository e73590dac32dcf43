/*
 * serializer() returns the generated KSerializer singleton for SeasonResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class SeasonResponseCompanion {
  public final KSerializer serializer() {
    return SeasonResponse.$serializer.INSTANCE;
  }
}
