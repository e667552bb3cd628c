/*
 * Fills the screen with one WebView that loads the bundled index.html from the app's assets, with
 * JavaScript and DOM storage turned on. The page gets a SimpleWebAppInterface under the name
 * "Android", and the same WebView is stored on MainActivity.mainWebView so the activity can reach
 * it.
 */
package com.taltelio.medicalassistant

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.taltelio.medicalassistant.ui.theme.MedicalAssistantTheme

/**
 * The app's only screen: the WebView with the page and the "Android" bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MainScreen() {
    // The cast throws ClassCastException if this composable is hosted by any context other than
    // MainActivity.
    val activity = LocalContext.current as MainActivity
    MedicalAssistantTheme {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.allowFileAccess = true
                    addJavascriptInterface(SimpleWebAppInterface(activity, this), "Android")
                    activity.mainWebView = this
                    loadUrl("file:///android_asset/index.html")
                }
            }
        )
    }
}
