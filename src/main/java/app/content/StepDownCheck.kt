/*
 * Holds an optional rho and wait in seconds, plus a step-down reason.
 */
package app.content

internal data class StepDownCheck(
    val rho: Double?,
    val waitS: Long?,
    val why: StepDownReason
)
