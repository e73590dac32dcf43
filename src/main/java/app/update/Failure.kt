/*
 * Wraps a FetchError as the failed outcome of an update result.
 */
package app.update

data class Failure(val error: FetchError) : UpdateResult
