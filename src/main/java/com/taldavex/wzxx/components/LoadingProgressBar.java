/*
 * Draws a horizontal progress bar from two stacked images: a fixed background and a foreground
 * whose width is scaled to a progress value out of MAX_PROGRESS. init builds both layers and
 * starts empty. setProgress clamps, stores and resizes the foreground, and stop clears the running
 * flag and resets the bar to zero.
 */
package com.taldavex.wzxx.components;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldavex.wzxx.R;

// 加载进度界面
public class LoadingProgressBar extends FrameLayout {

    // 进度背景图层
    private ImageView _loadingBack;

    // 进度条图层
    private ImageView _loadingBar;

    // 进度条布局
    private FrameLayout.LayoutParams _barParams;

    // 最大进度
    public final static int MAX_PROGRESS = 100;

    // 当前进度
    private int _progress = 0;

    // 上下文对象
    private Context _context;

    // 是否运行
    private boolean _running = false;

    // 构造函数
    public LoadingProgressBar(Context context) {
        super(context);
        _context = context;

        // 执行内部的初始化过程
        init();
    }

    // 内部的初始状态
    private void init() {
        // 设置进度背景图层
        _loadingBack = new ImageView(_context);
        // Sizes here and below are raw pixels, not dp, so the bar's physical size changes with
        // screen density.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(614, 42);
        backParams.topMargin = 0;
        backParams.leftMargin = 0;
        _loadingBack.setBackgroundResource(R.drawable.loadingprogressback);
        addView(_loadingBack, backParams);

        // 新建进度条的图层
        _barParams = new FrameLayout.LayoutParams(564, 30);
        _barParams.topMargin = 6;
        // These margins center the bar inside the back: (42-30)/2 = 6 and (614-564)/2 = 25.
        _barParams.leftMargin = 25;
        // 创建进度条图层
        _loadingBar = new ImageView(_context);
        _loadingBar.setBackgroundResource(R.drawable.loadingprogressbar);
        addView(_loadingBar, _barParams);

        // 设置初始进度
        setProgress(0);
    }

    // 停止并重置进度
    public void stop() {
        // Resets the bar to empty as well as clearing the flag.
        _running = false;

        // 重新设置
        setProgress(0);
    }

    // 设置进度，提供给外部使用的方法
    public void setProgress(int progress) {

        // Only the upper bound is clamped; for example, 150 becomes 100.
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }

        _progress = progress;
        // 计算出长度
        _barParams.width = (int) Math.floor(564 * (progress / (double) MAX_PROGRESS));
        // Reassigning the params makes the view request a new layout, so the changed width takes
        // effect.
        _loadingBar.setLayoutParams(_barParams);
    }

    // 获得当前的进度
    public int getProgress() {
        return _progress;
    }

    // 获得当前状态是否运行
    public boolean getRunning() {
        return _running;
    }

}
