/*
 * Wraps a ValidationFailure as an UpdateResult, printed with an Invalid label.
 */
package app.update

data class InvalidResult(
    val failure: ValidationFailure,
) : UpdateResult {
    override fun toString(): String = "Invalid(failure=$failure)"
}
