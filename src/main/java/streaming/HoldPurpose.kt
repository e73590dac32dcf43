/*
 * What a hold on a stream session is for; the session was opened for one (openedFor) and grants
 * Preparation and Playback holds each by their own rule.
 */
package streaming

enum class HoldPurpose {
    Playback,
    Download,
    Preparation,
}
