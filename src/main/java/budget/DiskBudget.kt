/*
 * The disk budget of one release pass of the stream session (TorrentSession's trim pass), built
 * by DiskBudget.of from what the pass measured: the stream file's physical bytes, bytes already
 * pending or being released, the measured cache total (null when not exact), the bytes other
 * files of the cache hold, the data size and the reserve. limit is -1 while the total is unknown.
 * window(slack, brakeMargin) gives the release window: brakeAt = limit - slack,
 * cutAt = brakeAt - brakeMargin, and the window binds once the file is above its cut.
 */
package budget

data class DiskBudget(
    val onDisk: Long,
    val fileOnDisk: Long,
    val otherFiles: Long,
    val limit: Long,
    val sliceLimit: Long,
) {
    class Window(
        val state: WindowState,
        private val onDisk: Long,
        private val cutAt: Long,
    ) {
        // Bytes above the cut; negative while under it.
        fun deficit(): Long = onDisk - cutAt

        val releaseBytes: Long get() = maxOf(0L, deficit())
    }

    fun window(slack: Long, brakeMargin: Long): Window {
        if (limit < 0L) {
            return Window(WindowState.Withdrawn, onDisk, Long.MAX_VALUE)
        }
        val cutAt = limit - slack - brakeMargin
        val state = if (onDisk > cutAt) WindowState.Binding else WindowState.Open
        return Window(state, onDisk, cutAt)
    }

    // The same budget held to a cap: the limit never goes above [bytes].
    fun capped(bytes: Long): DiskBudget {
        val capped = if (limit < 0L) bytes else minOf(limit, bytes)
        return copy(limit = capped, sliceLimit = minOf(sliceLimit, capped))
    }

    companion object {
        fun of(
            physical: Long,
            pending: Long,
            measured: Long?,
            fileOnDisk: Long,
            otherFiles: Long,
            dataSize: Long,
            applying: Long,
            reserve: Long,
        ): DiskBudget {
            // Bytes pending release or being released no longer count as on disk.
            val onDisk = maxOf(0L, physical - pending - applying)
            // The stream may use what the measured total leaves after the other files and the
            // reserve. Example: 10 GB measured, 3 GB other files and 1 GB reserve leave 6 GB.
            val limit = if (measured == null) -1L else maxOf(0L, measured - fileOnDisk - otherFiles - reserve)
            // The slice of the limit the data file can fill.
            val sliceLimit = if (limit < 0L) -1L else minOf(limit, dataSize)
            return DiskBudget(onDisk, fileOnDisk, otherFiles, limit, sliceLimit)
        }
    }
}
