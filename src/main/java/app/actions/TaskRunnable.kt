/*
 * Bundles many small parameterless actions into one class: the constructor stores up to three
 * values and a kind, and invoke casts those values back to the types that kind expects before
 * acting. Several kinds return a result, such as a Boolean, a Long, a progress sample or a decoded
 * value. The rest fall through to the shared Unit return at the end. A value of the wrong type for
 * the chosen kind fails with a ClassCastException when invoke runs, not at construction.
 */
package app.actions

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.UriHandler
import androidx.media3.exoplayer.ExoPlayer
import app.about.AboutLink
import app.cache2.CacheManager
import app.cache2.TorrentCacheKey
import app.anime.ContentItem
import app.anime.Episode
import app.common.PickerResult
import app.common.StreamRefresh
import app.content.BrakeAction
import app.tvdetails.TvDetailsViewModel
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.playback.PeriodProgress
import app.playback.PlaybackSession
import app.preload.PlayerCeilingLoadControl
import app.player.DialogState
import app.player.EntryUpdater
import app.player.PlaybackProgress
import app.player.PlayerError
import app.player.PlayerStatus
import app.player.PlayerViewModel
import app.preparation.SharedState
import app.preparation.StateHolder
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption
import kotlin.jvm.internal.Ref
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.internal.TaggedDecoder
import org.tordelor.torrent.libtorrent.PieceBitfield
import org.tordelor.torrent.libtorrent.PieceScheduler
import org.tordelor.torrent.libtorrent.PreparedMetadata
import org.tordelor.torrent.libtorrent.RemappingFunction
import org.tordelor.torrent.libtorrent.SessionEntry
import org.tordelor.torrent.libtorrent.TorrentFlagsSnapshot
import org.tordelor.torrent.libtorrent.TorrentMetadata
import org.tordelor.tv.R
import org.libtorrent4j.swig.torrent_handle

/**
 * Several parameterless actions in one class; [kind] selects which one [invoke] runs.
 */
class TaskRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : () -> Any? {

  /**
   * Builds kind 5, with the id and the position as the second and third values.
   */
  constructor(viewModel: TvDetailsViewModel, id: Long?, position: Long?, episode: Episode?) :
    this(viewModel, id, position, 5)

  /**
   * Builds kind 7, keeping the scheduler, the bitfield supplier and the reason string for the
   * revocation pass.
   */
  constructor(scheduler: PieceScheduler, supplier: () -> PieceBitfield, reason: String) :
    this(scheduler, supplier, reason, 7)

  override fun invoke(): Any? {
    when (kind) {
      0 -> {
        val uriHandler = first as UriHandler
        val link = second as AboutLink
        val context = third as Context
        // Opening the link can fail when no app handles it; then the user is pointed to the QR code.
        if (runCatching { uriHandler.openUri(link.url) }.exceptionOrNull() != null) {
          Toast.makeText(context, R.string.about_scan_qr, Toast.LENGTH_SHORT).show()
        }
        return Unit
      }
      1 -> {
        val dialog = first as DialogState
        val result = second as PickerResult
        val callback = third as (Any?) -> Any?
        dialog.setOpen(false)
        // The version counter rises on every close, cancelled or not, so it changes with each
        // dismissal; the callback runs with the value only when the picker was not cancelled.
        val version = dialog.version
        version.intValue = version.intValue + 1
        if (!result.cancelled) {
          callback(result.value)
        }
        return Unit
      }
      2 -> {
        val player = first as ExoPlayer
        val session = second as PlaybackSession
        val viewModel = third as PlayerViewModel
        val position = player.currentPosition
        val duration = player.duration
        val ahead = player.bufferedPosition - position
        // The buffered position can lag behind the playhead: position 10000 with buffered 8000
        // gives -2000, which is stored as 0.
        val bufferedAhead = if (ahead < 0L) 0L else ahead
        val progress = PlaybackProgress(position, duration, bufferedAhead, session.revision.intValue)
        // Returns null while the duration is not positive, or when the throttle gate rejects this
        // position for the current progress key, so only gated samples reach the caller.
        if (duration > 0L) {
          val throttle = viewModel.progressThrottle
          val value = viewModel.progressKey.value
          if (throttle.gate.shouldEmit(value, position)) {
            return progress
          }
        }
        return null
      }
      3 -> {
        val viewModel = first as PlayerViewModel
        val request = second as StreamRefresh
        val url = third as String
        val current = viewModel.currentStream
        // Only report the failure if the refreshed stream is still the one being played.
        if (current.id == request.id && current.url == url) {
          viewModel.error.value = PlayerError.StreamRefreshFailed
          viewModel.status.value = PlayerStatus.ERROR
        }
        return Unit
      }
      4 -> {
        val callback = first as (Any?, Any?) -> Any?
        val item = second as ContentItem
        val episode = third as Episode?
        callback(item.id, episode?.number)
      }
      5 -> {
        val viewModel = first as TvDetailsViewModel
        val id = second as Long?
        val position = third as Long?
        viewModel.selectedId.value = id
        // A null position is stored as 0.
        viewModel.selectedPosition.value = position ?: 0L
      }
      6 -> {
        val metadata = first as TorrentMetadata
        val source = second as File
        val target = third as File
        // Requires prepared metadata with its info present; otherwise checkNotNull throws before
        // any file check, outside the runCatching below.
        val info = checkNotNull((metadata as PreparedMetadata).state.infoOrNull())
        val torrentInfo = info.a
        // Adopts an existing directory as the download only when it holds exactly the torrent's files
        // with matching sizes and hashes, and no symbolic links.
        return runCatching {
          val hashes = ab.d_2.M(ae.e_2(torrentInfo.info_hashes()))
          // A missing fallback name rejects the directory; the expected target name is the
          // preferred name when present, else the fallback.
          val fallback = hashes.fallback ?: return@runCatching false
          val name = hashes.preferred ?: fallback
          // The source must be a real directory rather than a link, and the target must not exist
          // yet, so the move never overwrites anything.
          if (name != target.name || Files.isSymbolicLink(source.toPath()) || !source.isDirectory || target.exists()) {
            return@runCatching false
          }
          val files = info.a()
          val storage = files.a
          if (t9.a_2.t(files, source, true) != null) {
            return@runCatching false
          }
          // Pad files are skipped, so only real payload files have to be present.
          val paths = (0 until storage.num_files())
            .filter { !storage.pad_file_at(it) }
            .map { index ->
              val file = File(source, storage.file_path(index))
              val resolved = File(source.canonicalFile, storage.file_path(index))
              // Comparing the canonical path with the path under the canonical source rejects
              // links in parent directories, and the normalized prefix test rejects paths that
              // climb out with dot-dot segments; empty files skip the hash comparison.
              if (!Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS) ||
                file.canonicalFile != resolved ||
                !file.toPath().normalize().startsWith(source.toPath()) ||
                file.length() != storage.file_size(index) ||
                file.length() > 0L && m1.d_2.Y(file) != torrentInfo.layout().root(index).to_hex()
              ) {
                return@runCatching false
              }
              file.absolutePath
            }
            .toSet()
          // A second walk over the whole tree rejects any link and any file the torrent does not
          // list, so extra files are never adopted.
          for (file in source.walkTopDown()) {
            if (Files.isSymbolicLink(file.toPath()) || file.isFile && file.absolutePath !in paths) {
              return@runCatching false
            }
          }
          // Any exception from the checks or from the move yields false through getOrDefault.
          Files.move(source.toPath(), target.toPath())
          true
        }.getOrDefault(false)
      }
      7 -> {
        val scheduler = first as PieceScheduler
        val supplier = second as () -> PieceBitfield
        val reason = third as String
        // Holding the scheduler lock keeps the clearing update, the new bitfield and the
        // revocation from interleaving with other callers that lock the same scheduler.
        synchronized(scheduler) {
          if (scheduler.controller.isActive()) {
            // Clears the tracked state first; activity is checked again afterwards, so the
            // supplier is only consulted while the controller is still active.
            scheduler.update(emptySet(), PieceBitfield.EMPTY, true)
            if (scheduler.controller.isActive()) {
              val bitfield = supplier.invoke()
              val wanted = scheduler.trackedPieces.filter { bitfield.isWanted(it) }
              scheduler.update(wanted.toSet(), bitfield, true)
              val revoked = scheduler.trackedPieces.filter { bitfield.isRevoked(it) }
              val counters = scheduler.counters()
              // The first report lists all revoked pieces as pending. If the controller revokes
              // some, a second report splits them: 5 revoked with 3 done gives 2 and 3. Both
              // reports use the counters taken before revocation.
              scheduler.report("revoked", reason, null, revoked.size, 0, 0, bitfield, counters)
              if (revoked.isNotEmpty()) {
                val count = scheduler.controller.revoke(revoked)
                if (count > 0) {
                  scheduler.report("revoked", reason, null, revoked.size - count, 0, count, bitfield, counters)
                }
              }
            }
          }
        }
      }
      8 -> {
        val entry = first as SessionEntry
        val pieces = second as IntArray
        val stopped = third as Ref.BooleanRef
        val session = entry.session
        // Pieces are set before the handle is touched, and the handle is resumed even when stopped
        // is set; only the limit and flag changes depend on it.
        session.setPieces(pieces)
        val handle = session.torrent.handle
        if (!stopped.element) {
          val swigHandle = handle.h as torrent_handle
          if (handle.m()) {
            swigHandle.set_download_limit(0)
            Platform.current().log(LogLevel.Info, "TorrentSession", "Download limit: 0 B/s", null)
          }
          // The raw flags are read from the native handle, and only the managed bit decides
          // whether the two flag calls run.
          val flags = swigHandle.flags().to_int()
          if (!TorrentFlagsSnapshot.from(flags).managed) {
            val flag = ae.v_2.b
            handle.p(flag)
            handle.u(flag)
          }
        }
        (handle.h as torrent_handle).resume()
      }
      9 -> {
        val decoder = first as TaggedDecoder<*>
        val deserializer = second as DeserializationStrategy<Any?>
        // Nullable descriptors decode null themselves; otherwise the not-null mark chooses between
        // null and a full decode, with third passed as the previous value.
        return if (!deserializer.descriptor.isNullable && !decoder.decodeNotNullMark()) {
          decoder.decodeNull()
        } else {
          decoder.decodeSerializableValue(deserializer, third)
        }
      }
      10 -> {
        val cache = first as CacheManager
        val key = second as TorrentCacheKey
        val value = third as String
        val entries = cache.entries
        val update = EntryUpdater(value, 5)
        // The string reaches the entry through the updater wrapped in the remapping function given
        // to compute.
        entries.compute(key, RemappingFunction(update, 6))
      }
      11 -> {
        val control = first as PlayerCeilingLoadControl
        val periodId = second as i4.n_2
        val start = third as Long
        // Throws when no progress is stored for the period. Position 12000 with start 15000 gives
        // -3000, which is returned as 0.
        val remaining = (control.periods.get(periodId) as PeriodProgress).position.longValue - start
        return if (remaining < 0L) 0L else remaining
      }
      else -> {
        val state = first as SharedState
        val holder = second as StateHolder?
        val action = third as BrakeAction
        // True when the state is locked, when the holder has a pending item, or when the action
        // accepts the current target of the source's state flow, which may be null.
        return state.locked || holder?.pending != null || action.accepts(state.source?.stateFlow()?.value?.target)
      }
    }
    // Kinds 4, 5, 7, 8 and 10 reach this shared return.
    return Unit
  }
}
