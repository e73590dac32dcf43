/*
 * One over-budget episode of the cache watch (BudgetWatch): when it began, and the largest excess
 * seen in it with the session paths held at that moment. BudgetWatch opens it on the first tick
 * over budget, raises it when the excess grows, and closes it with a summary once the cache is
 * within budget again or has no limit.
 */
package app.watch

class PeakEpisode(
    val since: Long,
    var excess: Long,
    var paths: String,
)
