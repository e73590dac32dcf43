/*
 * One component's licence page (route tv_settings/about/licenses/{componentId}?part={part}): its
 * title, version and licence name, the copyright line, then either its notices or its licence
 * texts as LicenseLoader.splitLicenses divides them (both when no part is given). Two buttons
 * switch between the parts; each text block is focusable so the remote's arrows scroll through
 * it. Components that must offer their source (LicenseLoader.needsSourceNotice) show the link.
 */
package app.content

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.licenses.LicensePart
import license.LicenseLoader

@Composable
fun LicenseScreen(componentId: String?, part: LicensePart?, onBack: () -> Unit) {
    val context = LocalContext.current
    val component = remember(componentId) { LicenseLoader.loadComponents(context).firstOrNull { it.id == componentId } }
    val parts = remember(component) { component?.let { LicenseLoader.splitLicenses(context, it) } }
    var shown by remember { mutableStateOf(part) }
    BackHandler(onBack = onBack)
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 48.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (component == null || parts == null) {
            Text("Компонент не найден")
            return@Column
        }
        Text(component.title, fontSize = 24.sp)
        Text("${component.version} · ${component.license}")
        parts.copyright?.let { Text(it) }
        if (LicenseLoader.needsSourceNotice(component)) {
            Text("Исходный код: ${component.source}")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { shown = LicensePart.Notices }) { Text("Уведомления") }
            Button(onClick = { shown = LicensePart.License }) { Text("Лицензия") }
        }
        val texts = when (shown) {
            LicensePart.Notices -> parts.notices
            LicensePart.License -> parts.licenseTexts
            null -> parts.notices + parts.licenseTexts
        }
        texts.forEach { text ->
            Surface(onClick = {}, modifier = Modifier.fillMaxWidth()) {
                Text(text, modifier = Modifier.padding(16.dp), fontSize = 14.sp)
            }
        }
    }
}
