/*
 * Load result carrying the preparation failure that ended loading.
 */
package app.tvdetails

import app.preparation.Failed as PreparationFailure

data class Failed(
    val outcome: PreparationFailure
) : LoadResult
