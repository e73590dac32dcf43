/*
 * Fills a row-scoped button with a bookmark icon, a 4 dp gap and a label that switches between "В
 * моём списке" and "В мой список" by isBookmarked. Each of the two icons is built from path data
 * on first use and kept in a holder, so later recompositions reuse the stored ImageVector.
 */
package app.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// The holders of the two icons, each built on first use.
private var bookmarkAddedIcon: ImageVector? = null
private var bookmarkAddIcon: ImageVector? = null

@Composable
fun RowScope.BookmarkButtonContent(isBookmarked: Boolean) {
    val icon = if (isBookmarked) {
        // The elvis returns the stored vector when it is non-null. Only when it is null is the 24
        // dp vector built, and also() stores it before it is returned, so the builder runs once
        // per state, not on every recomposition.
        bookmarkAddedIcon ?: ImageVector.Builder(
            name = "Filled.BookmarkAdded",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Icon draws this vector with the tint given below, so the fill color set here is not
            // what appears unless that tint is unspecified.
            path(fill = SolidColor(Color.Black)) { moveTo(19.0f, 21.0f); lineToRelative(-7.0f, -3.0f); lineToRelative(-7.0f, 3.0f); verticalLineTo(5.0f); curveToRelative(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f); lineToRelative(7.0f, 0.0f); curveToRelative(-0.63f, 0.84f, -1.0f, 1.87f, -1.0f, 3.0f); curveToRelative(0.0f, 2.76f, 2.24f, 5.0f, 5.0f, 5.0f); curveToRelative(0.34f, 0.0f, 0.68f, -0.03f, 1.0f, -0.1f); verticalLineTo(21.0f); close(); moveTo(17.83f, 9.0f); lineTo(15.0f, 6.17f); lineToRelative(1.41f, -1.41f); lineToRelative(1.41f, 1.41f); lineToRelative(3.54f, -3.54f); lineToRelative(1.41f, 1.41f); lineTo(17.83f, 9.0f); close() }
        }.build().also { bookmarkAddedIcon = it }
    } else {
        // The not-bookmarked vector has its own holder, filled the same lazy way and independent
        // of the bookmarked one.
        bookmarkAddIcon ?: ImageVector.Builder(
            name = "Filled.BookmarkAdd",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(fill = SolidColor(Color.Black)) { moveTo(21.0f, 7.0f); horizontalLineToRelative(-2.0f); verticalLineToRelative(2.0f); horizontalLineToRelative(-2.0f); verticalLineTo(7.0f); horizontalLineToRelative(-2.0f); verticalLineTo(5.0f); horizontalLineToRelative(2.0f); verticalLineTo(3.0f); horizontalLineToRelative(2.0f); verticalLineToRelative(2.0f); horizontalLineToRelative(2.0f); verticalLineTo(7.0f); close(); moveTo(19.0f, 21.0f); lineToRelative(-7.0f, -3.0f); lineToRelative(-7.0f, 3.0f); verticalLineTo(5.0f); curveToRelative(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f); lineToRelative(7.0f, 0.0f); curveToRelative(-0.63f, 0.84f, -1.0f, 1.87f, -1.0f, 3.0f); curveToRelative(0.0f, 2.76f, 2.24f, 5.0f, 5.0f, 5.0f); curveToRelative(0.34f, 0.0f, 0.68f, -0.03f, 1.0f, -0.1f); verticalLineTo(21.0f); close() }
        }.build().also { bookmarkAddIcon = it }
    }
    Icon(
        imageVector = icon,
        contentDescription = null,
        tint = Color.White,
    )
    Spacer(Modifier.width(4.dp))
    Text(if (isBookmarked) "В моём списке" else "В мой список")
}
