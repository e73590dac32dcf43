/*
 * Redirects focus that enters a container to a route-specific requester, falling back to the
 * default focus target when that route has no entry in the map.
 */
package app.player

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import app.navigation.AppRoute

/** Sends focus entering the container to the requester remembered for [route], else to the default target. */
class FocusPropertiesFunction(
    val focusRequesters: Map<AppRoute, FocusRequester>,
    val route: AppRoute,
) : (FocusProperties) -> Unit {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(properties: FocusProperties) {
        // The lookup runs inside the enter lambda, so it happens each time focus enters, using the
        // map contents at that moment.
        properties.enter = { focusRequesters[route] ?: FocusRequester.Default }
    }
}
