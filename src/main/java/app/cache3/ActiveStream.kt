/*
 * The two live states StallTracker.evaluate returns besides DeadState: ActiveStream while peers
 * deliver and no stall timer runs, IdleStream otherwise.
 */
package app.cache3

data object ActiveStream : StreamState

data object IdleStream : StreamState
