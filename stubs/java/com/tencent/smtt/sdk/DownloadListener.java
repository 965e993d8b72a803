// Stand-in for the Tencent X5 web SDK (not served by Maven Central): download callback of WebView.
package com.tencent.smtt.sdk;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
