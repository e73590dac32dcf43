/*
 * serializer() hands back the generated KSerializer singleton for PlayerPreferencesResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PlayerPreferencesResponseCompanion {
  public final KSerializer serializer() {
    return PlayerPreferencesResponse.$serializer.INSTANCE;
  }
}
