/*
 * What is left of ActionDispatcher here is its kind 1: a copy of kotlinx-coroutines' flow-invariant
 * check (SafeCollector's fold over the emission context), which reads library internals and stays
 * out of the build. The project's kinds of ActionDispatcher moved, unchanged, to DispatchedActions.kt;
 * flows built with the public flow { } builder run the library's own check.
 */
package app.navigation

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

class ActionDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : (Any?, Any?) -> Any? {

    // The leading argument is ignored.
    constructor(ignored: Int, kind: Int, target: Any?) : this(kind, target)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        1 -> {
            // Checks that an emission comes from the collector's own coroutine.
            val collector = target as ga.u_2<*>
            // p1 carries a running count and p2 one element; the updated count is returned so
            // successive calls can thread it across elements.
            var count = p1 as Int
            val element = p2 as CoroutineContext.Element
            val key = element.key
            val collectElement = collector.i[key]
            if (key === Job) {
                val collectJob = collectElement as Job?
                var emissionParentJob: Job? = element as Job?
                while (true) {
                    if (emissionParentJob == null) {
                        break
                    }
                    if (emissionParentJob === collectJob || emissionParentJob !is ha.q<*>) {
                        break
                    }
                    val parentHandle = ca.p1_2.i.get(emissionParentJob) as ca.m_2?
                    if (parentHandle != null) {
                        emissionParentJob = parentHandle.parent
                        continue
                    }
                    emissionParentJob = null
                }
                // Example: an ha.q whose stored parent is collectJob ends the walk at collectJob
                // and passes; a Job that is not an ha.q and differs from collectJob stops at
                // itself and throws.
                if (emissionParentJob !== collectJob) {
                    throw IllegalStateException(
                        "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                            emissionParentJob + ", expected child of " + collectJob +
                            ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    )
                }
                if (collectJob != null) {
                    count++
                }
            } else if (element !== collectElement) {
                // Identity is compared, so an equal but distinct element also counts as a
                // mismatch.
                count = Int.MIN_VALUE
            } else {
                count++
            }
            count
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
