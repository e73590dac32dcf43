/*
 * serializer() returns the generated KSerializer singleton for StreamNode.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class StreamNodeCompanion {
  public final KSerializer serializer() {
    return StreamNode.$serializer.INSTANCE;
  }
}
