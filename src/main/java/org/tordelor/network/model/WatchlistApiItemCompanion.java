/*
 * serializer() returns the generated KSerializer singleton for WatchlistApiItem.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchlistApiItemCompanion {
  public final KSerializer serializer() {
    return WatchlistApiItem.$serializer.INSTANCE;
  }
}
