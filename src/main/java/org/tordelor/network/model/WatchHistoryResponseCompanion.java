/*
 * serializer() returns the generated KSerializer singleton for WatchHistoryResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchHistoryResponseCompanion {
  public final KSerializer serializer() {
    return WatchHistoryResponse.$serializer.INSTANCE;
  }
}
