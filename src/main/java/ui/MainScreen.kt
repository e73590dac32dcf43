/*
 * The root screen: makes the navigation controller, takes the update view model from Hilt and the
 * app settings state (a compose MutableState the about route reads through StateLambda), and hosts
 * the navigation graph that NavContentLambda (selector 0) builds, starting at the home route.
 * Leaving the graph from its root (onExit) closes the activity. Above the host, on the top-level
 * routes, AppUtil's menu moves between them.
 */
package ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.install.TvUpdateViewModel
import app.navigation.AppRoute
import app.navigation.NavContentLambda
import app.util.AppUtil

@Composable
fun MainScreen() {
    val navController = rememberNavController()
    val updateViewModel: TvUpdateViewModel = hiltViewModel()
    val appSettings = remember { mutableStateOf(false) }
    val activity = LocalContext.current as Activity
    val onExit: () -> Any? = { activity.finish() }
    val entry by navController.currentBackStackEntryAsState()
    val current = entry?.destination?.route
    Column {
        // The menu shows on the top-level routes only; choosing an item goes back to home's entry
        // and on to the route, keeping each route's state, with one copy of it on the stack.
        if (AppUtil.menu.any { it.first.route == current }) {
            Row {
                for ((route, _) in AppUtil.menu) {
                    AppUtil.NavItem(route, true, route.route == current, {
                        navController.navigate(route.route) {
                            popUpTo(AppRoute.HOME.route) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }, Modifier)
                }
            }
        }
        NavHost(navController, startDestination = AppRoute.HOME.route) {
            NavContentLambda(navController, appSettings, updateViewModel, onExit, 0).invoke(this)
        }
    }
}
