/*
 * A filter over a stream session's peers.
 */
package app.peers

interface PeerFilter
