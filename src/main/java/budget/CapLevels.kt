/*
 * The cache size caps a stream session reports against. select picks the next cap the measured
 * cache total has not reached yet (the smallest cap above it), or null when the total is unknown
 * or above every cap; the session estimates the time left until that cap.
 */
package budget

object CapLevels {
    data class Cap(val bytes: Long)

    // Example: caps of 2 GB, 4 GB and 8 GB with 3 GB measured select the 4 GB cap.
    fun select(measured: Long?, caps: List<Cap>): Cap? {
        if (measured == null) return null
        return caps.filter { it.bytes > measured }.minByOrNull { it.bytes }
    }
}
