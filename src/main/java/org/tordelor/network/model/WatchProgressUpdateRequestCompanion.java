/*
 * serializer() hands back the generated KSerializer singleton for WatchProgressUpdateRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class WatchProgressUpdateRequestCompanion {
  public final KSerializer serializer() {
    return WatchProgressUpdateRequest.$serializer.INSTANCE;
  }
}
