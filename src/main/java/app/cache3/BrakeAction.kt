/*
 * What the growth brake should do after a budget check: engage it, release it, or keep it as it
 * is. BrakeDecision pairs it with the punch-pending flag.
 */
package app.cache3

enum class BrakeAction {
    Engage,
    Release,
    Hold,
}
