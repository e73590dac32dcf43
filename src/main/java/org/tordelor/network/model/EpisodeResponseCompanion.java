/*
 * serializer() returns the generated KSerializer singleton for EpisodeResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class EpisodeResponseCompanion {
  public final KSerializer serializer() {
    return EpisodeResponse.$serializer.INSTANCE;
  }
}
