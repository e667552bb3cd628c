/*
 * Holds ready-made composable lambdas for the settings screen: text labels for the title, theme
 * choices and font sizes, a back-arrow icon, an about section and an empty slot. Each lambda is
 * created once as a field of one shared object, so callers reuse the same instance on every
 * recomposition.
 */
package com.taltelio.medicalassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSettingsScreen {

/**
 * JvmField exposes each lambda to Java as a plain static field with no getter.
 */
@JvmField
val settingsTitle: @Composable () -> Unit = {
    Text("应用设置")
}

@JvmField
val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "返回"
    )
}

@JvmField
val lightThemeLabel: @Composable () -> Unit = {
    Text("浅色主题")
}

@JvmField
val darkThemeLabel: @Composable () -> Unit = {
    Text("深色主题")
}

@JvmField
val followSystemThemeLabel: @Composable () -> Unit = {
    Text("跟随系统")
}

@JvmField
val smallFontSizeLabel: @Composable () -> Unit = {
    Text("小")
}

@JvmField
val mediumFontSizeLabel: @Composable () -> Unit = {
    Text("中")
}

@JvmField
val largeFontSizeLabel: @Composable () -> Unit = {
    Text("大")
}

/**
 * The ColumnScope receiver means this block can only run inside a Column, where its two
 * SettingsItem rows stack vertically with no trailing content.
 */
@JvmField
val aboutItems: @Composable ColumnScope.() -> Unit = {
    SettingsItem(
        title = "应用版本",
        subtitle = "安安看病助手 V18.0",
        trailingContent = {}
    )
    SettingsItem(
        title = "数据说明",
        subtitle = "所有诊断数据仅存储在本地，不会上传到服务器",
        trailingContent = {}
    )
}

/**
 * Pass this wherever a slot parameter must be filled but should draw nothing.
 */
@JvmField
val emptyTrailingContent: @Composable () -> Unit = {}
}
