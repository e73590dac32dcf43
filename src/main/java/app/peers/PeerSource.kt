/*
 * Where a stream session's peers come from.
 */
package app.peers

interface PeerSource
