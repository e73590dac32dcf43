/*
 * serializer() hands back the generated KSerializer singleton for MovieProgressResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class MovieProgressResponseCompanion {
  public final KSerializer serializer() {
    return MovieProgressResponse.$serializer.INSTANCE;
  }
}
