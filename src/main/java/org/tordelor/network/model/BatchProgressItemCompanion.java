/*
 * serializer() returns the generated KSerializer singleton for BatchProgressItem.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class BatchProgressItemCompanion {
  public final KSerializer serializer() {
    return BatchProgressItem.$serializer.INSTANCE;
  }
}
