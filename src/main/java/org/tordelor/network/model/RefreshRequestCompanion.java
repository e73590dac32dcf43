/*
 * serializer() returns the generated KSerializer singleton for RefreshRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class RefreshRequestCompanion {
  public final KSerializer serializer() {
    return RefreshRequest.$serializer.INSTANCE;
  }
}
