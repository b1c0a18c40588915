/*
 * Wraps a Toast that shows a message in a custom layout centered on screen. The constructor
 * inflates the layout and sets the text. The view, gravity and duration are attached only in
 * setDuration, so setDuration must be called before show.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevel.sdk.common.utils.ResourceUtils;

public class VerifyTipToast {

	public Toast toast;
	public TextView messageView;
	public View view;

	public VerifyTipToast(Context mAppContext, String string) {
		toast = new Toast(mAppContext);  
        view = LayoutInflater.from(mAppContext).inflate(ResourceUtils.getLayoutId(mAppContext, "brabevel_verifytip_toast"), null);
        messageView = (TextView) view.findViewById(ResourceUtils.getId(mAppContext, "brabevel_toast_message"));
        messageView.setText(string);
	}
	
	/**
	 * Returns this so that creation, setDuration and show can be chained.
	 */
	public VerifyTipToast setDuration (int duration) {
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return this;
	}
	
	public void show () {
		toast.show();
	}

}
