/*
 * Watches the network for a stream session.
 */
package app.network

interface NetworkMonitor
