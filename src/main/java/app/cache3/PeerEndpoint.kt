/*
 * A peer address string paired with its port number.
 */
package app.cache3

data class PeerEndpoint(val address: String, val port: Int)
