/*
 * Reads one "Name:   1234 kB" field of a /proc text such as /proc/self/status or /proc/meminfo.
 * The stream session logs its memory with it. A missing field, or an empty text when the file
 * could not be read, gives null; a field with no unit (Threads) gives its plain number.
 */
package proc

object ProcFields {
    fun readKb(text: String, name: String): Long? {
        for (line in text.lineSequence()) {
            if (!line.startsWith("$name:")) continue
            return line.substring(name.length + 1).trim().split(' ', '\t').firstOrNull()?.toLongOrNull()
        }
        return null
    }
}
