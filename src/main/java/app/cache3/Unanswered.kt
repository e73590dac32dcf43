/*
 * A click-handler result that carries only a path string.
 */
package app.cache3

data class Unanswered(val path: String) : ClickHandler
