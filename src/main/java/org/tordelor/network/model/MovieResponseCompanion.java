/*
 * serializer() returns the generated KSerializer singleton for MovieResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class MovieResponseCompanion {
  public final KSerializer serializer() {
    return MovieResponse.$serializer.INSTANCE;
  }
}
