/*
 * Why a session holds bytes while the cache is over budget, as BudgetWatch names it in its "Cache
 * over budget" line from the session's last release report: its read window is the whole budget,
 * the cut was refused, nothing lies behind the window to cut (or to pack), the cut lags, or the
 * download outran a cut that is within its window; Unknown when the report is missing or stale.
 */
package app.cache2

enum class OverBudgetCause {
    Unknown,
    WindowIsWholeBudget,
    CutRefused,
    NothingBehindToCutOrPack,
    NothingBehindToCut,
    CutLag,
    OutranTheCut,
}
