/*
 * Wraps a source failure reason as a Result with a short readable form.
 */
package app.tvdetails

import app.preparation.SourceFailureReason

data class FailedResult(val outcome: SourceFailureReason) : LoadResult {
    override fun toString(): String = "Failed(outcome=$outcome)"
}
