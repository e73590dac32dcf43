/*
 * serializer() hands back the generated KSerializer singleton for ServerEpisodeProgress.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class ServerEpisodeProgressCompanion {
  public final KSerializer serializer() {
    return ServerEpisodeProgress.$serializer.INSTANCE;
  }
}
