/*
 * Base activity whose onCreate reads the two public window flags, applies them to the window,
 * inflates the layout from getLayoutId, then calls initViews and loadData in that order.
 * Subclasses supply BaseView navigation, and may override the ViewLifecycle hooks, which are empty
 * here.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description: 界面的基础类
 */

public abstract class BaseActivity extends Activity implements ViewLifecycle{

    /**
     * Refers to the activity itself once onCreate has run; it is null before that.
     */
    public Context context;

    //为 false 时隐藏标题栏
    public boolean noTitle = false;

	//是否全屏显示
    public boolean fullScreen = true;

    //布局文件的id
    public abstract int getLayoutId();

    //初始化UI
    public abstract void initViews();

    //加载数据
    public abstract void loadData();

    //显示一个视图
    public abstract void pushView(BaseView view);

    //替换当前所有视图
    public abstract void replaceView(BaseView view);

    //返回上一个视图
    public abstract void goBack();

    //移除当前视图
    public abstract void popView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // noTitle and fullScreen are read only here, so a subclass must set them before calling
        // super.onCreate, for example in field initializers.
        super.onCreate(savedInstanceState);

        context = this;

        //没有标题栏
        if(!noTitle){
            // Window features must be requested before setContentView; Android throws if one is
            // requested after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        //全屏显示
        if(fullScreen){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(getLayoutId());

        initViews();

        loadData();
    }

    @Override
    public void onViewStart() {

    }

    @Override
    public void onViewStop() {

    }

    @Override
    public void onInit() {

    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void onViewAttached(BaseView base) {

    }

    @Override
    public void onViewDetached(BaseView base) {

    }
}
