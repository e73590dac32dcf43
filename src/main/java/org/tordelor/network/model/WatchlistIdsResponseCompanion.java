/*
 * serializer() returns the generated KSerializer singleton for WatchlistIdsResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchlistIdsResponseCompanion {
  public final KSerializer serializer() {
    return WatchlistIdsResponse.$serializer.INSTANCE;
  }
}
