/*
 * Pairs an OtherCutQuestion with a ca.p_2 value, both read-only.
 */
package app.player

class QuestionRequest(val question: OtherCutQuestion, val deferred: kotlinx.coroutines.CompletableDeferred<*>)
