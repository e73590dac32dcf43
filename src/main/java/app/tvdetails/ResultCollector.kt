/*
 * Collects Outcome emissions into two caller-owned Ref holders. A Success stores its data and a
 * Failure stores its error, while Pending changes nothing. Each emission overwrites the previous
 * value in its holder, so the caller reads the latest result.
 */
package app.tvdetails

import app.state.PageState as Outcome
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class ResultCollector(
    private val successResult: Ref.ObjectRef<Any?>,
    private val errorResult: Ref.ObjectRef<Throwable?>,
    private val branch: Int
) : FlowCollector<Outcome> {

    override suspend fun emit(value: Outcome) {
        // Branch 0 and every other branch value handle each Outcome the same way, so the branch
        // has no effect on what is stored.
        when (branch) {
            0 -> when (value) {
            is Outcome.Success -> {
                successResult.element = value.value
            }
            is Outcome.Failure -> {
                errorResult.element = value.error
            }
            is Outcome.Loading -> { }
            }
            else -> when (value) {
            is Outcome.Success -> {
                successResult.element = value.value
            }
            is Outcome.Failure -> {
                errorResult.element = value.error
            }
            is Outcome.Loading -> { }
            }
        }
    }
}
