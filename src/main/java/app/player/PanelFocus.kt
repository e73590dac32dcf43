/*
 * The focus requester of the player's side panel. PlayerViewFactory kind 0 points the player
 * view's focus properties at it when the controller is hidden, so focus goes to the panel instead
 * of the requester the view was built with.
 */
package app.player

import androidx.compose.ui.focus.FocusRequester

class PanelFocus(val panelRequester: FocusRequester)
