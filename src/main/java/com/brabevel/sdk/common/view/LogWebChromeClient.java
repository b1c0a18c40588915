/*
 * Sends each JavaScript console message to logcat under the tag "test", with its line and source,
 * and marks it handled; alerts and progress fall back to the default WebChromeClient behaviour.
 */
package com.brabevel.sdk.common.view;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Description: js通过console.log 向控制台传送信息
 */

public class LogWebChromeClient extends WebChromeClient{

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("test", consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId() );
        // Returning true tells the WebView the message has been handled.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);
    }
}
