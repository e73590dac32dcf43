package app.cache3

/**
 * A file on disk with its piece layout.
 */
data class OnDiskFile(val path: String, val layout: FileLayout)
