/*
 * Defines three content lambdas, each a Function3 taking a scope, a composer and an integer of
 * change flags, and each emitting one text label: "Отмена" (cancel), "Выйти" (exit) or "Очистить
 * кэш" (clear cache). Written as composable lambdas on the button's RowScope (the same Function3
 * once compiled), they draw their labels through Compose's Text. EXIT alone builds its own row
 * around its label and colours the text with AppColors.exitTextColor.
 */
package app.cache.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import theme.AppColors

val CANCEL: @Composable RowScope.() -> Unit = {
    // The size is 16 with the semi-bold weight, whereas CLEAR_CACHE leaves size and weight unset.
    Text(
        "Отмена",
        Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold
    )
}

val EXIT: @Composable RowScope.() -> Unit = {
    // Its own full-width row with 24dp and 20dp padding, the label centred vertically.
    Row(
        Modifier.fillMaxWidth(1.0F).padding(horizontal = 24.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this label passes an explicit colour, and it uses size 18 rather than 16.
        Text(
            "Выйти",
            color = AppColors.exitTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

val CLEAR_CACHE: @Composable RowScope.() -> Unit = {
    // One padding of 16 on every side, instead of the two values the other labels use.
    Text(
        "Очистить кэш",
        Modifier.padding(16.dp)
    )
}
