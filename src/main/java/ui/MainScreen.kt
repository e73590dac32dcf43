/*
 * The root screen: makes the navigation controller, takes the update view model from Hilt and the
 * app settings state (a compose MutableState the about route reads through StateLambda), and hosts
 * the navigation graph that NavContentLambda (selector 0) builds, starting at the home route.
 * Leaving the graph from its root (onExit) closes the activity.
 */
package ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.install.TvUpdateViewModel
import app.navigation.AppRoute
import app.navigation.NavContentLambda

@Composable
fun MainScreen() {
    val navController = rememberNavController()
    val updateViewModel: TvUpdateViewModel = hiltViewModel()
    val appSettings = remember { mutableStateOf(false) }
    val activity = LocalContext.current as Activity
    val onExit: () -> Any? = { activity.finish() }
    NavHost(navController, startDestination = AppRoute.HOME.route) {
        NavContentLambda(navController, appSettings, updateViewModel, onExit, 0).invoke(this)
    }
}
