/*
 * WebViewClient that reports page start, page finish and main-frame load errors to a
 * WebViewCallback, and refuses pages whose SSL check fails. shouldOverrideUrlLoading sends
 * payment, tel: and qq: links to other apps through the activity, showing a toast when they cannot
 * be opened; other URLs take the default path. Both setActivity and setCallback must be called
 * before loading.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.ToastUtils;

/**
 * Description: WebView的回调处理
 */

public class SdkWebViewClient extends WebViewClient{

    /**
     * Used without a null check by every page callback, so it must be set before the first load.
     */
    public WebViewCallback callback;
    /**
     * Starts external intents and shows toasts; the URL handling expects it to be set.
     */
    public Activity activity;

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setCallback(WebViewCallback callback){
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Reports the finished URL only; there is no super call.
        callback.onPageFinish(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStart();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // From API 23 the WebView also reports errors through the request-based overload, so this
        // older one reports only below that level, avoiding a double report.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            callback.onLoadError();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // From API 23 this also fires for failed sub-resources, which do not fail the page.
        if(request.isForMainFrame()){
            callback.onLoadError();
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();//证书校验失败时不加载
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Starts as true, so the WebView does not load any of the special schemes handled below.
        boolean ret = true;

        // Payment links are handed to whichever app handles them; if none can start, the user sees
        // a toast instead.
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp")){
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
            catch (Exception e){
                ToastUtils.showToast(activity ,ResourceUtils.getString(activity ,"brabevel_open_weioralipays_error"));
            }
        }else if (url.startsWith("tel:")){
            // Keeps the text after the last colon, so "tel:10086" dials 10086.
            String phone = url.substring(url.lastIndexOf(":") + 1);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No dialer, e.g. on a tablet: the link does nothing.
            }
        }else if (url.startsWith("qq:")){
            String qq = url.substring(url.lastIndexOf(":") + 1);
            // Checks that QQ is installed before building the chat intent, and shows a toast
            // otherwise.
            if(DeviceUtils.isAppInstalled(activity ,"com.tencent.mobileqq")){
                Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qq+"&version=1"));
                activity.startActivity(qqIntent);
            }else{
                ToastUtils.showToast(activity ,ResourceUtils.getString(activity ,"brabevel_open_qq_error"));
            }
        }else{
            // All other URLs go to the default handling.
            ret = super.shouldOverrideUrlLoading(webView, url);
        }

        return ret;
    }
}
