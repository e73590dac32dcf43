/*
 * serializer() returns the generated KSerializer singleton for BatchProgressRequest.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class BatchProgressRequestCompanion {
  public final KSerializer serializer() {
    return BatchProgressRequest.$serializer.INSTANCE;
  }
}
