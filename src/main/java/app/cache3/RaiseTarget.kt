/*
 * The cache budget a "raise the limit" exit would set: the next size step above the current
 * limit (ThresholdTable.findRaiseTarget), or null for no limit at all. The cache-limit prompt
 * labels its raise button with it.
 */
package app.cache3

data class RaiseTarget(val budgetBytes: Long?)
