/*
 * Identifies a cache namespace as a placement root; equality compares the namespace only.
 */
package app.storage2

import java.util.UUID

/**
 * Placement under the application's cache, within a namespace.
 */
internal data class CacheRootId(
  val namespace: UUID,
) : PlacementRoot {
  override fun toString(): String = "Cache(namespace=$namespace)"
}
