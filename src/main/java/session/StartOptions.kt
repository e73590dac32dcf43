/*
 * Options a stream session is started with; TorrentSession keeps the ones it was given.
 */
package session

interface StartOptions
