/*
 * serializer() returns the generated KSerializer singleton for MoviesResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class MoviesResponseCompanion {
  public final KSerializer serializer() {
    return MoviesResponse.$serializer.INSTANCE;
  }
}
