/*
 * An action the screen runs on what the user picked (a source or a group of sources); the
 * ScopedTask that OneArgLambda launches calls it in the view model's scope, off the main thread.
 */
package home

fun interface HomeAction {
    suspend fun run(target: Any?)
}
