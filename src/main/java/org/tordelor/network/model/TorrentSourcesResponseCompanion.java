/*
 * serializer() hands back the generated KSerializer singleton for TorrentSourcesResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class TorrentSourcesResponseCompanion {
  public final KSerializer serializer() {
    return TorrentSourcesResponse.$serializer.INSTANCE;
  }
}
