/*
 * serializer() hands back the generated KSerializer singleton for UserProfileUpdateRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class UserProfileUpdateRequestCompanion {
  public final KSerializer serializer() {
    return UserProfileUpdateRequest.$serializer.INSTANCE;
  }
}
