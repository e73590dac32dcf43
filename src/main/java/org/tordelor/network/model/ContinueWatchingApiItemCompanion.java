/*
 * serializer() hands back the generated KSerializer singleton for ContinueWatchingApiItem.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class ContinueWatchingApiItemCompanion {
  public final KSerializer serializer() {
    return ContinueWatchingApiItem.$serializer.INSTANCE;
  }
}
