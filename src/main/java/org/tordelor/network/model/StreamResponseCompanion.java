/*
 * serializer() returns the generated KSerializer singleton for StreamResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class StreamResponseCompanion {
  public final KSerializer serializer() {
    return StreamResponse.$serializer.INSTANCE;
  }
}
