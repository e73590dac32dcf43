/*
 * Status event naming a completed file along with its SHA-256 digest and size in bytes.
 */
package app.update

import java.io.File

data class CompletedInstall(
    val file: File,
    val sha256: String,
    val sizeBytes: Long
) : UpdateStatusEvent {
    override fun toString(): String =
        "Completed(file=$file, sha256=$sha256, sizeBytes=$sizeBytes)"
}
