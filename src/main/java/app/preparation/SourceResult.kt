/*
 * What probing one torrent candidate ended with, as the source race returns it: an opened attempt
 * (AttemptResult), a failure with its reason (ErrorState), a stop of the engine
 * (PreparationFailed), the viewer's own pick of another source (SourceIdentity), or one of the
 * plain states. TorrentSourceSelector reads it to decide whether to play, try the next candidate
 * or give up.
 */
package app.preparation

interface SourceResult
