/*
 * Why a stream session's prefetch failed, as the session records it in its status. When the
 * metadata wait fails and no reason was recorded, the prefetch job reports
 * PrefetchBudgetExhausted, the same name CacheCoroutine returns for a prefetch that ran out.
 */
package media

enum class PrefetchFailure {
    PrefetchBudgetExhausted,
}
