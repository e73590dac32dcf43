/*
 * serializer() returns the generated KSerializer singleton for WatchlistResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchlistResponseCompanion {
  public final KSerializer serializer() {
    return WatchlistResponse.$serializer.INSTANCE;
  }
}
