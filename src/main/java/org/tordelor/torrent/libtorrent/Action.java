/*
 * An empty marker interface, implemented by operation values such as ApplyOp and ScheduleOp.
 */
package org.tordelor.torrent.libtorrent;

public interface Action {}
