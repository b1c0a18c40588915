/*
 * A draggable floating logo placed in the activity's own window through WindowManager. It is
 * shared through the static instance. attach adds it only when a token is stored; addToWindow sets
 * the window parameters, rebuilds the child images and starts a five-second timer that docks the
 * button to the nearer edge. onTouchEvent tells taps from drags by a 10-pixel threshold and moves
 * the window while dragging. A tap on a docked button restores it; otherwise a tap opens
 * HomeActivity, or a red-envelope dialog when bit 5 of the stored account state is set.
 * layoutParams, hidden and the three images are shared by the touch handler, the timer and the
 * dialog callbacks.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brabevel.sdk.common.utils.DisplayUtils;
import com.brabevel.sdk.common.utils.Logger;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.user.HomeActivity;
import com.brabevel.sdk.user.RedEnvelopeDialog;

/**
 * Description 可以拖动的悬浮按钮
 */

public class DragFloatActionButton extends FrameLayout{

    /**
     * Taken from the activity, so the button lives and dies with that activity's window.
     */
    public WindowManager windowManager;
    /**
     * One shared button per process. It is created with the first activity passed to getInstance,
     * is reset to null only when removeFromWindow succeeds, and is set again when addToWindow
     * re-adds the button.
     */
    public static DragFloatActionButton instance;

    //悬浮球按钮的宽高
    public int widthDp = 50;
    /**
     * Logo size in dp, converted to pixels with DisplayUtils.dipToPx, both for the logo and for
     * placing the button flush with the right edge.
     */
    public int heightDp = 50;

    //窗口距离顶部高度
    public int windowTop = 0;
    //屏幕距离左侧的宽度
    public int windowLeft = 0;

    //窗口的参数
    public WindowManager.LayoutParams layoutParams = null;
    //手机当前的宽度,高度
    public int screenWidth, screenHeight;
    //触摸位置在控件上的移动偏移，使之不跳动
    public int touchOffsetX = 0, touchOffsetY = 0;

    //获取到避免一个点击事件被识别成拖放事件,进而使控件被拖离边桢.
    public int downX, downY;
    //触摸当前位置
    public int touchX, touchY;

    /**
     * Set by attach after its first add, which makes later attach calls return without doing
     * anything.
     */
    public boolean added = false;
    /**
     * True while the logo is swapped for an edge image by the timer, or while the red-envelope
     * dialog is open; dragging is ignored while it is set.
     */
    public boolean hidden = false;
    /**
     * Set by initViews from bit 5 of the account state; while it is true, startHideTimer starts no
     * timer.
     */
    public boolean redEnvelopeMode = false;

    /**
     * Cancelled on each touch down and replaced on each touch up, so the five seconds count from
     * the last release.
     */
    public CountDownTimer hideTimer;

    public View floatView;
    /**
     * Rebuilt by every initViews; at most one of logoImage, leftImage and rightImage is visible
     * after a timer or tap transition.
     */
    public ImageView logoImage;
    public ImageView leftImage;
    public ImageView rightImage;

    public DragFloatActionButton(Activity activity){
        super(activity);
        this.activity = activity;
        Logger.log("DragFloatActionButton is Created.");
        // The button is added to this activity's WindowManager, not to a system overlay.
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        // Integer.MIN_VALUE marks the position as unset. addToWindow applies its start position
        // only then, so a later re-add keeps the last dragged position.
        layoutParams.x = Integer.MIN_VALUE;
        layoutParams.y = Integer.MIN_VALUE;
    }

    public Activity activity;

    /**
     * Later calls return the existing button and ignore the activity they pass, until the
     * button's own activity is destroyed, which takes its window and the button with it.
     */
    public static synchronized DragFloatActionButton getInstance(Activity activity){
        // A destroyed activity has lost its window, so the old button cannot be shown again and a
        // new one is built for the caller's activity.
        if(instance == null || instance.activity.isDestroyed()){
            instance = new DragFloatActionButton(activity);
        }
        return instance;
    }

    public WindowManager.LayoutParams getWMParams(){
        return layoutParams;
    }

    /**
     * updateViewLayout throws if the button is not currently added to the window manager.
     */
    public void setWMParams(WindowManager.LayoutParams params){
        this.layoutParams = params;
    	windowManager.updateViewLayout(this, this.layoutParams);
    }

    /**
     * Display size in pixels; its half-width decides which edge the button docks to and which side
     * a tap restores to.
     */
    private void updateScreenSize(){
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * remove from window
     */
    public void removeFromWindow(){
        Logger.log("removeDragon");
        try{
            // removeView throws when the button is not added; the exception is swallowed, and
            // instance then keeps its old value.
            windowManager.removeView(DragFloatActionButton.this);
            instance = null;
        }catch(Exception e){

        }
    }

    /**
     *add to window
     */
    public void addToWindow(int initPositionX ,int initPositionY){
        Logger.log("DragFloatActionButton - addToWindow("+initPositionX+","+initPositionY+") called");

        // WRAP_CONTENT makes the window exactly as large as its 50 by 50 dp logo.
        layoutParams.width=LayoutParams.WRAP_CONTENT;//控件的宽强制设成和图片宽高一样
        layoutParams.height=LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the button reach the window behind it.
        layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity= Gravity.LEFT | Gravity.TOP;
        layoutParams.format= PixelFormat.RGBA_8888;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        //设置浮动窗口的位置
        if(layoutParams.x == Integer.MIN_VALUE)
            layoutParams.x = initPositionX;
        // The start position applies only while the coordinates are still unset, so a later re-add
        // keeps the dragged spot.
        if(layoutParams.y == Integer.MIN_VALUE)
            layoutParams.y = initPositionY;

        try{
        	// The button is removed first so that adding it again does not throw for a view that
        	// is already added; this also clears instance, and the line after addView sets it
        	// again.
        	removeFromWindow();
        	// Children must exist before addView so that WRAP_CONTENT measures the logo.
        	initViews();
            windowManager.addView(DragFloatActionButton.this ,layoutParams);
            instance = DragFloatActionButton.this;
        }catch(Exception e){
            e.printStackTrace();
            // If the add fails, no hide timer is started.
            return;
        }

        //开启计时
        startHideTimer();
    }

    /**
     * Builds three children in place of any earlier ones: the logo, sized widthDp by heightDp, and
     * left and right edge images of 20 by 50 dp, which start GONE. Bit 5 of the stored account
     * state picks the red-envelope images.
     */
    private void initViews(){
        // The screen size is refreshed so that the docking decisions use the current orientation.
        updateScreenSize();
        removeAllViews();
        int userstate = SharedPrefs.getInt(getContext() ,"brabevel_sdk_account_st");
        // Only bit 5 is tested. For example, a state of 32 (binary 100000) gives 1, which selects
        // red-envelope mode, while 31 gives 0.
        if(((userstate >> 5) & 0x01) == 1){
            redEnvelopeMode = true;

            logoImage = new ImageView(getContext());
            logoImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));

            // The red logo is loaded through Glide with source caching, whereas the other images
            // are set directly from resources.
            Glide.with(activity).load(ResourceUtils.getDrawableId(getContext() ,"brabevel_redenvelope_logo_b"))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logoImage);

            logoImage.setBackgroundColor(Color.TRANSPARENT);
            this.addView(logoImage ,new LayoutParams(DisplayUtils.dipToPx(getContext() ,widthDp) ,
                    DisplayUtils.dipToPx(getContext() ,heightDp)));

            leftImage = new ImageView(getContext());
            leftImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
            leftImage.setImageResource(ResourceUtils.getDrawableId(getContext() ,"brabevel_redenvelope_logo_b_left"));

            // The edge images are 20 by 50 dp, a narrow tab that can sit at the screen edge.
            this.addView(leftImage ,new LayoutParams(DisplayUtils.dipToPx(getContext() ,20) ,DisplayUtils.dipToPx(getContext() ,50)));

            rightImage = new ImageView(getContext());
            rightImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
            rightImage.setImageResource(ResourceUtils.getDrawableId(getContext() ,"brabevel_redenvelope_logo_b_right"));

        }else{
            logoImage = new ImageView(getContext());
            logoImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
            logoImage.setImageResource(ResourceUtils.getDrawableId(getContext() ,"brabevel_float_logo_b"));

            this.addView(logoImage ,new LayoutParams(DisplayUtils.dipToPx(getContext() ,widthDp) ,
                    DisplayUtils.dipToPx(getContext() ,heightDp)));

            leftImage = new ImageView(getContext());
            leftImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
            leftImage.setImageResource(ResourceUtils.getDrawableId(getContext() ,"brabevel_float_logo_b_left"));

            this.addView(leftImage ,new LayoutParams(DisplayUtils.dipToPx(getContext() ,20) ,DisplayUtils.dipToPx(getContext() ,50)));

            rightImage = new ImageView(getContext());
            rightImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
            rightImage.setImageResource(ResourceUtils.getDrawableId(getContext() ,"brabevel_float_logo_b_right"));
        }

        // The right image is added after either branch. All three children stack at the
        // FrameLayout's top-left, so visibility decides which one is seen.
        this.addView(rightImage ,new LayoutParams(DisplayUtils.dipToPx(getContext() ,20) ,DisplayUtils.dipToPx(getContext() ,50)));

        // Both edge images start hidden, so only the logo shows until the timer docks the button.
        leftImage.setVisibility(GONE);
        rightImage.setVisibility(GONE);

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 已登录且尚未添加时，把悬浮按钮加到窗口上
     */
    public synchronized void attach(int initPositionX ,int initPositionY){
        // An empty or missing token means the user is not logged in, so nothing is added.
        if(!TextUtils.isEmpty(SharedPrefs.getString(activity ,"brabevel_sdk_token")) && !added){
            this.removeFromWindow();
            this.addToWindow(initPositionX ,initPositionY);
            added = true;
        }
    }

    public int getWindow_width(){
    	// Width cached by the last updateScreenSize, which runs at least on every draw.
    	return screenWidth;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The size is refreshed on every draw, so a rotation updates the half-width used by the
        // tap and timer logic.
        updateScreenSize();
        super.dispatchDraw(canvas);
    }

    /**
     * 触摸事件，这里返回值是true，才能监听到ACTION_UP事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Logger.log("onTouchEvent==");
        Rect frame = new Rect();
        // The visible frame's top and left are subtracted from raw screen coordinates, which puts
        // touches in the same space as the window's x and y, for example below the status bar.
        getWindowVisibleDisplayFrame(frame);
        windowTop = frame.top;
        windowLeft = frame.left;
        touchX = ((int)motionEvent.getRawX()) - windowLeft;
        touchY = (int) (motionEvent.getRawY()-windowTop);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the timer so the button does not dock in the middle of a drag.
                if(hideTimer != null){
                    hideTimer.cancel();
                }
                downX = (int) (motionEvent.getRawX()) - windowLeft;
                downY = (int) (motionEvent.getRawY()-windowTop);
                // The touch point within the button is kept so that the button does not jump under
                // the finger. For example, grabbing at (30,20) with the finger at (500,800) puts
                // the window at (470,780).
                touchOffsetX = (int) motionEvent.getX();
                touchOffsetY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A docked button cannot be dragged; it has to be tapped open first.
                if(!hidden)
                    updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 pixels of the press on both axes counts as a tap, and
                // anything larger counts as a drag.
                if(Math.abs(downX - touchX) <10 && Math.abs(downY - touchY) <10){
                    if(hidden){
                        logoImage.setVisibility(VISIBLE);
                        leftImage.setVisibility(GONE);
                        rightImage.setVisibility(GONE);

                        // Docking to the left already set x to 0. On the right half, the logo is
                        // placed flush with the edge: with a width of 1080 and 50 dp at density 3,
                        // x becomes 1080 - 150 = 930.
                        if(touchX > (screenWidth / 2)){
                            layoutParams.x = screenWidth - DisplayUtils.dipToPx(getContext() ,widthDp);
                        }
                        windowManager.updateViewLayout(this ,layoutParams);
                        hidden = false;
                    }else{
                        touchX = downX;
                        touchY = downY;

                        // The state is read again on every tap, independently of the
                        // redEnvelopeMode value cached by initViews.
                        int userstate = SharedPrefs.getInt(getContext() ,"brabevel_sdk_account_st");
                        if(((userstate >> 5) & 0x01) == 1){
                            // While the dialog is open the logo is hidden and hidden is set, so
                            // taps restore it and drags are ignored until onClosed.
                            RedEnvelopeDialog.getInstance().showDialog(activity ,new RedEnvelopeDialog.DialogCallback() {
                                @Override
                                public void onClosed() {
                                    logoImage.setVisibility(VISIBLE);
                                    hidden = false;
                                }

                                @Override
                                public void onShown() {
                                    logoImage.setVisibility(GONE);
                                    hidden = true;
                                }
                            });
                        }else{
                            Intent intent = new Intent(activity, HomeActivity.class);
                            activity.startActivity(intent);
                        }

                    }
                }else{
                    // Applies the final drag position once more on release, because the last MOVE
                    // may not match the UP point.
                    if(!hidden){
                        int x = touchX - touchOffsetX;
                        int y = touchY - touchOffsetY;
                        layoutParams.x = x;
                        layoutParams.y = y;
                        windowManager.updateViewLayout(this ,layoutParams);
                    }
                }
                // Clears the press data so the next gesture starts fresh.
                downX = downY=0;
                touchOffsetX = touchOffsetY = 0;
                // Restarts the five-second countdown after every release, whether it was a tap or
                // a drag.
                startHideTimer();
                break;
        }
        // Returning true keeps this view as the gesture target, so MOVE and UP events arrive.
        return true;
    }

    /**
     * 更新窗口位置
     */
    public void updatePosition() {
        // The window's top-left is the finger position minus the grab offset within the button.
        int x = touchX - touchOffsetX;
        int y = touchY - touchOffsetY;
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this ,layoutParams);
    }

    private void startHideTimer(){
        //一段时间之后隐藏
        if(!redEnvelopeMode){
            // Total time is 5000 ms; the 1000 ms ticks are ignored and only onFinish acts.
            hideTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Skipped if the button is already docked or the red-envelope dialog has
                    // hidden it.
                    if(!hidden){
                        hidden = true;
                        // The side is chosen from the window's left x, not its centre. For
                        // example, on a 1080-pixel screen, x = 600 exceeds 540 and docks right
                        // with x set to 1080.
                        if(layoutParams.x > (screenWidth / 2)){
                            logoImage.setVisibility(GONE);
                            rightImage.setVisibility(VISIBLE);
                            leftImage.setVisibility(GONE);
                            layoutParams.x = screenWidth;
                        }else{
                            logoImage.setVisibility(GONE);
                            leftImage.setVisibility(VISIBLE);
                            rightImage.setVisibility(GONE);
                            layoutParams.x = 0;
                        }
                        // The button may have been removed from the window before the timer fired,
                        // and updateViewLayout would then throw.
                        try{
                            windowManager.updateViewLayout(DragFloatActionButton.this ,layoutParams);
                        }catch(Exception e){

                        }
                    }
                }
            };
            hideTimer.start();
        }
    }
}
