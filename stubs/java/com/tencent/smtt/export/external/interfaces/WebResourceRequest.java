// Stand-in for the Tencent X5 web SDK (not served by Maven Central): the request passed to
// WebViewClient.onReceivedError, over android.webkit's.
package com.tencent.smtt.export.external.interfaces;

/**
 * Only isForMainFrame is here, while X5's request also gives getUrl, getMethod and the request
 * headers.
 */
public interface WebResourceRequest {

    boolean isForMainFrame();
}
