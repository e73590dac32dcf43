/*
 * serializer() returns the generated KSerializer singleton for PlaybackEventRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PlaybackEventRequestCompanion {
  public final KSerializer serializer() {
    return PlaybackEventRequest.$serializer.INSTANCE;
  }
}
