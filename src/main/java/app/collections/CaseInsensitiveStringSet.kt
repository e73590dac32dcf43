/*
 * Passes requests on unchanged and keeps a volatile, case-insensitively ordered string set that
 * addSorted replaces with a copy.
 */
package app.collections

import app.request.Request
import app.network.RequestInterceptor
import app.request.ResponseBody
import app.pipeline.Chain
import java.util.TreeSet

class CaseInsensitiveStringSet : RequestInterceptor {
    @JvmField
    @Volatile
    var values: Any? = null

    override fun resolve(chain: Chain): ResponseBody = chain.proceed(chain.request as Request)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun addSorted(value: String) {
        // values must already hold an Iterable; each call publishes a new set instead of mutating
        // the old one.
        val set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        set.addAll(values as Iterable<String>)
        set.add(value)
        values = set
    }
}
