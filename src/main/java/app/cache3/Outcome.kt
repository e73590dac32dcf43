/*
 * A starvation check's outcome (None, Hold, ...): its kind for the log and why it was reached.
 */
package app.cache3

interface Outcome {
    val kind: String
    val why: String
}
