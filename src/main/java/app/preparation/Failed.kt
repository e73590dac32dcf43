/*
 * A PrepareResult describing a failure, with timestamps keyed by HealthGrade.
 */
package app.preparation

data class Failed(
    val reason: SourceFailureReason,
    val rejections: Map<String, VideoSupport>,
    val onlyFromBeginning: List<String>,
    val anythingLoaded: Boolean,
) : PrepareResult
