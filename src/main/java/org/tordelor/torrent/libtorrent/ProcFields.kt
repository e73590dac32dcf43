/*
 * Reads one "Name:   value kB" field out of a /proc text such as /proc/meminfo or
 * /proc/self/status. MemoryInfoReader and the session's memory log take their kilobyte figures
 * from here.
 */
package org.tordelor.torrent.libtorrent

object ProcFields {
    /**
     * The number after "[name]:" on the line that starts with it, e.g. 2048 from
     * "MemFree:   2048 kB"; null when the field is missing or its value is not a number.
     */
    fun readKb(text: String, name: String): Long? {
        val line = text.lineSequence().firstOrNull { it.startsWith("$name:") } ?: return null
        return line.substring(name.length + 1).trim().split(Regex("\\s+")).firstOrNull()?.toLongOrNull()
    }
}
