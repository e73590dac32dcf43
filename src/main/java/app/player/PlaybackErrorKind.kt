/*
 * The kind of a playback error no recovery was left for (PlayerKeyHandler kind 4 classifies it
 * from the error code and, for a torrent, from the engine's read failure), with the line the
 * player screen shows for it; and the screen state the error moves the screen to.
 */
package app.player

enum class PlaybackErrorKind(val message: String) {
    ServerError("Сервер не отдал видео"),
    Network("Нет соединения с сервером"),
    TorrentData("Не удалось получить данные торрента"),
    BrokenMedia("Файл повреждён или не поддерживается"),
    VideoDecoding("Устройство не может декодировать видео"),
    AudioPlayback("Не удалось воспроизвести звук"),
    Unknown("Ошибка воспроизведения"),
}

enum class PlayerScreenState { PLAYING, ERROR }
