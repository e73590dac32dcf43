/*
 * Library placement root; fileSystemUuid may be null, but a blank value makes construction throw.
 */
package app.storage2

import java.util.UUID

internal data class LibraryRootId(
  val libraryId: UUID,
  val fileSystemUuid: String?,
) : PlacementRoot {
  init {
    require(fileSystemUuid?.isNotBlank() != false)
  }

  override fun toString(): String = "Library(libraryId=$libraryId, fileSystemUuid=$fileSystemUuid)"
}
