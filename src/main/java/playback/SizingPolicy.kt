/*
 * How a stream session sizes its read windows: the rule, a set of pieces, when there is one.
 */
package playback

interface SizingPolicy {
    val rule: Any?
}
