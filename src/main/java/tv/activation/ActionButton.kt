package tv.activation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import androidx.compose.ui.unit.sp

import androidx.compose.ui.graphics.Color

// ===== Action buttons =====

/** Содержимое кнопки запроса нового кода. */
internal val NewCodeButtonContent: @Composable BoxScope.() -> Unit = {
    Text(
        text = "Получить новый код",
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = Color.White,
        fontSize = 18.sp,
    )
}

/** Содержимое кнопки повтора. */
internal val RetryButtonContent: @Composable BoxScope.() -> Unit = {
    Text(
        text = "Повторить",
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = Color.White,
        fontSize = 18.sp,
    )
}
