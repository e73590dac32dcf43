/*
 * Runs one update install through a PackageInstaller session and reports the outcome as a
 * DhtController value. The first phase is guarded by the running flag. It checks the
 * lockedSessions gate, any pending session in sessionTracker, and the APK file and manifest
 * metadata, then clears stale sessions and creates a new session that sessionTracker must accept.
 * The second phase streams the APK in with SessionWriter.writeApk, checks size and digest against
 * the manifest, and commits with a broadcast PendingIntent to UpdateInstallResultReceiver. A
 * failure before commit abandons the session and records an INSTALL_COMMIT_FAILED result; the
 * session is closed on every path.
 */
package app.update

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import app.manifest.AndroidReleaseManifest
import kotlinx.coroutines.CoroutineScope
import org.tordelor.update.UpdateInstallResultReceiver
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.installSession(
    manager: SessionWriter,
    apkFile: File,
    request: AndroidReleaseManifest
): SessionResult {
    // When the lockedSessions check returns false, nothing is touched and EpisodeState is
    // returned.
    if (!(manager.lockedSessions.invoke() as Boolean)) {
        return InstallPermissionMissing
    }

    // Only one caller runs the setup phase at a time; a concurrent call gets RetryAction instead
    // of waiting.
    if (!manager.running.compareAndSet(false, true)) {
        return InstallPending
    }

    val installer: PackageInstaller
    val sessionId: Int

    try {
        // pendingSessionId is read under the tracker's lock; if an install is already awaiting its
        // result, this call returns RetryAction.
        val pendingId = synchronized(manager.sessionTracker.lock) {
            manager.sessionTracker.pendingSessionId
        }

        if (pendingId != null) {
            return InstallPending
        }

        // The manifest size must lie between 1 byte and 150 MiB.
        if (
            !apkFile.isFile ||
            request.sizeBytes !in 1L..157_286_400L ||
            !SessionWriter.SHA256_REGEX.matches(request.sha256)
        ) {
            // The hash must be 64 lowercase hex digits, the format writeApk produces, so the later
            // string comparison can match.
            return InstallRefused(
                message = "Invalid APK file or manifest metadata"
            )
        }

        installer = manager.sessionStore.invoke() as PackageInstaller

        // Leftover sessions of this app are abandoned first, sparing only one that sessionTracker
        // reports as pending.
        SessionWriter.abandonStaleSessions(
            manager = manager,
            installer = installer
        )

        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        ).apply {
            setAppPackageName(manager.context.packageName)
            setSize(request.sizeBytes)
        }

        // Each exception createSession may throw becomes a failure result carrying its message;
        // the finally block still clears running.
        sessionId = try {
            installer.createSession(params)
        } catch (error: IOException) {
            return InstallRefused(
                message = error.message
            )
        } catch (error: SecurityException) {
            return InstallRefused(
                message = error.message
            )
        } catch (error: IllegalStateException) {
            return InstallRefused(
                message = error.message
            )
        } catch (error: IllegalArgumentException) {
            return InstallRefused(
                message = error.message
            )
        }

        // If the tracker refuses the new id, the session is abandoned so it does not linger, and
        // the caller is told to retry.
        if (!manager.sessionTracker.beginInstall(sessionId)) {
            @Suppress("TooGenericExceptionCaught")
            runCatching {
                installer.abandonSession(sessionId)
            }

            return InstallPending
        }
    } finally {
        // Clearing the flag here makes only setup exclusive; writing and committing run outside
        // this flag.
        manager.running.set(false)
    }

    var session: PackageInstaller.Session? = null
    var committed = false

    return try {
        session = installer.openSession(sessionId)

        // write.first is the byte count and write.second the lowercase digest; writeApk already
        // fails on excess bytes, so the size check below catches a short file.
        val write = SessionWriter.writeApk(
            manager = manager,
            session = session,
            file = apkFile,
            expectedBytes = request.sizeBytes
        )

        if (write.first != request.sizeBytes) {
            throw IOException(
                "APK size mismatch during session write: ${write.first} != ${request.sizeBytes}"
            )
        }

        // A differing digest means the file no longer matches the manifest, so the session is
        // abandoned instead of committed.
        if (write.second != request.sha256) {
            throw SecurityException(
                "APK SHA-256 changed before session commit"
            )
        }

        val intent = Intent(
            manager.context,
            UpdateInstallResultReceiver::class.java
        )

        // From Android 12 a PendingIntent must declare its mutability; it is made mutable so the
        // installer can add its status extras to the broadcast.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // The session id doubles as the request code, so each session gets its own PendingIntent.
        val pendingIntent = manager.pendingIntentFactory(
            manager.context,
            sessionId,
            intent,
            flags
        )

        session.commit(pendingIntent.intentSender)
        // Set right after commit so that a later throw never abandons a session the platform
        // already holds.
        committed = true

        Committed(
            sessionId
        )
    } catch (error: Throwable) {
        // Only a session that was never committed is abandoned and reported as failed.
        if (!committed) {
            // An opened session is abandoned through its handle, otherwise through the installer
            // by id.
            val openedSession = session

            if (openedSession != null) {
                @Suppress("TooGenericExceptionCaught")
                runCatching {
                    openedSession.abandon()
                }
            } else {
                @Suppress("TooGenericExceptionCaught")
                runCatching {
                    installer.abandonSession(sessionId)
                }
            }

            manager.sessionTracker.finishSession(
                sessionId,
                InstallFailure(
                    reason = FailureReason.INSTALL_COMMIT_FAILED,
                    statusCode = null,
                    statusMessage = error.message
                ),
                false
            )
        }

        // Cancellation and JVM errors are rethrown after cleanup so cancellation still propagates;
        // other exceptions become a failure result.
        if (error is CancellationException || error is Error) {
            throw error
        }

        InstallRefused(
            message = error.message
        )
    } finally {
        // Runs on success too; a committed session is only closed, not abandoned.
        val openedSession = session

        if (openedSession != null) {
            @Suppress("TooGenericExceptionCaught")
            runCatching {
                openedSession.close()
            }
        }
    }
}
