/*
 * Identifies a person by id and name, with an optional photo URL.
 */
package app.anime

data class Person(
    val id: String,
    val name: String,
    val photoUrl: String?
)
