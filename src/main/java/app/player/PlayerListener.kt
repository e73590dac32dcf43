/*
 * Listens to the player for a stream session; StateUpdateCoroutine is given one too.
 */
package app.player

interface PlayerListener
