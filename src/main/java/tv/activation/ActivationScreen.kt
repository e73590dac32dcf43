/*
 * The activation screen around TvActivationViewModel: while a code is requested it says so; with
 * a ShowCodeState it shows the user code, where to enter it, a QR code of
 * "https://" + verificationUri + "?code=" + userCode and the time left; once the device is
 * activated it calls onActivated; an expired code or an error offers a button (ActionButton.kt's
 * contents) that asks for a new code through restartActivation. The start screen shows it while
 * the app holds no session.
 */
package tv.activation

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Recomposes on each value of viewModel.uiState; the title stays fixed, and the body below it is
 * chosen by the current state.
 */
@Composable
fun ActivationScreen(viewModel: TvActivationViewModel, onActivated: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on state, the effect runs once per new state value rather than on every recomposition,
    // so onActivated fires once when the state becomes DownloadStatus and not again while it stays
    // there.
    LaunchedEffect(state) {
        if (state is DownloadStatus) onActivated()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF101418)).padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "Вход в аккаунт", color = Color.White, fontSize = 32.sp)
        Spacer(Modifier.height(24.dp))
        // Bound to a local so the branches can smart-cast it, since state is a delegated property.
        // Expired and error both go through Retry and differ only in the message and the button
        // content; PlayerWindow and any other state fall to the waiting text.
        when (val current = state) {
            is ShowCodeState -> CodeContent(current)
            is StatusReason -> Retry("Срок действия кода истёк", NewCodeButtonContent, viewModel)
            is ErrorState -> Retry(current.message, RetryButtonContent, viewModel)
            is DownloadStatus -> Text(text = "Приставка активирована", color = Color.White, fontSize = 20.sp)
            else -> Text(text = "Получение кода…", color = Color.LightGray, fontSize = 20.sp)
        }
    }
}

@Composable
private fun CodeContent(state: ShowCodeState) {
    // Keyed on the user code: a new code resets the bitmap to null, so the previous code's QR is
    // not shown next to the new code while the new one is drawn.
    var qr by remember(state.userCode) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(state.userCode, state.activateUrl) {
        // Encoding and filling 512 by 512 pixels runs on Dispatchers.Default, off the main thread;
        // assigning qr then recomposes with the image.
        qr = withContext(Dispatchers.Default) { qrBitmap("https://" + state.activateUrl + "?code=" + state.userCode) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text(text = "Откройте на телефоне или компьютере", color = Color.LightGray, fontSize = 20.sp)
            // A null address shows an empty line here.
            Text(text = state.activateUrl.orEmpty(), color = Color.White, fontSize = 24.sp)
            Spacer(Modifier.height(16.dp))
            Text(text = "и введите код", color = Color.LightGray, fontSize = 20.sp)
            Text(text = state.userCode, color = Color.White, fontSize = 48.sp)
            Spacer(Modifier.height(16.dp))
            // For example, 125 remaining seconds gives minutes 2 and seconds 5, padded to "2:05";
            // 59 gives "0:59".
            val minutes = state.remainingSeconds / 60
            val seconds = state.remainingSeconds % 60
            Text(
                text = "Код действует ещё $minutes:${seconds.toString().padStart(2, '0')}",
                color = Color.LightGray,
                fontSize = 18.sp,
            )
        }
        // Until the bitmap exists, or when qrBitmap returned null, the row holds only the text,
        // without the spacer.
        qr?.let {
            Spacer(Modifier.width(48.dp))
            Image(bitmap = it.asImageBitmap(), contentDescription = "QR-код для входа", modifier = Modifier.size(240.dp))
        }
    }
}

@Composable
private fun Retry(
    message: String,
    button: @Composable androidx.compose.foundation.layout.BoxScope.() -> Unit,
    viewModel: TvActivationViewModel,
) {
    Text(text = message, color = Color.White, fontSize = 20.sp)
    Spacer(Modifier.height(24.dp))
    // Clicking asks the view model for a new code through restartActivation; the container turns
    // blue while remote focus is on it, so the user can see the button is selected.
    Surface(
        onClick = { viewModel.restartActivation() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xFF2B3440),
            contentColor = Color.White,
            focusedContainerColor = Color(0xFF3D7BE0),
            focusedContentColor = Color.White,
        ),
        content = button,
    )
}

/** White cells on a clear ground, 512 by 512, so each cell of the matrix is one pixel; null if no code can be made. */
private fun qrBitmap(url: String): Bitmap? = try {
    val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 512, 512)
    val image = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
    for (x in 0 until 512) {
        for (y in 0 until 512) {
            // As an ARGB int, -1 is opaque white and 0 is fully transparent, so the dark cells let
            // the screen background show through.
            image.setPixel(x, y, if (matrix.get(x, y)) -1 else 0)
        }
    }
    image
} catch (_: Exception) {
    null
}
