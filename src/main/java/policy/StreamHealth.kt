/*
 * The health of a stream as the session's status poll classifies it; a new session starts at
 * Unknown.
 */
package policy

enum class StreamHealth {
    Unknown,
}
