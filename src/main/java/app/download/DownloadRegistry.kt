/*
 * Keeps download entries in a StateFlow and maps each entry id to its current cache-key binding.
 * Both change only under one lock. bind needs an existing entry and stamps it with a fresh
 * revision. bindingsFor takes a snapshot, and unbind later compares that snapshot with the live
 * map, so a binding replaced in between survives. Progress and final states both go through
 * updateEntry with a StateUpdater.
 */
package app.download

import app.cache.settings.isEntryKind
import app.cache2.TorrentCacheKey
import app.storage2.TorrentPlacement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Реестр загрузок. Хранит привязки записей к [TorrentCacheKey] и ведёт
 * список записей.
 *
 * Каждая привязка отмечена ревизией: [unbind] снимает привязку, только если
 * она всё ещё актуальна.
 */
public class DownloadRegistry {
  /**
   * Guards bindings, lastRevision and every read-modify-write of entries. JVM monitors are
   * reentrant, so bind may call updateEntry while already holding it.
   */
  internal val lock = Any()

  private val bindings = mutableMapOf<String, Binding>()
  /**
   * Only ever increments, so each bind gets a revision no earlier binding had.
   */
  private var lastRevision = 0L

  internal val entries = MutableStateFlow<List<DownloadEntry>>(emptyList())

  /** Numbers the entries BackgroundDownloader adds (AfterExit-1, AfterExit-2, ...), under [lock]. */
  internal var counter = 0L

  /** Final states by entry id, kept only while their entry is listed. */
  internal val results = HashMap<String, DownloadState>()

  public val entryFlow: StateFlow<List<DownloadEntry>> = entries.asStateFlow()

  /** Снимок привязок для конкретных ключей. */
  public fun bindingsFor(keys: Set<TorrentCacheKey>): DownloadTargets = synchronized(lock) {
    DownloadTargets(owner = this, list = bindings.values.filter { it.key in keys })
  }

  /** Привязывает запись к ключу, построенному из источника. */
  internal fun addSource(id: String, source: TorrentPlacement): Unit = bind(id, TorrentCacheKey(source))

  /** Привязывает запись к кэш-ключу с нулевыми идентификаторами источника. */
  public fun addCached(id: String, key: String): Unit = bind(
    id,
    TorrentCacheKey(key, "cache:00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000"),
  )


  private fun bind(id: String, key: TorrentCacheKey): Unit = synchronized(lock) {
    // An id with no entry is ignored, so a binding never exists without its entry.
    if (entries.value.none { it.id == id }) return
    // If lastRevision is 3, rebinding "a" stores revision 4, and a snapshot still holding revision
    // 3 for "a" no longer matches.
    bindings[id] = Binding(id, key, ++lastRevision)
    updateEntry(id, { it.copy(storageKey = key) })
  }

  public fun setProgress(id: String, state: DownloadState) {
    require(!state.isEntryKind()) { "конечное состояние пишет finish(): $state" }
    this.updateEntry(id, StateUpdater(state, 1))
  }

  /** The service's report: a final state ends the entry, any other is progress. */
  public fun reportState(id: String, state: DownloadState) {
    if (state.isEntryKind()) finish(id, state) else setProgress(id, state)
  }

  public fun finish(id: String, state: DownloadState) {
    require(state.isEntryKind()) { "finish() принимает только конечное состояние: $state" }
    this.updateEntry(id, StateUpdater(state, 0))
  }

  /**
   * Снимает привязки из снимка, которые всё ещё актуальны (совпадают с
   * текущими, включая ревизию), и убирает их записи. Снимок чужого реестра
   * игнорируется.
   */
  public fun unbind(targets: DownloadTargets) {
    synchronized(lock) {
      // Identity check: a snapshot taken from another registry instance is ignored entirely.
      targets.takeIf { it.owner === this }?.let { snapshot ->
        val actual = snapshot.list.filter { bindings[it.id] == it }.map { it.id }.toSet()
        // Data class equality compares id, key and revision, so only bindings unchanged since the
        // snapshot are dropped, together with their entries.
        bindings.keys.removeAll(actual)
        entries.value = entries.value.filterNot { it.id in actual }
      }
    }
  }

  /** Убирает запись вместе с её привязкой. */
  public fun remove(id: String): Unit = synchronized(lock) {
    // Drops the binding whatever its revision, unlike unbind.
    bindings.remove(id)
    entries.value = entries.value.filterNot { it.id == id }
  }

  private fun updateEntry(
    id: String,
    transform: (DownloadEntry) -> DownloadEntry,
  ) {
    synchronized(lock) {
      // Entries with other ids are kept as they are, and an unknown id leaves every entry
      // unchanged.
      entries.value = entries.value.map { entry -> if (entry.id == id) transform(entry) else entry }
    }
  }
}
