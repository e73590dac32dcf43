/*
 * Why StallTracker declares a stream dead: metadata never came, the swarm stayed empty, or no
 * bytes came for too long. DeadState carries it.
 */
package app.cache3

enum class DeadReason {
    NoMetadata,
    EmptySwarm,
    NoProgress,
}
