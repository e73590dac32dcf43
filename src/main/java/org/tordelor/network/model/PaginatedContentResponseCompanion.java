/*
 * serializer() hands back the generated KSerializer singleton for PaginatedContentResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PaginatedContentResponseCompanion {
  public final KSerializer serializer() {
    return PaginatedContentResponse.$serializer.INSTANCE;
  }
}
