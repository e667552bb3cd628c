/*
 * Lays out one settings row: a column with the title above the subtitle, then the caller's
 * trailing composable, centred vertically. The text column takes weight 1f, so it fills whatever
 * width the trailing content leaves and the trailing content stays against the end edge; long
 * titles wrap instead of pushing it off the row.
 */
package com.taltelio.medicalassistant.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One settings row: the title with the subtitle under it, and the trailing slot at the end.
 */
@Composable
fun SettingsItem(
    title: String,
    subtitle: String,
    trailingContent: @Composable () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyLarge)
            Text(text = subtitle, style = MaterialTheme.typography.bodySmall)
        }
        trailingContent()
    }
}
