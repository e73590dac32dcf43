package app.home

import androidx.compose.ui.graphics.vector.ImageVector

// Data class for content sections
data class ContentSectionSpec(
    val title: String,
    val icon: ImageVector,
    val items: List<*>?
)
