/*
 * Button row content that shows the localized retry string as its only text.
 */
package app.ui3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import org.tordelor.tv.R

val RetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.error_retry))
}
