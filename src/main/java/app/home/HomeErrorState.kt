/*
 * Error state of the home screen; its text prints as Error(message=...).
 */
package app.home

data class HomeErrorState(val message: String) : HomeState {
    override fun toString(): String = "Error(message=$message)"
}
