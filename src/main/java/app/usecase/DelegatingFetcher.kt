/*
 * Forwards a profile refresh and a one-flag profile update directly to the repository.
 */
package app.usecase

import app.content3.UserProfileRepository

class DelegatingFetcher(private val repository: UserProfileRepository) {
    val store: UserProfileRepository get() = repository
    suspend fun fetch() = repository.refreshProfile()
    suspend fun fetchFlagged(flag: Boolean) = repository.updateProfile(flag)
}
