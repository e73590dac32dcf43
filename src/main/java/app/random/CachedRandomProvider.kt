/*
 * Gives each calling thread its own lazily created java.util.Random through a ThreadLocal, so
 * threads never share one generator.
 */
package app.random

import java.util.Random

/**
 * A [RandomProvider] that keeps one [Random] instance per thread.
 */
class CachedRandomProvider : RandomProvider() {

    /**
     * The [Random] instance of each thread.
     */
    private val randomCache: ThreadLocal<Random> = object : ThreadLocal<Random>() {
        // Runs on a thread's first get, so a thread only creates its Random when it first asks.
        override fun initialValue(): Random = Random()
    }

    /**
     * Retrieves the [Random] instance of the calling thread.
     *
     * @return The thread's [Random] instance.
     */
    override fun getRandom(): Random {
        return randomCache.get()
    }
}
