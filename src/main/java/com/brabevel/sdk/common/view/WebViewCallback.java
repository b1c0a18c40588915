/*
 * Receives page events: start, progress, finish with its URL, and load error.
 */
package com.brabevel.sdk.common.view;

/**
 * Description: WebView 回调
 */

public interface WebViewCallback {
    void onPageStart();
    void onProgress(int progress);
    void onPageFinish(String url);
    void onLoadError();
}
