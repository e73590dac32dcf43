/*
 * What CoalescingLoader hands a finished load's result to when no caller took it (every caller
 * was cancelled first), so the result can be released; DisposableGuard.disposeOnce calls it at most
 * once.
 */
package org.tordelor.torrent.libtorrent

typealias DisposeCallback = (Any?) -> Unit
