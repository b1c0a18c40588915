/*
 * Runs a periodic online-time heartbeat on one shared manager and shows the anti-addiction tips
 * the server sends back. start reads the stored flag and interval and schedules heartTask on a
 * java.util.Timer. onGamePause and onGameResume cancel and reschedule the timer, moving state
 * between STATE_STARTED and STATE_STOPPED; before start runs, state is 0 and both only log. Each
 * tick sends a HeartRequest, and its answer may open an AntiAddictionDialog, stop the timer or
 * change the interval used at the next scheduling.
 */
package com.brabevel.sdk.antiaddiction;

import android.app.Activity;

import com.brabevel.sdk.antiaddiction.dao.HeartRequest;
import com.brabevel.sdk.antiaddiction.dao.OnlineHeartResponse;
import com.brabevel.sdk.antiaddiction.view.AntiAddictionDialog;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.common.utils.Logger;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 防沉迷管理逻辑
 */
public class AntiAddictionManager {

    public static AntiAddictionManager instance;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    /**
     * Heartbeat period in seconds (300 s), used when the stored or the answered interval is zero
     * or less.
     */
    public static final int DEFAULT_HEART_INTERVAL = 5 * 60;

    public Activity activity;
    public int heartInterval;
    /**
     * Volatile, so a value written on one thread is seen by others. A cancelled Timer throws if
     * asked to schedule again, so startTimer always builds a new one; stopTimer leaves null.
     */
    public volatile Timer timer = new Timer();

    /**
     * Set only from stored preferences in start(). The answer's flag stops the timer but does not
     * change this field, so a later pause and resume reschedules while the stored value is true.
     * startTimer unboxes it.
     */
    public Boolean needOnlineHeart;

    /**
     * True from start() until the first answer arrives, so only the first heartbeat after start()
     * goes out with open_app true. Resuming does not set it again.
     */
    public boolean running = false;
    /**
     * 0 until start() runs, which matches neither state constant, so pause and resume are both
     * refused.
     */
    public volatile int state;

    public AntiAddictionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first activity passed is kept until it is destroyed; the next call's activity then takes
     * its place, so answers and tips reach a live screen. Other later calls ignore their argument.
     */
    public static AntiAddictionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AntiAddictionManager(activity);

        } else if (instance.activity.isDestroyed()) {
            instance.activity = activity;
        }
        return instance;
    }

    public void start() {
        state = STATE_STARTED;

        needOnlineHeart = SharedPrefs.getBoolean(activity, "brabevel_need_online_heart");
        heartInterval = SharedPrefs.getInt(activity, "brabevel_online_heart_interval");
        heartInterval = heartInterval > 0 ? heartInterval : DEFAULT_HEART_INTERVAL;

        running = true;
        startTimer();
    }

    public void onGamePause() {
        if (state != STATE_STARTED) {
            Logger.warn("onGamePause failed. curr state is not started. state:" + state);
            return;
        }

        state = STATE_STOPPED;
        Logger.info("on game pause called before stop timer.");
        stopTimer();
    }

    public void onGameResume() {
        if (state != STATE_STOPPED) {
            Logger.warn("onGameResume failed. curr state is not stopped. state:" + state);
            return;
        }

        state = STATE_STARTED;
        startTimer();
    }

    public void startTimer() {
        if (state == STATE_STARTED && needOnlineHeart) {
            // Cancels any running timer first, so a repeated start or resume never leaves two
            // timers ticking. This also discards the Timer created with the field.
            stopTimer();
            Logger.info("begin start  timer to check online time.");
            try {
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        heartTask.execute();
                    }
                };
                // A delay of 0 sends a heartbeat at once. The period is in milliseconds, e.g. 300
                // s gives 300000; heartInterval is kept above zero, which Timer.schedule needs.
                timer.schedule(task, 0, heartInterval * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.info("start  timer ignored. curr state is :" + state);
        }
    }

    public void stopTimer() {
        Logger.info("begin stop local timer.");
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final RequestTask<OnlineHeartResponse> heartTask = new RequestTask<OnlineHeartResponse>() {

        @Override
        public void onResult(OnlineHeartResponse onlineHeartResponse) {
            running = false;
            // A null answer leaves the dialogs, the timer and the interval untouched.
            if (onlineHeartResponse != null) {
                // 201 shows the dialog with the real-name button, 202 the one with an OK button,
                // and 500 the one whose confirm ends the process. Any other status shows nothing
                // but still reaches the checks below.
                switch (onlineHeartResponse.getHeader().getStatus()) {
                    case 201:
                        showTipDialog(
                                onlineHeartResponse.getHeader().getMsg(),
                                AntiAddictionDialog.TYPE_TO_REALNAME);
                        break;
                    case 202:
                        showTipDialog(
                                onlineHeartResponse.getHeader().getMsg(),
                                AntiAddictionDialog.TYPE_TIP_OK);
                        break;
                    case 500:
                        showTipDialog(
                                onlineHeartResponse.getHeader().getMsg(),
                                AntiAddictionDialog.TYPE_EXIT);
                        break;
                }

                if (!onlineHeartResponse.isNeedOnlineHeart()) {
                    // Stops the timer but leaves state STARTED, so a later pause and resume
                    // schedules again.
                    stopTimer();
                }

                // The new interval is used only when startTimer next schedules. The running timer
                // keeps its old period. Zero or less falls back to the default, as in start().
                heartInterval = onlineHeartResponse.getHeartInterval();
                heartInterval = heartInterval > 0 ? heartInterval : DEFAULT_HEART_INTERVAL;
            }
        }

        @Override
        public OnlineHeartResponse doRequest() {
            Logger.info("===quest online heart===");
            // Read on every tick, so a token stored after start() is used by the next heartbeat.
            String token = SharedPrefs.getString(activity, "brabevel_sdk_token");
            return NetworkClient.getInstance(activity)
                    .request(new HeartRequest(activity, token, running));
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public Activity getActivity() {
            // Returns the current field, which getInstance may since have replaced with a newer
            // activity.
            return activity;
        }
    };

    public void showTipDialog(String msg, final int type) {
        AntiAddictionDialog.show(activity, msg, type, new AntiAddictionDialog.Callback() {
            @Override
            public void onConfirmClick() {
                if (type == AntiAddictionDialog.TYPE_EXIT) {
                    // Confirm on the exit dialog ends the whole process with status 0; for other
                    // types it only closes the dialog.
                    System.exit(0);
                }
            }

            @Override
            public void onRealNameClick() {
                // false hides the close button there, so that screen is left only through a
                // successful submission.
                RealNameActivity.start(activity, false);
            }
        });
    }

}
