/*
 * A LinearLayout that inflates the given layout resource and adds it as its single child,
 * stretched to fill this view. Subclasses handle clicks and receive their context and back
 * presses.
 */
package com.brabevel.sdk.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Description: 视图的基础类
 */

public abstract class BaseView extends LinearLayout implements View.OnClickListener{

    public LayoutInflater inflater;
    public View contentView;

    public BaseView(Context context ,int layoutId){
        super(context);
        inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's root parameters, so MATCH_PARENT is set
        // explicitly on the next lines.
        this.contentView = inflater.inflate(layoutId ,null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
        this.addView(contentView ,new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
    }

    public abstract void setupContext(Context context);

    public abstract void onBack();
}
