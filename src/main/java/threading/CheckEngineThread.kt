/*
 * The engine-thread check the resume loader makes before each native libtorrent call: it fails
 * off the torrent thread once the engine has set one (TorrentThread.assertCurrent).
 */
package threading

fun checkEngineThread() = TorrentThread.assertCurrent()
