/*
 * DialogFragment that shows a stored red-envelope page in a WebView as a left-anchored panel over
 * a host activity. Callers take the shared object from getInstance, then call showDialog to record
 * the host and callback, show the fragment and report onShown. onDismiss clears the static
 * instance and reports onClosed, so the next getInstance builds a new dialog. The page calls back
 * through a WebJsInterface bridge that posts to messageHandler, which handles the same actions as
 * HomeActivity and adds BrabevelWeixinOAuthActivity authorization and toasts. Lifecycle hooks set
 * the style, inflate the layout, size the window in onStart, reapply immersive flags in onResume
 * and wire the WebView in onViewCreated.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.LogWebChromeClient;
import com.brabevel.sdk.common.view.SdkWebViewClient;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.brabevel.sdk.weixin.BrabevelWeixinOAuthActivity;

import org.json.JSONObject;

public class RedEnvelopeDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    public LinearLayout exitLayout;
    public RelativeLayout loadingLayout;
    public WebView webView;
    public ImageView errorImage;
    public ProgressBar progressBar;
    public TextView loadingText;
    public TextView errorText;

    /**
     * Host activity: showDialog assigns it before the show transaction runs, and onCreateView,
     * onStart, onViewCreated and the message handler use it for resources, preferences and
     * navigation.
     */
    public Activity activity;
    /**
     * Receives onShown from showDialog and onClosed from onDismiss.
     */
    public DialogCallback callback;

    /**
     * Volatile so that a thread reading it in getInstance without the lock sees a fully
     * constructed object; onDismiss resets it to null.
     */
    public static volatile RedEnvelopeDialog instance;

    /**
     * Double-checked locking: the unlocked test skips synchronization once an instance exists, and
     * the second test inside the lock stops two threads from each creating one.
     */
    public static RedEnvelopeDialog getInstance() {
        if (null == instance) {
            synchronized (RedEnvelopeDialog.class) {
                if (null == instance) {
                    instance = new RedEnvelopeDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Same role as in HomeActivity: set by onLoadError, cleared by onPageStart and read by
     * onPageFinish.
     */
    public boolean loadFailed = false;

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Unlike HomeActivity, a close request first steps back through page history and
            // dismisses only when there is no history left.
            if (msg.what == WebJsInterface.MessageType.EXITWEB.getValue()) {
                // js通知关闭
                if (webView.canGoBack()) webView.goBack();
                else RedEnvelopeDialog.this.dismiss();
            } else if (msg.what == WebJsInterface.MessageType.USEREXIT.getValue()) {
                // js通知切换账号
                AccountActivity.startSwitchAccount(activity);
                // dismiss leads to onDismiss, which clears the singleton and reports onClosed.
                RedEnvelopeDialog.this.dismiss();
            } else if (msg.what == WebJsInterface.MessageType.GETAPPKEY.getValue()) {
                // js通知获取appkey
                String appid = DeviceUtils.getAppId(activity);
                String appkey = DeviceUtils.getAppKey(activity);
                String channelid = DeviceUtils.getChannelId(activity);
                String ato = SharedPrefs.getString(activity, "brabevel_sdk_token");
                String account = SharedPrefs.getString(activity, "brabevel_sdk_account");
                int st = SharedPrefs.getInt(activity, "brabevel_sdk_account_st");

                JSONObject paramsJson = new JSONObject();
                try {
                    paramsJson.put("appid", appid);
                    paramsJson.put("appkey", appkey);
                    paramsJson.put("chanleId", channelid);
                    paramsJson.put("ato", ato);
                    paramsJson.put("accountName", account);
                    paramsJson.put("accountSt", st);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same escaping as HomeActivity: backslashes doubled, then single quotes escaped,
                // so the JSON stays inside one JavaScript string literal.
                String js = "javascript:getParams('" + paramsJson.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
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
                int st = SharedPrefs.getInt(activity, "brabevel_sdk_account_st");
                int stBit = st | 2;
                SharedPrefs.putInt(activity, "brabevel_sdk_account_st", stBit);
            } else if (msg.what == WebJsInterface.MessageType.REALNAME.getValue()) {
                // js通知实名认证通过
                int st = SharedPrefs.getInt(activity, "brabevel_sdk_account_st");
                int stBit = st | 1;
                SharedPrefs.putInt(activity, "brabevel_sdk_account_st", stBit);
            } else if (msg.what == WebJsInterface.MessageType.WEIXINLOGIN.getValue()) {
                // Authorization runs from the host activity; when it yields a code, the code is
                // wrapped as {"code":...} and passed to the page's getWxParams by the same
                // version-dependent call used for getParams.
                BrabevelWeixinOAuthActivity.startAuth(activity, new BrabevelWeixinOAuthActivity.AuthCallback() {
                    @Override
                    public void onAuthCode(String code) {
                        JSONObject paramsJson = new JSONObject();
                        try {
                            paramsJson.put("code", code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String js = "javascript:getWxParams('" + paramsJson.toString() + "')";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.loadUrl(js);
                        } else {
                            webView.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    }
                });
            } else if (msg.what == WebJsInterface.MessageType.SHOWTOAST.getValue()) {
                // js通知弹出Toast
                ToastUtils.showToast(activity, msg.getData().getString("tip"));
            }
        }
    };

    /**
     * A null host returns at once: nothing is shown and no callback fires.
     */
    public void showDialog(Activity hostActivity, DialogCallback cb) {
        // activity must be set before show, because the fragment's lifecycle methods read it once
        // the transaction executes.
        if (null == hostActivity) return;
        this.activity = hostActivity;
        instance.show(this.activity.getFragmentManager(), "pay");
        // Disables cancelling by back or outside touch at the dialog level; back is still handled
        // by onKey.
        instance.setCancelable(false);
        this.callback = cb;
        // onShown fires right after show is requested; the fragment transaction runs later, so the
        // view may not exist yet when the callback runs.
        callback.onShown();
    }

    /**
     * Each branch resolves an ID by name through the host activity and compares it with the
     * clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(activity, "brabevel_rl_gotogame")) {
            dismiss();
        } else if (v.getId() == ResourceUtils.getId(activity, "brabevel_iv_back")) {
            if (this.webView.canGoBack()) this.webView.goBack();
            else dismiss();
        } else if (v.getId() == ResourceUtils.getId(activity, "yh_iv_forward")) {
            this.webView.goForward();
        } else if (v.getId() == ResourceUtils.getId(activity, "yh_iv_refresh")) {
            this.webView.reload();
        } else if (v.getId() == ResourceUtils.getId(activity, "brabevel_exit_ll")) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with a theme looked up by name; getActivity is used here because the
        // fragment is attached by the time onCreate runs.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getStyleId(getActivity(), "brabevelDialogStylePush"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment adds the view itself.
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "brabevel_redenvelope_activity"), container, false);
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. The listener
     * reapplies the flags whenever the system changes bar visibility, for example after the user
     * swipes the bars into view.
     */
    public static void applyImmersiveMode(final Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // On reapply, KitKat and later use IMMERSIVE_STICKY, and older systems fall back to
        // LOW_PROFILE, which dims the bars instead.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the singleton means the next getInstance call builds a fresh dialog rather than
        // returning this dismissed one.
        instance = null;
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is acted on only for ACTION_DOWN, so one press steps once; the matching up event
        // returns false.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true stops the dialog from applying its own handling to this key event.
            handled = true;
            if (this.webView.canGoBack()) this.webView.goBack();
            else dismiss();
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because leaving and returning to the screen can bring the
        // system bars back.
        applyImmersiveMode(getDialog().getWindow());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window size is set in onStart, when the dialog window exists, using the host display's
        // pixel width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Configuration config = getResources().getConfiguration();
        // 横屏
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses half the screen width and portrait 90%: a 1920-pixel landscape
            // display gives 960, and a 1080-pixel portrait display gives 972. Any other
            // orientation keeps the window's existing width.
            params.width = outMetrics.widthPixels * 5 / 10;
            // 竖屏
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = outMetrics.widthPixels * 9 / 10;
        }
        // Full height, pinned to the left edge.
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT;
        // A zero dim amount leaves the host screen behind the panel at full brightness.
        params.dimAmount = 0.0f;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Routes dialog key events to onKey for back navigation.
        getDialog().setOnKeyListener(this);

        // IDs are resolved by name through the host activity, so the inflated layout must define
        // every name used below.
        this.exitLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "brabevel_exit_ll"));
        this.exitLayout.setOnClickListener(this);

        this.loadingLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(activity, "brabevel_rl_loading"));
        this.errorImage = (ImageView) view.findViewById(ResourceUtils.getId(activity, "brabevel_iv_error"));
        this.progressBar = (ProgressBar) view.findViewById(ResourceUtils.getId(activity, "brabevel_pb_load"));
        this.errorText = (TextView) view.findViewById(ResourceUtils.getId(activity, "brabevel_tv_error"));
        this.loadingText = (TextView) view.findViewById(ResourceUtils.getId(activity, "brabevel_tv_loading"));
        this.webView = (WebView) view.findViewById(ResourceUtils.getId(activity, "brabevel_wv_home"));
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
        // The bridge is built with the host activity and this fragment's handler, so page calls
        // end up in messageHandler above.
        this.webView.addJavascriptInterface(new WebJsInterface(activity, messageHandler), "android");

        // The stored URL is loaded as-is, with no account query parameters added, unlike
        // HomeActivity.
        String path = SharedPrefs.getString(activity, "brabevel_red_envelope_home");
        this.webView.loadUrl(path);

        this.webView.setWebChromeClient(new LogWebChromeClient());
        SdkWebViewClient webViewClient = new SdkWebViewClient();
        webViewClient.setActivity(activity);
        // Same loading, error and content switching as HomeActivity, driven by loadFailed.
        webViewClient.setCallback(new WebViewCallback() {
            @Override
            public void onPageStart() {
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
                // A finish that follows an error leaves the error view showing.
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
                loadFailed = true;
            }
        });
        this.webView.setWebViewClient(webViewClient);
    }

    /**
     * Lets the host learn when the dialog is requested and when it has been dismissed.
     */
    public interface DialogCallback {

        void onShown();

        void onClosed();

    }
}
