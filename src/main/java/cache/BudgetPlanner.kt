/*
 * Plans how many bytes a reserve fetch may bring in: the rest of the file from [fromOffset],
 * held to the allowance (free space less protected bytes). A budget of zero or less means no
 * fetch.
 */
package cache

import app.cache3.FileLayout

object BudgetPlanner {
    data class Budget(val bytes: Long)

    // Example: a 4 GB file read from 1 GB with a 2 GB allowance gives a budget of 2 GB.
    fun plan(layout: FileLayout, fromOffset: Long, allowance: Long): Budget {
        val rest = maxOf(0L, layout.fileLengthBytes - maxOf(0L, fromOffset))
        return Budget(minOf(rest, allowance))
    }
}
