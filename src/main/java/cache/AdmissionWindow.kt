/*
 * The admission window of the cache: the entry active now, whose registry slots the stream
 * session refreshes when its hole-punch credit changes.
 */
package cache

interface AdmissionWindow {
    val activeEntry: CacheEntry?
}
