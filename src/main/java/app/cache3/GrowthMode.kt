/*
 * How far TorrentSession.raiseLimits lets the cache grow; Default when the growth brake is turned
 * off.
 */
package app.cache3

enum class GrowthMode {
    Default,
}
