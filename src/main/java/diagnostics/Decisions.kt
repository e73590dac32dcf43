/*
 * Formats one decision of the stream session for its log, e.g. a refused show request:
 * "show refused reason=file file=3 owner=7 piece=- held=0 wanted=0 pending=0 -".
 */
package diagnostics

fun formatDecision(
    decision: String,
    reason: String,
    fileIndex: Int,
    owner: String,
    piece: Int?,
    held: Int,
    wanted: Int,
    pending: Int,
    detail: String,
): String =
    "show $decision reason=$reason file=$fileIndex owner=$owner piece=${piece ?: "-"}" +
        " held=$held wanted=$wanted pending=$pending $detail"
