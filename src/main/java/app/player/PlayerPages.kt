/*
 * One load step of a page the player shows (navigation's ActionDispatcher kind 4), as app.state's
 * PageState gives it: a spinner while Loading, the reason while Failure, and nothing once Success
 * has handed the value to the page's own content.
 */
package app.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.state.PageState

@Composable
fun PlayerPage(page: PageState) {
    when (page) {
        PageState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White)
        }
        is PageState.Failure -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Не удалось загрузить: " + (page.error.message ?: page.error.javaClass.simpleName), color = Color.White, fontSize = 18.sp)
        }
        is PageState.Success -> Unit
    }
}
