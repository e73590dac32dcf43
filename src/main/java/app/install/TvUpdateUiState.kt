/*
 * Screen state pairing the about-section status with the dialog state.
 */
package app.install

data class TvUpdateUiState(
    val aboutStatus: AboutStatus,
    val dialog: ConnectionState
)
