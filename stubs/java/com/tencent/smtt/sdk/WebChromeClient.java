// Stand-in for the Tencent X5 web SDK (not served by Maven Central): base class the app overrides;
// WebView calls it from an android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
