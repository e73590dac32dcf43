/*
 * What a playback preparation is for: Resume picks the title up at its saved place, Start plays it
 * from the beginning. The details screen's PreparationTarget carries it, PlaybackLoader lets a Start
 * join a running Resume (and a Resume join only one for the same bookmark), and the selector's
 * probing and racing steps pass it on to TorrentSourceSelector. The source chooser's builder keeps
 * it as the playback options of a later pick.
 */
package app.preparation

enum class SourceSelector {
    Resume,
    Start,
}
