/*
 * serializer() returns the generated KSerializer singleton for ContentItemResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class ContentItemResponseCompanion {
  public final KSerializer serializer() {
    return ContentItemResponse.$serializer.INSTANCE;
  }
}
