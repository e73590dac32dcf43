/*
 * serializer() returns the generated KSerializer singleton for ApiErrorBody.
 */
package org.tordelor.network.error;

import kotlinx.serialization.KSerializer;

public final class ApiErrorBodyCompanion {
  public final KSerializer serializer() {
    return ApiErrorBody.$serializer.INSTANCE;
  }
}
