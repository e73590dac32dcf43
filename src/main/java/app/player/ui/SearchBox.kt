/*
 * The search field of the search screen: the query as typed (onQueryChange gets each edit), a
 * clear button while there is text (onClear), the placeholder while it is empty, and the
 * keyboard's search action (onSearch; the screen moves focus to the results with it). Part of
 * the PlayerScreensKt facade; ButtonComposable draws it.
 */
@file:JvmName("PlayerScreensKt")
@file:JvmMultifileClass
package app.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.player.TextButtonContent

@Composable
fun SearchBox(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier,
    placeholder: String?,
    onSearch: () -> Unit,
) {
    Row(
        modifier.background(Color(0x33FFFFFF), RoundedCornerShape(8.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f)) {
            if (query.isEmpty()) Text(placeholder ?: "Поиск фильмов, сериалов, аниме", color = Color.Gray, fontSize = 18.sp)
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                // The whole box is the field, so focus finds it from any menu item above.
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                cursorBrush = SolidColor(Color.White),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
        }
        if (query.isNotEmpty()) {
            Button(onClick = onClear, modifier = Modifier.padding(start = 8.dp), content = TextButtonContent.buttonLabel("Очистить"))
        }
    }
}
