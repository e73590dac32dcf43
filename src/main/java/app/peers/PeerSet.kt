/*
 * A set of a stream session's peers.
 */
package app.peers

interface PeerSet
