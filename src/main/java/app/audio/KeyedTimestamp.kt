/*
 * Holds one timestamp tied to a key and lets a caller claim it once the current time comes within
 * 30_000 of it.
 */
package app.audio

/**
 * Describes a timestamp that is valid for a corresponding key.
 */
class KeyedTimestamp {
    var timestamp: Long? = null
    var key: Any? = null

    /**
     * With stored 100_000 and current 70_000, 100_000 >= 100_000 holds, so the claim succeeds and
     * clears the timestamp; at 69_999 it fails and keeps it; with nothing stored it always
     * succeeds.
     */
    fun tryClaim(key: Any?, currentTimestamp: Long): Boolean {
        return getTimestampFor(key)?.let { timestamp ->
            (currentTimestamp + 30_000L >= timestamp).also {
                if (it) {
                    this.timestamp = null
                }
            }
        } ?: true
    }

    fun getTimestampFor(key: Any?): Long? {
        // A mismatched key clears the timestamp but leaves key as it was.
        if (this.key != key) {
            this.timestamp = null
        }

        return this.timestamp
    }

    companion object
}
