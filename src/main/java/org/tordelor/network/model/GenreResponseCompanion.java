/*
 * serializer() returns the generated KSerializer singleton for GenreResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class GenreResponseCompanion {
  public final KSerializer serializer() {
    return GenreResponse.$serializer.INSTANCE;
  }
}
