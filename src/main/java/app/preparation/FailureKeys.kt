/*
 * The key a source failure reason is filed under (DispatchFunction kind 23 picks it as a key
 * selector): the reason's name.
 */
package app.preparation

fun keyOf(reason: SourceFailureReason): String = reason.name
