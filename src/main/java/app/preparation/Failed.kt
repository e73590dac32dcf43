/*
 * A PrepareResult describing a failure, with timestamps keyed by HealthGrade.
 */
package app.preparation

data class Failed(
    val reason: FailureReason,
    val rejections: Map<HealthGrade, Timestamp>,
    val onlyFromBeginning: List<ReleaseTitle>,
    val anythingLoaded: Boolean,
) : PrepareResult
