/*
 * The open-source licences list (route tv_settings/about/licenses): every bundled component that
 * LicenseLoader reads from assets/licenses, one focusable row each with its title, version and
 * licence. Choosing a row opens its licence route through onOpenLicense with the part to show
 * first: the notices when the component has any, else the licence text (ffmpeg opens without a
 * part). Back leaves through onBack.
 */
package app.about

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.actions.MultiActionThunk
import app.licenses.LicensePart
import license.LicenseLoader

@Composable
fun AboutScreen(onOpenLicense: (String, LicensePart?) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val components = remember { LicenseLoader.loadComponents(context) }
    val firstRow = remember { FocusRequester() }
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { Text("Лицензии открытого ПО", fontSize = 24.sp) }
        itemsIndexed(components) { index, component ->
            Surface(
                // MultiActionThunk kind 0 picks the part (none for ffmpeg, else notices when there
                // are any, else the licence) and opens the route.
                onClick = MultiActionThunk(onOpenLicense, component, context, 0),
                modifier = (if (index == 0) Modifier.focusRequester(firstRow) else Modifier).fillMaxWidth(),
            ) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                    Text(component.title)
                    Text("${component.version} · ${component.license}", fontSize = 14.sp)
                }
            }
        }
    }
    LaunchedEffect(components) {
        if (components.isNotEmpty()) runCatching { firstRow.requestFocus() }
    }
}
