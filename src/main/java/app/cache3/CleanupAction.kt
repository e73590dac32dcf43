/*
 * How SpeedEstimator classes one full window's average speed against the expected rate before
 * debouncing: silent (nothing came), enough (20 % above the rate), not enough (below it), or in
 * the band between, which keeps the current verdict.
 */
package app.cache3

enum class CleanupAction {
    Silent,
    Enough,
    NotEnough,
    InBand,
}
