/*
 * Where the settings screen's clear-cache job stands (PieceBitmaps.status): nothing asked yet,
 * running, done, or failed. The cache window shows it under the clear button.
 */
package app.content

enum class ClearCacheStatus {
    Idle,
    Clearing,
    Cleared,
    Failed,
}
