/*
 * The outcome of one device-token poll, as AuthRepository.pollForDeviceToken sorts the server's
 * status: 200 Activated (tokens stored), 428 Pending, 429 SlowDown, another status CodeExpired
 * (the code is refused or ran out), no answer TemporaryFailure. The activation screen's poll loop
 * branches on these; the repository names them PollResult.Success, .Pending, .SlowDown, .Denied
 * and .Failed.
 */
package app.anime

sealed interface PollResult {
    companion object {
        val Success: PollResult get() = Activated
        val Pending: PollResult get() = app.anime.Pending
        val SlowDown: PollResult get() = app.anime.SlowDown
        val Denied: PollResult get() = CodeExpired
        val Failed: PollResult get() = TemporaryFailure
    }
}

object Activated : PollResult
object Pending : PollResult
object SlowDown : PollResult
object CodeExpired : PollResult
object TemporaryFailure : PollResult
