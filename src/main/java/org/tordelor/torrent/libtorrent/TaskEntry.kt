/*
 * One running torrent task as a map of tasks holds it: the task object itself. When a task is done
 * its entry is taken out by identity (navigation's ActionDispatcher kind 9, handed to the map's
 * compute through BiFunctionBridge): only the entry holding that very TorrentTask maps to null.
 */
package org.tordelor.torrent.libtorrent

class TaskEntry(val task: () -> Any)
