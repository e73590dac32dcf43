/*
 * serializer() hands back the generated KSerializer singleton for WatchlistToggleResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchlistToggleResponseCompanion {
  public final KSerializer serializer() {
    return WatchlistToggleResponse.$serializer.INSTANCE;
  }
}
