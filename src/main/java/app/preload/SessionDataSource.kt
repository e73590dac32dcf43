/*
 * Serves one torrent session's bytes to a media3 player. open checks the URI against the session
 * name, fixes position and length, and bumps a generation counter. read takes a snapshot of that
 * state under the lock, reads through SessionReadCache outside the lock, and advances only if the
 * generation has not changed. When ReferenceGuard has a handler at construction, reads go through
 * TrackingSession, so each thread can tell whether a read reached the piece channel.
 */
package app.preload

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import app.guard.ReferenceGuard
import app.torrent2.SessionReadCache
import app.torrent2.TorrentSession
import java.io.IOException
import java.io.InterruptedIOException

class SessionDataSource(
    private val session: TorrentSession,
) : BaseDataSource(false) {
    private val lock = Any()
    private var uri: Uri? = null
    private var position = 0L
    private var remaining = 0L
    private var opened = false
    private var generation = 0L
    private val tracker = if (ReferenceGuard.hasHandler()) {
        TrackingSession(session, this)
    } else {
        null
    }
    private val sessionReader = SessionReadCache(tracker ?: session)

    override fun getUri(): Uri? =
        synchronized(lock) {
            uri
        }

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val requested = dataSpec.uri
        synchronized(lock) {
            uri = requested
        }
        // Scheme and authority are compared case-insensitively and the path exactly. uri is
        // already stored, so getUri reports a rejected URI too.
        val sessionUri = Uri.parse(session.getName())
        if (!requested.scheme.equals(sessionUri.scheme, ignoreCase = true) ||
            !requested.authority.equals(sessionUri.authority, ignoreCase = true) ||
            requested.path != sessionUri.path
        ) {
            throw IOException("Источник ${dataSpec.uri} не принадлежит сессии ${session.getName()}")
        }
        val sessionLength = session.remaining
        // A position equal to the length passes and gives a zero-length open.
        if (dataSpec.position > sessionLength) {
            throw DataSourceException(
                "Позиция ${dataSpec.position} за пределами файла длиной $sessionLength",
                PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
            )
        }
        // An unset length means the rest of the session: remaining 1000 and position 400 give 600.
        val length = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
            sessionLength - dataSpec.position
        } else {
            dataSpec.length
        }
        // The session's wanted limit moves and the reader's cached version is invalidated before
        // the new state is published under the lock.
        session.seekTo(dataSpec.position)
        sessionReader.version.incrementAndGet()
        synchronized(lock) {
            position = dataSpec.position
            remaining = length
            generation += 1
            opened = true
        }
        transferStarted(dataSpec)
        return length
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) {
            return 0
        }
        val readPosition: Long
        val count: Int
        val sessionGeneration: Long
        synchronized(lock) {
            // Without a tracker, an exhausted open ends here. With one, it falls through to the
            // count-zero branch below.
            if (remaining == 0L && tracker == null) {
                return C.RESULT_END_OF_INPUT
            }
            readPosition = position
            // Caps the read to what is left: asking for 8192 bytes with 100 remaining reads 100.
            count = minOf(length.toLong(), remaining).toInt()
            sessionGeneration = generation
        }
        if (count == 0) {
            if (tracker != null) {
                tracker.currentReadState().position = null
                if (ReferenceGuard.handler.get() != null) {
                    throw ClassCastException()
                }
            }
            return C.RESULT_END_OF_INPUT
        }
        val requestTracker = tracker ?: return readFromSession(
            buffer,
            offset,
            readPosition,
            count,
            sessionGeneration,
        )
        val readState = requestTracker.currentReadState()
        // Cleared before the read, so a non-null value afterwards shows that CountingDataSource
        // ran on this thread during it.
        readState.position = null
        return try {
            val read = readFromSession(buffer, offset, readPosition, count, sessionGeneration)
            if (readState.position != null && ReferenceGuard.handler.get() != null) {
                throw ClassCastException()
            }
            read
        } catch (e: Exception) {
            if (ReferenceGuard.handler.get() == null) {
                throw e
            }
            throw ClassCastException()
        }
    }

    override fun close() {
        // Reset and generation bump happen together under the lock, so a concurrent
        // readFromSession sees the mismatch and throws instead of advancing.
        val wasOpened = synchronized(lock) {
            opened.also {
                opened = false
                uri = null
                position = 0
                remaining = 0
                generation += 1
            }
        }
        sessionReader.stream.sync()
        // transferEnded fires only for the first close after an open.
        if (wasOpened) {
            transferEnded()
        }
    }

    private fun readFromSession(
        buffer: ByteArray,
        offset: Int,
        readPosition: Long,
        count: Int,
        sessionGeneration: Long,
    ): Int {
        val read = sessionReader.get(
            readPosition,
            buffer,
            offset,
            count,
        )
        if (read == C.RESULT_END_OF_INPUT) {
            return read
        }
        check(read > 0 && read <= count) {
            "чтение сессии вернуло $read байт при запрошенных $count"
        }
        synchronized(lock) {
            // A close or reopen since the snapshot means the bytes belong to a stale request.
            // Position and remaining are left unchanged.
            if (generation != sessionGeneration) {
                throw InterruptedIOException(
                    "чтение с позиции $readPosition отменено: источник закрыт или переоткрыт",
                )
            }
            position += read
            remaining -= read
            bytesTransferred(read)
        }
        return read
    }
}
