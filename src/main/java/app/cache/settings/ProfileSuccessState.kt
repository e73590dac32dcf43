/*
 * Wraps a loaded user profile so the settings screen can show its card.
 */
package app.cache.settings

import app.anime.UserProfile

data class ProfileSuccessState(
    val profile: UserProfile
) : UserProfileState {
    override fun toString(): String = "Success(profile=" + profile + ")"
}
