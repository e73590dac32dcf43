/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package org.tordelor.torrent.libtorrent;

public final class CacheKeyHelper {}
