/*
 * Why a starvation entry was made: the poll verdict, the rate trend, or a download that stopped
 * ahead. EntryFacts carries one of these, and the details screen logs its label and branches on it.
 */
package app.cache3

enum class PollInfo(val label: String) {
    Verdict("verdict"),
    Trend("trend"),
    StoppedAhead("stopped-ahead"),
}
