/*
 * Runs one of five player panel actions, chosen by kind, against the shared TvPlayerState:
 * toggling the active state, returning the track selector's parameters, moving focus to the view
 * found by thumbnailStore, or returning shouldInterceptKey's result.
 */
package app.player

class PlayerActionHandler(private val viewModel: TvPlayerState,
                          private val kind: Int)
    : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                    // A fresh PanelCursor is set only when turning active on, so each activation
                    // starts from a new cursor.
                    if (!viewModel.isActive) {
                        viewModel.uiState.value = PanelCursor()
                    }
                    viewModel.setActive(!viewModel.isActive)
                    Unit
                }
            1 -> viewModel.trackSelector.parameters
            2 -> {
                    val main = viewModel.thumbnailStore.findView()
                    if (main != null) {
                        // Only take focus while the panel is hidden and nothing is pending
                        val next = if (viewModel.isPanelShown.value || viewModel.sessionState.current() != null) {
                            null
                        } else {
                            main
                        }
                        if (next != null) {
                            // The view is made focusable first because Android's requestFocus
                            // fails on a view that is not focusable.
                            next.isFocusable = true
                            next.requestFocus()
                        }
                    }
                    Unit
                }
            3 -> {
                    // Unlike kind 2, this requests focus regardless of panel and session state.
                    viewModel.thumbnailStore.findView()
                        ?.requestFocus()
                    Unit
                }
            else -> {
                    viewModel.shouldInterceptKey.value.invoke()
                }
        }
    }
}
