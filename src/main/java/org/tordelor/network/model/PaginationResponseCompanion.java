/*
 * serializer() returns the generated KSerializer singleton for PaginationResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PaginationResponseCompanion {
  public final KSerializer serializer() {
    return PaginationResponse.$serializer.INSTANCE;
  }
}
