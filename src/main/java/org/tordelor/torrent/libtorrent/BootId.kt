/*
 * Reads the kernel's per-boot id, giving null when it is unreadable or blank, and tags a payload
 * with that id plus the payload's SHA-256 hex digest.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import java.security.MessageDigest

/** Reads the kernel's per-boot id and derives tags from it. */
internal object BootId {
    private val bootIdFile = File("/proc/sys/kernel/random/boot_id")

    fun readBootId(): String? =
        runCatching { bootIdFile.readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }

    /** `bootId + " " + hex(sha256(payload))`. */
    fun computeTag(payload: ByteArray, bootId: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(payload)
        // Each byte becomes two lowercase hex digits, so the digest part is always 64 characters.
        return bootId + " " + digest.joinToString(separator = "") { "%02x".format(it) }
    }
}
