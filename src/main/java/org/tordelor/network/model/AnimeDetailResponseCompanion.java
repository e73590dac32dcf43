/*
 * serializer() returns the generated KSerializer singleton for AnimeDetailResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class AnimeDetailResponseCompanion {
  public final KSerializer serializer() {
    return AnimeDetailResponse.$serializer.INSTANCE;
  }
}
