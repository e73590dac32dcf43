/*
 * serializer() hands back the generated KSerializer singleton for TorrentSourceResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class TorrentSourceResponseCompanion {
  public final KSerializer serializer() {
    return TorrentSourceResponse.$serializer.INSTANCE;
  }
}
