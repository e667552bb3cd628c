package com.taltelio.medicalassistant;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow that also keeps what the app last gave setWebContentsDebuggingEnabled. */
@Implements(WebView.class)
public class DebuggingFlagShadowWebView extends ShadowWebView {
    public static Boolean debuggingEnabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debuggingEnabled = enabled;
    }
}
