/*
 * Holds the result when every attempt failed, keeping only the last error.
 */
package app.update

/**
 * Resolution failure carrying the error of the last attempt.
 */
internal data class LastFailure(
    val lastError: FetchFailure,
) : UpdateFetchResult {
    override fun toString(): String = "Failed(lastError=$lastError)"
}
