/*
 * serializer() returns the generated KSerializer singleton for MovieDetailResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class MovieDetailResponseCompanion {
  public final KSerializer serializer() {
    return MovieDetailResponse.$serializer.INSTANCE;
  }
}
