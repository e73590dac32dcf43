/*
 * What the stream session's growth brake does after a release pass: Engage zeroes the priorities
 * ahead, Release raises them back to Default, Hold keeps the brake as it is.
 */
package budget

enum class BrakeAction {
    Engage,
    Release,
    Hold,
}
