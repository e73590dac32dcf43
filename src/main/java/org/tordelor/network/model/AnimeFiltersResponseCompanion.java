/*
 * serializer() returns the generated KSerializer singleton for AnimeFiltersResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class AnimeFiltersResponseCompanion {
  public final KSerializer serializer() {
    return AnimeFiltersResponse.$serializer.INSTANCE;
  }
}
