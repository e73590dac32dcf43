/*
 * The state a download entry of DownloadRegistry carries. Downloading is the running state; the
 * two final states are DownloadQueued (every byte is on disk, the title waits in the Downloads tab
 * to be played) and DownloadIdle (the download ended before that, with the cause the service
 * reports). isEntryKind tells the final states apart: once an entry has one, later progress is
 * ignored.
 */
package app.download

sealed interface DownloadState

/** Скачано полностью: ждёт просмотра в списке загрузок. */
data object DownloadQueued : DownloadState

/** Загрузка остановлена до конца; [cause] — почему. */
data class DownloadIdle(val cause: StopCause) : DownloadState

/** Why a background download ended before it was complete, as the Downloads tab shows it. */
enum class StopCause(val label: String) {
    Other("остановлена"),
    SwitchedOff("выключена в настройках"),
    StartRefused("не удалось начать"),
    NoSpace("нет места на диске"),
    CacheFull("кэш заполнен"),
    DiskUnreadable("диск недоступен"),
    NoNetwork("нет сети"),
    NetworkUnsuitable("сеть с оплатой трафика"),
    SwarmDead("нет раздающих"),
    SystemTimeout("система прервала загрузку"),
    Viewer("остановлена пользователем"),
}

/**
 * What an entry is: AfterExit is the download BackgroundDownloader goes on with after the player
 * is left (one at a time; a new one replaces the last).
 */
enum class TransferKind { AfterExit }

/** An entry whose download has been handed to the service and has reported nothing yet. */
data object PendingState : DownloadState

/** A snapshot of bindings taken by DownloadRegistry.bindingsFor; only its [owner] may unbind it. */
class DownloadTargets(val owner: DownloadRegistry, val list: List<Binding>)
