/*
 * A listener registered on a stream session (TorrentSession.addListener) and held by its owner;
 * the session itself is one too. Nothing calls a member on it yet, so it carries none.
 */
package session

interface SessionListener
