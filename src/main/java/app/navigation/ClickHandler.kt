/*
 * The session states AuthViewModel publishes: ClickHandler until the stored session has been read,
 * then SignedIn while a refresh token is held and SignedOut otherwise. The activation screen is
 * shown while the state is SignedOut.
 */
package app.navigation

internal object ClickHandler

internal object SignedIn

internal object SignedOut
