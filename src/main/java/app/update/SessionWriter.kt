/*
 * Holds the dependencies installSession needs and the helpers that clear old sessions and copy an
 * APK into a session. installSession casts the result of lockedSessions to Boolean and the result
 * of sessionStore to PackageInstaller. pendingIntentFactory builds the commit callback, and
 * running makes session setup exclusive. writeApk streams the file into the session while hashing
 * it, so the bytes written and the bytes hashed are the same.
 */
package app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import app.manifest.AndroidReleaseManifest
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

internal class SessionWriter(
    val context: Context,
    val sessionTracker: UpdateSessionManager,
    val scope: kotlinx.coroutines.CoroutineDispatcher
) {
    val lockedSessions: () -> Any? = { context.packageManager.canRequestPackageInstalls() }
    val sessionStore: () -> Any? = { context.packageManager.packageInstaller }
    /**
     * Typed as a function so the broadcast builder can be replaced; it defaults to
     * PendingIntentFactory.
     */
    val pendingIntentFactory: (Context, Int, Intent, Int) -> PendingIntent = PendingIntentFactory

    /**
     * installSession sets and clears this around its setup phase; its compareAndSet rejects
     * overlapping calls.
     */
    val running = AtomicBoolean(false)

    /** UpdateInstaller's install: one installSession for the verified APK, on the writer's dispatcher. */
    suspend fun install(apkFile: File, manifest: AndroidReleaseManifest): SessionResult =
        withContext(scope) { installSession(this@SessionWriter, apkFile, manifest) }

    companion object SchedulerCompanion {
        val SHA256_REGEX = Regex("^[0-9a-f]{64}$")
        val HEX_DIGITS = "0123456789abcdef".toCharArray()

        // Abandons every session of this app except the one still pending.
        @Suppress("TooGenericExceptionCaught")
        fun abandonStaleSessions(manager: SessionWriter, installer: PackageInstaller) {
            // The pending id is read once under the tracker's lock and used for the whole loop.
            val pendingId = synchronized(manager.sessionTracker.lock) {
                manager.sessionTracker.pendingSessionId
            }

            // If listing sessions fails, nothing is abandoned; each failed abandon is ignored so
            // one bad session does not stop the rest.
            val sessions = runCatching {
                installer.mySessions
            }.getOrDefault(emptyList())

            for (session in sessions) {
                if (pendingId != null && session.sessionId == pendingId) {
                    continue
                }

                runCatching {
                    installer.abandonSession(session.sessionId)
                }
            }
        }

        suspend fun writeApk(
            manager: SessionWriter,
            session: PackageInstaller.Session,
            file: File,
            expectedBytes: Long
        ): Pair<Long, String> {
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(32 * 1024)
            var total = 0L

            // The session entry is named base.apk and sized to expectedBytes; use closes both
            // streams even when the copy throws.
            session.openWrite("base.apk", 0L, expectedBytes).use { output ->
                file.inputStream().use { input ->
                    while (true) {
                        // Checked before every chunk so a cancelled coroutine stops copying with a
                        // CancellationException.
                        coroutineContext.ensureActive()

                        val read = input.read(buffer)

                        if (read == -1) {
                            break
                        }

                        total += read.toLong()

                        // The count is checked before writing, so the session never receives more
                        // than expectedBytes; a shorter file passes here and is left to the
                        // caller.
                        if (total > expectedBytes) {
                            throw IOException(
                                "APK size exceeded manifest sizeBytes during session write"
                            )
                        }

                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                    }
                }

                // fsync makes the written bytes durable before the stream closes and the caller
                // commits.
                output.flush()
                session.fsync(output)
            }

            // Uses the same lowercase encoding as ApkSignatureReader.toHex, so the result matches
            // SHA256_REGEX and the manifest hash format.
            val sha256 = digest.digest().let { bytes ->
                val hex = CharArray(bytes.size * 2)

                for (index in bytes.indices) {
                    val value = bytes[index].toInt() and 0xFF

                    hex[index * 2] = HEX_DIGITS[value ushr 4]
                    hex[index * 2 + 1] = HEX_DIGITS[value and 0x0F]
                }

                String(hex)
            }

            return Pair(total, sha256)
        }
    }
}
