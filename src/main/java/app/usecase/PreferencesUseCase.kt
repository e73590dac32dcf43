/*
 * Holds a player preferences repository and defines no operations.
 */
package app.usecase

import app.content3.PlayerPreferencesRepository

class PreferencesUseCase(private val repository: PlayerPreferencesRepository)
