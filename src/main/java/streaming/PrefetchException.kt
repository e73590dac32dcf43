/*
 * Thrown by a stream session's prefetch job when waiting for the torrent's metadata fails; it
 * carries the session's failure reason and, as its cause, the error the wait ended with.
 */
package streaming

import media.PrefetchFailure

class PrefetchException(val failure: PrefetchFailure) : Exception(failure.name)
