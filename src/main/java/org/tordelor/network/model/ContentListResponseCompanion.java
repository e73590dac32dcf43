/*
 * serializer() returns the generated KSerializer singleton for ContentListResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class ContentListResponseCompanion {
  public final KSerializer serializer() {
    return ContentListResponse.$serializer.INSTANCE;
  }
}
