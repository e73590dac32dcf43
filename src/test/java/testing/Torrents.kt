/*
 * Torrent fixtures the tests share: a one-file .torrent of given bytes, a film seeded and played
 * through the engine to its end, and an engine session
 * that serves a file's bytes as its piece channel (only the members SessionDataSource uses
 * answer: the name, the length, seekTo and the channel).
 */
package testing

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import app.preload.SessionDataSource
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.runBlocking
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.resolveHandle
import org.tordelor.torrent.libtorrent.runPreparation
import java.io.File
import app.torrent2.PieceChannel
import app.torrent2.TorrentSession
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.security.MessageDigest

// A one-file .torrent of [bytes] under [name], 16 KiB pieces.
fun torrentOf(name: String, bytes: ByteArray): ByteArray {
    val sha1 = MessageDigest.getInstance("SHA-1")
    val hashes = ByteArrayOutputStream()
    for (at in bytes.indices step 16384) hashes.write(sha1.digest(bytes.copyOfRange(at, minOf(at + 16384, bytes.size))))
    val out = ByteArrayOutputStream()
    out.write("d4:infod6:lengthi${bytes.size}e4:name${name.length}:${name}12:piece lengthi16384e6:pieces${hashes.size()}:".toByteArray())
    out.write(hashes.toByteArray())
    out.write("ee".toByteArray())
    return out.toByteArray()
}

/** Puts [bytes] as [name].[extension] and its .torrent [name].torrent in the seed folder [seeds]. */
fun seed(seeds: File, name: String, bytes: ByteArray, extension: String = "mp4") {
    File(seeds, "$name.$extension").writeBytes(bytes)
    File(seeds, "$name.torrent").writeBytes(torrentOf("$name.$extension", bytes))
}

/**
 * Seeds [film] as [name].mkv with its .torrent in [seeds] and plays it as the player does: the
 * engine opens the backend's .torrent ([baseUrl]) and SessionDataSource reads the file to its end.
 */
fun TorrentEngine.playSeeded(seeds: File, baseUrl: String, name: String, film: ByteArray): org.tordelor.torrent.libtorrent.TorrentSession {
    seed(seeds, name, film, "mkv")
    val request = TorrentStreamRequest("", TorrentFile(baseUrl + "torrents/$name.torrent", null), null, OwnerPurpose.Playback, 0L, null, null)
    val session = runBlocking { runPreparation(resolveHandle(null, request), request) } as org.tordelor.torrent.libtorrent.TorrentSession
    val source = SessionDataSource(session)
    source.open(DataSpec.Builder().setUri(Uri.parse(session.getName())).build())
    val buffer = ByteArray(8192)
    while (source.read(buffer, 0, buffer.size) != C.RESULT_END_OF_INPUT) Unit
    source.close()
    return session
}

/** A session named [name] whose file is [file]; each seek is handed to [onSeek]. */
fun byteSession(name: String, file: ByteArray, onSeek: (Long) -> Unit = {}): TorrentSession = Proxy.newProxyInstance(
    TorrentSession::class.java.classLoader,
    arrayOf(TorrentSession::class.java),
) { _, method, args ->
    when (method.name) {
        "getName" -> name
        "getRemaining" -> file.size.toLong()
        "seekTo" -> onSeek(args[0] as Long).let { null }
        "getPieceChannel" -> object : PieceChannel {
            override fun sync() {}
            override fun close() {}
            override fun readInto(offset: Long, dst: ByteArray): Int {
                val n = minOf(dst.size.toLong(), file.size - offset).toInt()
                if (n <= 0) return C.RESULT_END_OF_INPUT
                file.copyInto(dst, 0, offset.toInt(), offset.toInt() + n)
                return n
            }
        }
        else -> throw UnsupportedOperationException(method.name)
    }
} as TorrentSession
