/*
 * The Compose calls VerifyingTitleContent (Java) makes that take inline-class values (Dp, Color,
 * TextUnit), whose functions Java can't name: the title Text, a height, and the circular
 * indicator of the update's installing dialog.
 */
package app.ui.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.filegrid.draw
import theme.AppColors

object VerifyingParts {
    /** [text] in white, [sizeSp] sp, semi-bold. */
    @JvmStatic
    fun title(text: String, sizeSp: Int, composer: Composer) {
        composer.draw { Text(text, color = Color.White, fontSize = sizeSp.sp, fontWeight = FontWeight.SemiBold) }
    }

    @JvmStatic
    fun height(modifier: Modifier, dp: Int): Modifier = modifier.height(dp.dp)

    /** The indicator, [sizeDp] square, [strokeDp] wide, surface-coloured over a primary track. */
    @JvmStatic
    fun indicator(modifier: Modifier, sizeDp: Int, strokeDp: Int, composer: Composer) {
        composer.draw { CircularProgressIndicator(modifier.size(sizeDp.dp), AppColors.surface, strokeDp.dp, AppColors.primary) }
    }
}
