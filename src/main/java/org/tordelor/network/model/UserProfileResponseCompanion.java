/*
 * serializer() returns the generated KSerializer singleton for UserProfileResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class UserProfileResponseCompanion {
  public final KSerializer serializer() {
    return UserProfileResponse.$serializer.INSTANCE;
  }
}
