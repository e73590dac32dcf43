/*
 * Downloads an update body into a partial file, checks it against the manifest's size and SHA-256,
 * and moves it into place only if every check passes. The single method cross-checks the declared
 * length, then copies 32 KiB chunks while counting, hashing and reporting progress. It then
 * compares the final count and digest, and renames the file. Every outcome is reported through
 * `emit`, and the Boolean result says whether the destination was written. Streams are closed so
 * that close errors never hide the failure that caused the close.
 */
package app.update

import app.manifest.AndroidReleaseManifest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Call
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Streams a response body into [part], validates byte count + SHA-256 and then moves it to the destination.
 */
internal class VerifiedDownloader(
    private val file: File,
    private val client: UpdateDownloader,
    private val dispatcher: CoroutineDispatcher,
) {
    private val retryPolicy = USABLE_SPACE
    private val fileOpener = OPEN_STREAM

    suspend fun downloadVerified(
        call: Call,
        response: Response,
        manifest: AndroidReleaseManifest,
        part: File,
        destination: File,
        emit: suspend (UpdateStatusEvent) -> Unit,
    ): Boolean {
        try {
            val body = response.body ?: run {
                emit(FailedInstall(IoFailure("Empty response body")))
                return false
            }
            val contentLength = body.contentLength()
            if (contentLength > manifest.sizeBytes) {
                call.cancel()
                emit(FailedInstall(SizeExceeded))
                return false
            }
            // A known length shorter than the manifest fails early. For example, with sizeBytes
            // 1000, a length of 999 fails here. An unknown length of -1 falls outside the range
            // and is checked after streaming.
            if (contentLength in 0..manifest.sizeBytes - 1) {
                call.cancel()
                emit(FailedInstall(SizeMismatch))
                return false
            }

            var bytesDownloaded = 0L
            var lastReportedPct = 0
            var sizeExceeded = false
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(32 * 1024)
            val input = body.source().inputStream()
            // These failure holders tell each finally block whether the body succeeded, which
            // decides how close errors are treated.
            var inputFailure: Throwable? = null
            try {
                val output = try {
                    fileOpener(part)
                } catch (e: IOException) {
                    throw DownloadException(e)
                }
                var outputFailure: Throwable? = null
                try {
                    var read: Int
                    while (true) {
                        coroutineContext.ensureActive()
                        read = input.read(buffer)
                        if (read == -1) break

                        bytesDownloaded += read
                        // The count is checked before writing, so oversized bytes never reach
                        // disk. For example, with sizeBytes 100, reads of 64 and 64 give 128 and
                        // stop without writing the second chunk.
                        if (bytesDownloaded > manifest.sizeBytes) {
                            call.cancel()
                            sizeExceeded = true
                            break
                        }

                        try {
                            output.write(buffer, 0, read)
                        } catch (e: IOException) {
                            throw DownloadException(e)
                        }
                        digest.update(buffer, 0, read)

                        val progress = InProgress(bytesDownloaded, manifest.sizeBytes)
                        val pct = progress.progressPercent()
                        // Progress is emitted only when the percentage rises, which keeps the
                        // number of events small. The exact-size case makes sure the final chunk
                        // is reported even if the percentage did not change.
                        if (pct > lastReportedPct || bytesDownloaded == manifest.sizeBytes) {
                            lastReportedPct = pct
                            emit(progress)
                        }
                    }
                    // Flushing is skipped after an overflow because the partial file will not be
                    // used.
                    if (!sizeExceeded) {
                        try {
                            output.flush()
                        } catch (e: IOException) {
                            throw DownloadException(e)
                        }
                    }
                } catch (e: Throwable) {
                    // The failure is recorded so the finally block adds any close error to it as
                    // suppressed instead of replacing it.
                    outputFailure = e
                    throw e
                } finally {
                    // Close errors only surface on a clean, complete write; otherwise they are attached to the failure or dropped.
                    if (outputFailure == null && !sizeExceeded) {
                        try {
                            output.close()
                        } catch (e: IOException) {
                            throw DownloadException(e)
                        }
                    } else {
                        runCatching { output.close() }.exceptionOrNull()?.let { outputFailure?.addSuppressed(it) }
                    }
                }
            } catch (e: Throwable) {
                inputFailure = e
                throw e
            } finally {
                // On a clean read the input close error is allowed to propagate. After a failure
                // or an overflow it is attached to the original exception or dropped.
                if (inputFailure == null && !sizeExceeded) {
                    input.close()
                } else {
                    runCatching { input.close() }.exceptionOrNull()?.let { inputFailure?.addSuppressed(it) }
                }
            }

            if (sizeExceeded) {
                emit(FailedInstall(SizeExceeded))
                return false
            }
            // This catches bodies with an unknown length that ended short, and any body whose
            // stream ended early.
            if (bytesDownloaded != manifest.sizeBytes) {
                emit(FailedInstall(SizeMismatch))
                return false
            }
            // The digest is rendered as lowercase hex and compared exactly with the manifest
            // string, so the two must match character for character.
            val sha256 = digest.digest().toHex()
            if (sha256 != manifest.sha256) {
                emit(FailedInstall(HashMismatch))
                return false
            }
            try {
                // The partial file is moved only after size and hash both pass, so the destination
                // never holds unverified data.
                part.moveTo(destination)
            } catch (e: IOException) {
                throw DownloadException(e)
            }
            emit(CompletedInstall(destination, sha256, bytesDownloaded))
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: DownloadException) {
            // If the coroutine was cancelled, this throws instead of reporting a failure.
            coroutineContext.ensureActive()
            call.cancel()
            emit(FailedInstall(ExceptionFailure(e.message)))
            return false
        } catch (e: IOException) {
            coroutineContext.ensureActive()
            emit(FailedInstall(IoFailure(e.message)))
            return false
        }
    }

    /**
     * UpdateInstaller's download: manifest.url through the update client's download client into
     * update.part of the updates directory, reported as InProgress while it runs, then
     * CompletedInstall with the verified update.apk, or FailedInstall.
     */
    fun download(manifest: AndroidReleaseManifest): Flow<UpdateStatusEvent> = channelFlow {
        file.mkdirs()
        client.fetch(client.downloadClient, manifest.url, { failure -> send(FailedInstall(IoFailure(failure.toString()))); false }) { call, response, _ ->
            downloadVerified(call, response, manifest, File(file, "update.part"), File(file, "update.apk")) { send(it) }
        }
    }.flowOn(dispatcher)

    /**
     * An atomic replace is tried first. Where the filesystem cannot do that, a plain replacing
     * move is used instead.
     */
    private fun File.moveTo(dest: File) {
        try {
            Files.move(
                toPath(),
                dest.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    private companion object {
        private val SHA256_PATTERN = Regex("^[0-9a-f]{64}$")
        @JvmField
        val HEX_DIGITS = "0123456789abcdef".toCharArray()

        /**
         * Each byte is masked to 0..255 and split into two nibbles. For example, byte -1 becomes
         * 255 and gives "ff", and byte 10 gives "0a".
         */
        private fun ByteArray.toHex(): String = joinToString(separator = "") { byte ->
            val value = byte.toInt() and 0xff
            "${HEX_DIGITS[value ushr 4]}${HEX_DIGITS[value and 0x0f]}".lowercase()
        }
    }
}
