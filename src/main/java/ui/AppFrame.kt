/*
 * The frame TvMainActivity draws every screen in: it fills the window inside the activity's Surface
 * and lays MainScreen (the navigation host) out in it.
 */
package ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AppFrame(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        content()
    }
}
