/*
 * Portrait activity that shows the account home page in a WebView and lets the page's JavaScript
 * drive it through a bridge registered as "android". Bridge requests arrive as messages in
 * messageHandler on the main looper. There they close the screen, hand off to account switching,
 * push app and account parameters back into the page, or set bits in the stored account status.
 * onCreate wires the views, configures the WebView, loads a URL built from the stored token,
 * account name and status, and then installs a client whose callbacks switch between the loading,
 * error and content views.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.view.LogWebChromeClient;
import com.brabevel.sdk.common.view.SdkWebViewClient;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.user.utils.WebJsInterface;

import org.json.JSONObject;

/**
 * 主页界面
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    public RelativeLayout gotoGameLayout;
    public RelativeLayout loadingLayout;
    public WebView webView;
    public ImageView backImage;
    public ImageView forwardImage;
    public ImageView refreshImage;
    public ImageView errorImage;
    public ProgressBar progressBar;
    public TextView loadingText;
    public TextView errorText;

    /**
     * Set by onLoadError and cleared by onPageStart; onPageFinish reads it so that a finish event
     * arriving after an error keeps the error view rather than revealing the WebView.
     */
    public boolean loadFailed = false;

    /**
     * Page requests arrive here as messages whose what codes match WebJsInterface.MessageType
     * values; binding to the main looper lets every branch touch the WebView and finish the
     * activity on the UI thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only codes matched below do anything; any other code is ignored.
            if (msg.what == WebJsInterface.MessageType.EXITWEB.getValue()) {
                // js通知关闭
                finish();
            } else if (msg.what == WebJsInterface.MessageType.USEREXIT.getValue()) {
                // js通知切换账号
                AccountActivity.startSwitchAccount(HomeActivity.this);
                // Finishing after starting the switch screen means this page is not left behind it
                // in the back stack.
                finish();
            } else if (msg.what == WebJsInterface.MessageType.GETAPPKEY.getValue()) {
                // js通知获取appkey
                String appid = DeviceUtils.getAppId(HomeActivity.this);
                String appkey = DeviceUtils.getAppKey(HomeActivity.this);
                String channelid = DeviceUtils.getChannelId(HomeActivity.this);
                String ato = SharedPrefs.getString(HomeActivity.this, "brabevel_sdk_token");
                String account = SharedPrefs.getString(HomeActivity.this, "brabevel_sdk_account");
                // st is a bit field: the phone-binding branch sets value 2 and the real-name
                // branch sets value 1.
                int st = SharedPrefs.getInt(HomeActivity.this, "brabevel_sdk_account_st");

                JSONObject paramsJson = new JSONObject();
                try {
                    paramsJson.put("appid", appid);
                    paramsJson.put("appkey", appkey);
                    // These key names, spelled exactly as written, are what the page's getParams
                    // receives, so renaming one changes what the page sees.
                    paramsJson.put("chanleId", channelid);
                    paramsJson.put("ato", ato);
                    paramsJson.put("accountName", account);
                    paramsJson.put("accountSt", st);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Backslashes are doubled first and single quotes escaped second, so the JSON
                // survives inside the single-quoted JavaScript literal; an account a'b becomes
                // getParams('{..."accountName":"a\'b"...}'). Escaping quotes first would let the
                // second pass double the backslash it had just added.
                String js = "javascript:getParams('" + paramsJson.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
                // evaluateJavascript exists only from KitKat, so older systems run the call as a
                // javascript: URL; the empty callback discards the returned value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl(js);
                } else {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            } else if (msg.what == WebJsInterface.MessageType.BINDPHONE.getValue()) {
                // js通知绑定手机号
                int st = SharedPrefs.getInt(HomeActivity.this, "brabevel_sdk_account_st");
                // OR-ing in 2 keeps existing bits and is idempotent: st 1 becomes 3, and 3 stays
                // 3.
                int stBit = st | 2;
                SharedPrefs.putInt(HomeActivity.this, "brabevel_sdk_account_st", stBit);
            } else if (msg.what == WebJsInterface.MessageType.REALNAME.getValue()) {
                // js通知实名认证通过
                int st = SharedPrefs.getInt(HomeActivity.this, "brabevel_sdk_account_st");
                // OR-ing in 1 marks real-name verification: st 0 becomes 1, and 2 becomes 3.
                int stBit = st | 1;
                SharedPrefs.putInt(HomeActivity.this, "brabevel_sdk_account_st", stBit);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setcontentview
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout and every view ID are resolved by name at runtime through ResourceUtils, so
        // the layout must define each name used below.
        setContentView(ResourceUtils.getLayoutId(this, "brabevel_home_activity"));

        this.gotoGameLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "brabevel_rl_gotogame"));
        this.gotoGameLayout.setOnClickListener(this);

        this.backImage = (ImageView) findViewById(ResourceUtils.getId(this, "brabevel_iv_back"));
        this.backImage.setOnClickListener(this);

        this.forwardImage = (ImageView) findViewById(ResourceUtils.getId(this, "yh_iv_forward"));
        this.forwardImage.setOnClickListener(this);

        this.refreshImage = (ImageView) findViewById(ResourceUtils.getId(this, "yh_iv_refresh"));
        this.refreshImage.setOnClickListener(this);

        this.loadingLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "brabevel_rl_loading"));
        this.errorImage = (ImageView) findViewById(ResourceUtils.getId(this, "brabevel_iv_error"));
        this.progressBar = (ProgressBar) findViewById(ResourceUtils.getId(this, "brabevel_pb_load"));
        this.errorText = (TextView) findViewById(ResourceUtils.getId(this, "brabevel_tv_error"));
        this.loadingText = (TextView) findViewById(ResourceUtils.getId(this, "brabevel_tv_loading"));
        this.webView = (WebView) findViewById(ResourceUtils.getId(this, "brabevel_wv_home"));
        // Caching is off and the cache is cleared, so each open fetches the page fresh.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.clearCache(true);
        this.webView.clearHistory();
        // The bridge receives messageHandler, so calls the page makes on window.android end up in
        // handleMessage above.
        this.webView.addJavascriptInterface(new WebJsInterface(this, messageHandler), "android");

        String ato = SharedPrefs.getString(this, "brabevel_sdk_token");
        String account = SharedPrefs.getString(this, "brabevel_sdk_account");
        int st = SharedPrefs.getInt(this, "brabevel_sdk_account_st");
        // Token and account name are URI-encoded so that characters like & or spaces cannot break
        // the query; for example, account "a b&c" is sent as "a%20b%26c". st is an int and needs
        // no encoding.
        String path = SharedPrefs.getString(this, "brabevel_sdk_home") + "?ato=" + Uri.encode(ato) + "&accountName=" + Uri.encode(account) + "&accountSt=" + st;
        this.webView.loadUrl(path);

        this.webView.setWebChromeClient(new LogWebChromeClient());
        SdkWebViewClient webViewClient = new SdkWebViewClient();
        webViewClient.setActivity(this);
        // Three display states: loading (spinner and text), error (icon and text) and content
        // (WebView only).
        webViewClient.setCallback(new WebViewCallback() {
            @Override
            public void onPageStart() {
                // Clearing the flag here lets a reload after an error show content again once it
                // finishes.
                loadFailed = false;
                loadingLayout.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int newProgress) {
            }

            @Override
            public void onPageFinish(String url) {
                if (!loadFailed) {
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadError() {
                loadingLayout.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // Set last, so any later onPageFinish for this load leaves the error view in
                // place.
                loadFailed = true;
            }
        });
        this.webView.setWebViewClient(webViewClient);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(this, "brabevel_rl_gotogame")) {
            finish();
        } else if (v.getId() == ResourceUtils.getId(this, "brabevel_iv_back")) {
            // Back walks the WebView history first and closes the screen only when there is
            // nothing to go back to.
            if (this.webView.canGoBack()) this.webView.goBack();
            else finish();
        } else if (v.getId() == ResourceUtils.getId(this, "yh_iv_forward")) {
            this.webView.goForward();
        } else if (v.getId() == ResourceUtils.getId(this, "yh_iv_refresh")) {
            this.webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the back key is handled; for other keys this returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes back, so the activity's default back handling does not
                // also run.
                result = true;
                if (this.webView.canGoBack()) this.webView.goBack();
                else finish();
                break;
        }

        return result;
    }
}
