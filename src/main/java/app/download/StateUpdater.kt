/*
 * Maps an entry to a copy carrying the given state, but returns the entry unchanged once its
 * current state already passes isEntryKind.
 */
package app.download

import app.cache.settings.isEntryKind

/** Ставит записи новое состояние, если её текущее состояние ещё не конечное. */
public class StateUpdater(
  private val state: DownloadState,
  private val mode: Int,
) : Function1<DownloadEntry, DownloadEntry> {
  override fun invoke(old: DownloadEntry): DownloadEntry {
    return when (mode) {
      0 -> if (!old.state.isEntryKind()) old.copy(state = state) else old

      else -> if (!old.state.isEntryKind()) old.copy(state = state) else old
    }
  }
}
