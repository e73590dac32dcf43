/*
 * serializer() returns the generated KSerializer singleton for SeriesDetailResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class SeriesDetailResponseCompanion {
  public final KSerializer serializer() {
    return SeriesDetailResponse.$serializer.INSTANCE;
  }
}
