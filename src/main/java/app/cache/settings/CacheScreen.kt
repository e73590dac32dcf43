/*
 * Which view the cache window (UiUtils.showCacheState) draws: its main content with the usage and
 * the buttons, the budget choice, or the confirmation before clearing. Back from the budget or the
 * confirmation returns to Main.
 */
package app.cache.settings

enum class CacheScreen {
    Main,
    Budget,
    Clear,
}
