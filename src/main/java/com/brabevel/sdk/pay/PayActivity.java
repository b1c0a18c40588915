/*
 * Runs one in-game purchase: start() copies PayParams into the static payOrder and stores the
 * static payCallback, then launches this activity. onCreate builds a full-screen WebView whose
 * page talks back through the "android" bridge into handler, and requestOrder asks the server for
 * an order while a cancelable waiting dialog is shown. A successful order loads the returned pay
 * page. A flagged order shows the anti-addiction dialog. Any other reply shows a toast and closes.
 * The page then posts GETAPPKEY to receive the app and login values, PAYRESULT to record the
 * outcome, and EXITWEB to report it to payCallback and finish.
 */
package com.brabevel.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.Interface.IPayCallback;
import com.brabevel.sdk.PayParams;
import com.brabevel.sdk.antiaddiction.view.AntiAddictionDialog;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.common.view.LogWebChromeClient;
import com.brabevel.sdk.common.view.SdkWebViewClient;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.pay.dao.OrderResponse;
import com.brabevel.sdk.pay.dao.PayOrder;
import com.brabevel.sdk.user.utils.WebJsInterface;

import org.json.JSONObject;

/**
 * 支付
 *
 */

public class PayActivity extends Activity implements View.OnClickListener {

	public WebView webView;
	public Dialog loadingDialog;

	/**
	 * Static and filled only by start(), so starting this activity any other way leaves it null or
	 * holding an earlier purchase; requestOrder and handler both read it through getPayOrder.
	 */
	public static PayOrder payOrder;
	/**
	 * Set by onLoadError and cleared by onPageStart, so only a load that failed after its latest
	 * start makes onPageFinish close the activity instead of showing the WebView.
	 */
	public boolean finishOnClose = false;

	/**
	 * Starts at 500 so a page that exits without first posting PAYRESULT reports failure; only a
	 * stored code of exactly 200 counts as success.
	 */
	public int resultCode = 500;


	/**
	 * Bound to the main looper so that messages from WebJsInterface touch the WebView and call
	 * finish on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// EXITWEB is the only path that calls payCallback; closing through back, cancel or an
			// order error finishes without notifying it.
			if (msg.what == WebJsInterface.MessageType.EXITWEB.getValue()) {
				if (payCallback != null) {
					if (resultCode == 200) {
						payCallback.onSuccess();
					} else {
						payCallback.onFail();
					}
				}

				IToutiaoLibrary toutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
				if (toutiaoLibrary != null){
					// The amount is cast to int, which drops the fraction, so 6.99 is passed as 6.
					toutiaoLibrary.order(getPayOrder().getProductName(), getPayOrder().getProductId(), (int) getPayOrder().getAmount(), resultCode == 200);
				}

				finish();
			} else if (msg.what == WebJsInterface.MessageType.GETAPPKEY.getValue()) {
				String appId = DeviceUtils.getAppId(PayActivity.this);
				String appKey = DeviceUtils.getAppKey(PayActivity.this);
				String channelId = DeviceUtils.getChannelId(PayActivity.this);
				// The same saved token, account name and status that login stored are handed to
				// the page along with the app identity.
				String ato = SharedPrefs.getString(PayActivity.this, "brabevel_sdk_token");
				String accountName = SharedPrefs.getString(PayActivity.this, "brabevel_sdk_account");
				int accountSt = SharedPrefs.getInt(PayActivity.this, "brabevel_sdk_account_st");

				JSONObject json = new JSONObject();
				try {
					json.put("appid", appId);
					json.put("appkey", appKey);
					json.put("chanleId", channelId);
					json.put("ato", ato);
					json.put("accountName", accountName);
					json.put("accountSt", accountSt);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Escape for embedding in a single-quoted JavaScript string literal
				String params = json.toString().replace("\\", "\\\\").replace("'", "\\'");
				// For instance a JSON value of it's becomes it\'s after escaping, so the call
				// stays getParams('{..."it\'s"...}') without the quote ending the literal early.
				String url = "javascript:getParams('" + params + "')";

				// evaluateJavascript exists only from KitKat on, so older devices run the script
				// as a javascript: URL instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webView.loadUrl(url);
				} else {

					webView.evaluateJavascript(url, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
						}

					});
				}
			}
			// PAYRESULT only stores the code, and EXITWEB reads it later, so the page must post
			// PAYRESULT before EXITWEB for a success to be reported.
			if (msg.what == WebJsInterface.MessageType.PAYRESULT.getValue()) {
				resultCode = msg.getData().getInt("code");
			}
		}
	};

	public static PayOrder getPayOrder() {
		return payOrder;
	}

	public static IPayCallback payCallback;


	/**
	 * Sends the static order through NetworkClient on a RequestTask and reacts to the reply in
	 * onResult.
	 */
	private void requestOrder(final Activity activity) {

		RequestTask<OrderResponse> orderTask = new RequestTask<OrderResponse>() {

			@Override
			public void onCancelled() {

			}

			@Override
			public OrderResponse doRequest() {
				return NetworkClient.getInstance(activity).requestOrder(getPayOrder());
			}

			@Override
			public void onResult(OrderResponse response) {
				DialogUtil.dismissDialog(loadingDialog);
				// This network-error text is shown when the reply is null; a non-null reply that
				// is neither accepted nor flagged replaces it with the server message.
				String errMsg = ResourceUtils.getString(activity, "brabevel_net_error");
				if (response != null) {
					if (response.getStatus().getStatus() == 200){
						//上报渠道支付
						IGDTLibrary iGDTLibrary = LibraryManager.getInstance().getGdtLibrary();
						if (iGDTLibrary != null) {
							iGDTLibrary.order();
						}

						//显示orderWebview页面
						String productName = getPayOrder().getProductName();
						double amount = getPayOrder().getAmount();
						String ato = SharedPrefs.getString(PayActivity.this, "brabevel_sdk_token");
						String orderId = response.getOrderId();
						// With payUrl P, productName "Gold 60", amount 6.0, orderId A1 and token
						// T, this loads P?productName=Gold%2060&amount=6.0&orderId=A1&ato=T; the
						// double is appended as is, so whole amounts keep their ".0".
						webView.loadUrl(response.getPayUrl() + "?productName=" + Uri.encode(productName) + "&amount=" + amount + "&orderId=" + Uri.encode(orderId) + "&ato=" + Uri.encode(ato));
						return;
					} else if(response.getStatus().getStatus() == 500 && response.isOrderHeart()){
						showAntiAddictionDialog(PayActivity.this, response.getOrderHeartMsg(), AntiAddictionDialog.TYPE_REALNAME_OK);
						return;
					} else{
						errMsg = response.getStatus().getMsg();
					}

				}

				ToastUtils.showToast(activity, errMsg);
				activity.finish();
			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		};
		orderTask.execute();

		// The dialog is shown after the task starts; cancelling it cancels the task and closes the
		// activity without calling payCallback.
		loadingDialog = DialogUtil.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				orderTask.cancel();
				activity.finish();
			}
		});

	}

	public static void start(Activity context, PayParams payParams, IPayCallback callback) {

		// PayOrder's constructor reads the saved login token, so the order carries whatever token
		// is stored at this moment.
		PayActivity.payOrder = new PayOrder(context);

		payOrder.setRoleId(payParams.getRoleId());
		payOrder.setRoleName(payParams.getRoleName());
		payOrder.setServerId(payParams.getServerId());
		payOrder.setServerName(payParams.getServerName());
		payOrder.setProductId(payParams.getProduct_id());
		payOrder.setProductName(payParams.getProduct_name());
		payOrder.setAmount(payParams.getAmount());
		payOrder.setGameOrderId(payParams.getGame_order_id());
		payOrder.setExtension(payParams.getExtension());

		PayActivity.payCallback = callback;
		context.startActivity(new Intent(context, PayActivity.class));
	}

	@Override
	public void onClick(View view) {

	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any content is set, and the content is only set
		// later in onPageFinish.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 显示WebView内容
		webView = new WebView(this);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes WebJsInterface to page scripts under the name "android"; it forwards the page's
		// requests to handler as messages.
		webView.addJavascriptInterface(new WebJsInterface(this, handler), "android");

		String ato = SharedPrefs.getString(this, "brabevel_sdk_token");
		String accountName = SharedPrefs.getString(this, "brabevel_sdk_account");
		int accountSt = SharedPrefs.getInt(this, "brabevel_sdk_account_st");

		webView.setWebChromeClient(new LogWebChromeClient());

		SdkWebViewClient webViewClient = new SdkWebViewClient();
		webViewClient.setActivity(this);
		webViewClient.setCallback(new WebViewCallback() {

			@Override
			public void onPageStart() {
				finishOnClose = false;
			}

			@Override
			public void onLoadError() {
				finishOnClose = true;
			}

			@Override
			public void onProgress(int newProgress) {

			}

			@Override
			public void onPageFinish(String url) {
				// The WebView becomes the content view only once a page finishes loading, and only
				// if that load did not report an error.
				DialogUtil.dismissDialog(loadingDialog);
				if (finishOnClose) {
					finish();
				} else {
					setContentView(webView);
				}
			}

		});

		webView.setWebViewClient(webViewClient);
		// Called last so the WebViewClient and its callback are already in place when the pay page
		// starts loading.
		requestOrder(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and closes the activity once none is left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return false;
	}


	/**
	 * Real-name click opens RealNameActivity and closes this one. Confirm closes it and also ends
	 * the process when type is TYPE_EXIT. requestOrder passes TYPE_REALNAME_OK, so there confirm
	 * only finishes.
	 */
	public void showAntiAddictionDialog(final Activity activity, String hint, final int type){
		AntiAddictionDialog.show(activity, hint, type, new AntiAddictionDialog.Callback() {

			@Override
			public void onRealNameClick() {
				RealNameActivity.start(activity, true);
				activity.finish();
			}

			@Override
			public void onConfirmClick() {
				activity.finish();
				//若点击退出
				if(type == AntiAddictionDialog.TYPE_EXIT){
					System.exit(0);
				}
			}


		});
	}
}
