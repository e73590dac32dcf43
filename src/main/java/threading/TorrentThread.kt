/*
 * The thread the torrent engine's native calls run on. Once the engine has set [thread],
 * assertCurrent fails when it is called from any other thread; before that it lets every caller
 * through.
 */
package threading

object TorrentThread {
    @Volatile var thread: Thread? = null

    fun assertCurrent() {
        val owner = thread
        check(owner == null || owner === Thread.currentThread()) {
            "not on the torrent thread: ${Thread.currentThread().name}, expected ${owner?.name}"
        }
    }
}
