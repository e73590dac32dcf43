/*
 * The companion of SessionOptions (SessionOptions.Companion): holds Empty, the options a handle
 * gives when it has none to report (a closed handle, or one that is not a playback handle), as
 * SessionHandle.kt's getOptions returns it.
 */
package app.torrent2

object SessionDefaults {
    val Empty: SessionOptions = object : SessionOptions {}
}
