/*
 * serializer() returns the generated KSerializer singleton for AnimeGenreResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class AnimeGenreResponseCompanion {
  public final KSerializer serializer() {
    return AnimeGenreResponse.$serializer.INSTANCE;
  }
}
