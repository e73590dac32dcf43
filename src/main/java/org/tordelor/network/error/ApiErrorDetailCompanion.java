/*
 * serializer() returns the generated KSerializer singleton for ApiErrorDetail.
 */
package org.tordelor.network.error;

import kotlinx.serialization.KSerializer;

public final class ApiErrorDetailCompanion {
  public final KSerializer serializer() {
    return ApiErrorDetail.$serializer.INSTANCE;
  }
}
