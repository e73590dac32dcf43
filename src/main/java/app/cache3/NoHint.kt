/*
 * The hint of a probe round that parsed no index (PollObserver beside StartsAt): the plan's tail
 * is left as it is.
 */
package app.cache3

data object NoHint : PollObserver
