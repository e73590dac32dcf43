/*
 * Wraps a FetchFailure as the failed outcome of an update result.
 */
package app.update

data class Failure(val error: FetchFailure) : UpdateResult
