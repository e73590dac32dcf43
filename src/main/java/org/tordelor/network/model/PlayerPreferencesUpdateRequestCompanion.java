/*
 * serializer() hands back the generated KSerializer singleton for PlayerPreferencesUpdateRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PlayerPreferencesUpdateRequestCompanion {
  public final KSerializer serializer() {
    return PlayerPreferencesUpdateRequest.$serializer.INSTANCE;
  }
}
