/*
 * The dispatchers a stream session runs its work on (SessionCoroutine's client tasks): io is the
 * one the session was built with, which its own scope uses too.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineDispatcher

class SessionDispatchers(val io: CoroutineDispatcher)
