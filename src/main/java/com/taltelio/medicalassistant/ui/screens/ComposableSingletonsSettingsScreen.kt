package com.taltelio.medicalassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures nothing, so one shared instance serves every call and recomposition without
 * being rebuilt.
 */
object ComposableSingletonsSettingsScreen {

@JvmField
val lambda_1: @Composable () -> Unit = {
    Text("应用设置")
}

@JvmField
val lambda_2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "返回"
    )
}

@JvmField
val lambda_3: @Composable () -> Unit = {
    Text("浅色主题")
}

@JvmField
val lambda_4: @Composable () -> Unit = {
    Text("深色主题")
}

@JvmField
val lambda_5: @Composable () -> Unit = {
    Text("跟随系统")
}

@JvmField
val lambda_6: @Composable () -> Unit = {
    Text("小")
}

@JvmField
val lambda_7: @Composable () -> Unit = {
    Text("中")
}

@JvmField
val lambda_8: @Composable () -> Unit = {
    Text("大")
}

/**
 * The ColumnScope receiver means this can only be invoked inside a ColumnScope, and both items
 * pass an empty trailing slot.
 */
@JvmField
val lambda_9: @Composable ColumnScope.() -> Unit = {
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

@JvmField
val lambda_10: @Composable () -> Unit = {}
}
