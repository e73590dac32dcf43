/*
 * The root screen: makes the navigation controller, takes the update view model from Hilt and the
 * app settings state (a compose MutableState the about route reads through StateLambda), and hosts
 * the navigation graph that NavContentLambda (selector 0) builds, starting at the home route.
 * The graph is shown only while AuthViewModel reports a session: signed out, the activation screen
 * (TvActivationViewModel) takes its place until the code is confirmed and the tokens are stored,
 * which turns the state to SignedIn; before the stored session has been read nothing is drawn.
 * onExit is the settings screen's confirmed logout: it signs out, and the activation screen comes
 * back. Above the host, on the top-level routes, AppUtil's menu moves between them; focus coming
 * into the menu lands on the item of the route on screen (FocusPropertiesFunction).
 */
package ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.install.TvUpdateViewModel
import app.navigation.AppRoute
import app.navigation.AuthViewModel
import app.navigation.NavContentLambda
import app.navigation.SignedIn
import app.navigation.SignedOut
import app.player.FocusPropertiesFunction
import app.util.AppUtil
import tv.activation.ActivationScreen
import tv.activation.DownloadStatus
import tv.activation.TvActivationViewModel

@Composable
fun MainScreen() {
    val authViewModel: AuthViewModel = hiltViewModel()
    val session by authViewModel.uiState.collectAsState()
    when (session) {
        SignedOut -> {
            // A view model left activated by an earlier sign-in asks for a new code.
            val activation: TvActivationViewModel = hiltViewModel()
            LaunchedEffect(activation) {
                if (activation.uiState.value is DownloadStatus) activation.restartActivation()
            }
            ActivationScreen(activation) {}
        }
        SignedIn -> SignedInContent(authViewModel)
    }
}

@Composable
private fun SignedInContent(authViewModel: AuthViewModel) {
    val navController = rememberNavController()
    val updateViewModel: TvUpdateViewModel = hiltViewModel()
    val appSettings = remember { mutableStateOf(false) }
    val onExit: () -> Any? = { authViewModel.signOut() }
    val entry by navController.currentBackStackEntryAsState()
    val current = entry?.destination?.route
    val menuFocus = remember { AppUtil.menu.associate { it.first to FocusRequester() } }
    Column {
        // The menu shows on the top-level routes only; choosing an item goes back to home's entry
        // and on to the route, keeping each route's state, with one copy of it on the stack.
        val shown = AppUtil.menu.firstOrNull { it.first.route == current }?.first
        if (shown != null) {
            Row(Modifier.focusProperties(FocusPropertiesFunction(menuFocus, shown))) {
                for ((route, _) in AppUtil.menu) {
                    AppUtil.NavItem(route, true, route.route == current, {
                        navController.navigate(route.route) {
                            popUpTo(AppRoute.HOME.route) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }, Modifier.focusRequester(menuFocus.getValue(route)))
                }
            }
        }
        NavHost(navController, startDestination = AppRoute.HOME.route) {
            NavContentLambda(navController, appSettings, updateViewModel, onExit, 0).invoke(this)
        }
    }
}
