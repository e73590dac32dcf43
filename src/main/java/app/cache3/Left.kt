/*
 * Plan-observer report of optional seconds left, a room flag and a filled fraction.
 */
package app.cache3

data class Left(val seconds: Long?, val byRoom: Boolean, val filled: Float) : PlanObserver
