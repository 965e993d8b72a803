// Stand-in for the Tencent X5 web SDK (not served by Maven Central): the error passed to
// WebViewClient.onReceivedError; the app reads none of its members.
package com.tencent.smtt.export.external.interfaces;

/**
 * There are no members in this stub, while X5's error gives getErrorCode and getDescription.
 */
public interface WebResourceError {
}
