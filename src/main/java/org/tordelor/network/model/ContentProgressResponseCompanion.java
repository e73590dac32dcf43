/*
 * serializer() hands back the generated KSerializer singleton for ContentProgressResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class ContentProgressResponseCompanion {
  public final KSerializer serializer() {
    return ContentProgressResponse.$serializer.INSTANCE;
  }
}
