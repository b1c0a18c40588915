/*
 * Returns a device identifier that is computed once and then cached in a static field for the rest
 * of the process.
 */
package com.taldavex.wzxx.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class GameUtils {
    private static String uuid;

    public static String getUUID(Context context) {
        // Tries the telephony device ID first and falls back to ANDROID_ID. A SecurityException
        // instead yields a random UUID, which a new process will not reproduce.
        if (uuid == null) {
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                uuid = tm.getDeviceId();
                if (uuid == null) {
                    uuid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (SecurityException e) {
                uuid = UUID.randomUUID().toString();
            }
        }
        return uuid;
    }
}
