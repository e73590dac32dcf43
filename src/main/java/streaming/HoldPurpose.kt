/*
 * What a hold on a stream session is for; the session was opened for one (openedFor) and grants
 * Preparation and Playback holds each by their own rule. Holds are taken for the owner purposes
 * of app.torrent2, and the session compares its purpose with them.
 */
package streaming

typealias HoldPurpose = app.torrent2.OwnerPurpose
