/*
 * The bridge from a stream session to the player.
 */
package app.player

interface PlayerBridge
