/*
 * serializer() returns the generated KSerializer singleton for StreamHlsResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class StreamHlsResponseCompanion {
  public final KSerializer serializer() {
    return StreamHlsResponse.$serializer.INSTANCE;
  }
}
