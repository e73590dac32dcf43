/*
 * A plan-observer signal that carries only a reason string.
 */
package app.cache3

data class Done(val why: String) : PlanObserver
