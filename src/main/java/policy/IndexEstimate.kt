/*
 * The answer to TorrentStream.estimateIndex: how far the media index of the streamed file can be
 * worked out from the bytes already there. IndexUnavailable is the answer when it cannot.
 */
package policy

interface IndexEstimate
