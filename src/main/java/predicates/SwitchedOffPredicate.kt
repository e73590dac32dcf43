/*
 * The test stopWhenSwitchedOff waits on: a value of the background download setting that says it
 * is switched off (false; null, the setting not read yet, does not count). The minified build made
 * it one of its merged suspend lambdas, built with its kind, its arity and no completion.
 */
package predicates

import kotlin.coroutines.Continuation

class SwitchedOffPredicate(
    val kind: Int,
    arity: Int,
    completion: Continuation<Any?>?,
) : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?): Boolean = value == false
}
