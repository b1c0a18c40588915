/*
 * Static helpers that gather device identifiers, manifest meta-data, asset text and network state,
 * and persist small strings encrypted. The encrypted paths all run through AesUtils:
 * putEncryptedPref and writeEncryptedFile encrypt UTF-8 bytes (preferences are then Base64
 * encoded), and getEncryptedPref, readEncryptedFile and getCpid reverse that. Most lookups catch
 * their own exceptions and return a fallback such as "", null or "1" instead of throwing, so
 * callers test results rather than catch. External file access is gated on the
 * WRITE_EXTERNAL_STORAGE permission plus a mounted storage state.
 */
package com.brabevel.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class DeviceUtils {
    /**
     * Builds a 15-character id: "35" followed by 13 digits, each the length of a Build field mod
     * 10; because the left operand is a String, each digit is appended, not summed, so a MODEL of
     * length 12 contributes 2. Devices whose build strings have the same lengths get the same id.
     */
    public static String getPseudoDeviceId() {
        return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty or missing ANDROID_ID falls back to the pseudo id.
        if(TextUtils.isEmpty(androidId))
            androidId = getPseudoDeviceId();
        return androidId;
    }

    /**
     * Returns null when the key is absent; otherwise Base64-decodes, decrypts and UTF-8 decodes
     * the stored text.
     */
    public static String getEncryptedPref(Context context, String prefName, String key) {
        String t = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, null);
        if (t != null) {
            try {
                // If any step throws, including a null from AesUtils.decrypt reaching new String,
                // t keeps the stored Base64 text.
                byte[] realToken = AesUtils.decrypt(Base64.decode(t, Base64.DEFAULT));
                t = new String(realToken, "utf-8");
            } catch (Exception e) {
            }
        }
        return t;
    }
    
    /**
     * Returns "" for null or empty input and also when hashing fails, so an empty result can mean
     * either.
     */
    public static String md5(String content) {
        String hash = "";
        if (content == null || "".equals(content)) {
            return "";
        }
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(content.getBytes("utf-8"));
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                int v = messageDigest[i] & 0xff;
                // Pads single-digit values so every byte takes two hex characters: 0x05 becomes
                // 05, not 5, giving 32 characters for the 16-byte digest.
                if (v < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
            hash = hexString.toString();
        } catch (Exception ex) {
        }
        return hash;
    }

    public static void putEncryptedPref(Context context, String prefName, String key, String value) {
        // Values that StringUtils.isEmpty rejects are skipped, leaving any earlier stored value in
        // place.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        try {
            byte[] encrypt = AesUtils.encrypt(value.getBytes("utf-8"));
            // commit writes synchronously; any exception is swallowed, so the caller gets no
            // signal of failure.
            pref.edit().putString(key, Base64.encodeToString(encrypt, Base64.DEFAULT)).commit();
        } catch (Exception e) {
        }
    }

    /**
     * True only when the runtime check reports PERMISSION_GRANTED.
     */
    public static boolean checkPermission(Context context, String permission) {
        int p = ContextCompat.checkSelfPermission(context, permission);// 在运行时检测权限是否已授权
        if (p == PackageManager.PERMISSION_GRANTED) // 已授权
            return true;
        else return false; // 未授权
    }

    /**
     * Encrypts data and replaces fullFileName with the ciphertext, returning true only after the
     * bytes are written and the stream closed.
     */
    public static boolean writeEncryptedFile(Context context, String data, String fullFileName) {
        if (StringUtils.isEmpty(data)) {
            return false;
        }
        File file = new File(fullFileName);
        boolean ok = false;
        try {
            byte[] encrypt = AesUtils.encrypt(data.getBytes("utf-8"));
            //write data to disk
            boolean writeable = checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                    .getExternalStorageState());
            // Without the storage permission or a mounted volume nothing is written and false is
            // returned, though encryption has already run.
            if (writeable) {
                File localDirFile = file.getParentFile();
                if (!localDirFile.exists()) {
                    localDirFile.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(encrypt);
                    out.flush();
                } finally {
                    out.close();
                }
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes whatever was written so a failed write leaves no file behind.
            if (file.exists())
                file.delete();
        }
        return ok;
    }

    /**
     * Reads app_key from the manifest meta-data: string first, then the integer form, since a
     * numeric value is stored as an int and getString gives null; a value of 12345 comes back as
     * "12345". A missing key yields "0" from getInt, and a missing meta-data bundle throws and
     * yields "".
     */
    public static String getAppKey(Context context) {
        String id = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            id = bundle.getString("app_key");
            if (id == null || "".equals(id)) {
                int iid = bundle.getInt("app_key");
                id = iid + "";
            }
            Logger.log("Find appkey in Manifest File = " + id);
        } catch (Exception e) {
            id = "";
        }
        return id;
    }

    /**
     * Same lookup as getAppKey for the app_id entry; DeviceInfo stores the result as appId.
     */
    public static String getAppId(Context context) {
        String id = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            id = bundle.getString("app_id");
            if (id == null || "".equals(id)) {
                int iid = bundle.getInt("app_id");
                id = iid + "";
            }
            Logger.log("Find appId in Manifest File = " + id);
        } catch (Exception e) {
            id = "";
        }
        return id;
    }

    /**
     * Decrypts the file written by writeEncryptedFile, returning null when storage is not
     * accessible, the file is absent or empty, or anything throws.
     */
    public static String readEncryptedFile(Context context, String fullFileName) {
        boolean writeable = checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState());
        byte[] data = new byte[2048];
        String token = null;
        if (writeable) {
            File tokenFile = new File(fullFileName);
            if (!tokenFile.exists()) {
                return null;
            }
            try {
                FileInputStream in = new FileInputStream(tokenFile);
                try {
                    // Only one read of at most 2048 bytes is made, so ciphertext larger than that
                    // is not read in full; the copy trims the buffer to the bytes actually read.
                    int len = in.read(data, 0, data.length);
                    if (len != -1 && len > 0) {
                        byte[] clear = AesUtils.decrypt(Arrays.copyOf(data, len));
                        token = new String(clear, "utf-8");
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return token;
    }

    public static String getChannelId(Context context) {
        // Falls back to channel "1" when the brabevel_channel.txt asset is missing; surrounding
        // whitespace, such as a trailing newline, is trimmed.
        String channel = "1";//默认channel
        try {
            AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open("brabevel_channel.txt");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            channel = new String(buffer, "utf-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Returns "" on any failure, so a missing asset and an empty one look the same.
     */
    public static String readAssetText(Context context, String assetName) {
        String text = "";
        try {
            InputStream is = context.getAssets().open(assetName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            text = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Returns "" without READ_PHONE_STATE or if getDeviceId throws; getDeviceId may also return
     * null, which DeviceInfo treats as empty.
     */
    public static String getImei(Context context) {
        String imei = "";
        boolean readable = checkPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (readable) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = tm.getDeviceId();
            } catch (Exception e) {
            }
        }
        return imei;
    }

    /**
     * Generic form of getAppId for any meta-data key, with the same string-then-int order and the
     * same "0" and "" fallbacks.
     */
    public static String getMetaDataValue(Context context, String key) {
        String cpid = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            cpid = bundle.getString(key);
            if (cpid == null || "".equals(cpid)) {
                int icpid = bundle.getInt(key);
                cpid = icpid + "";
            }
            Logger.log("Find id in Manifest File = " + cpid);
        } catch (Exception e) {
            cpid = "";
        }
        return cpid;
    }

    /**
     * Like getImei but for the subscriber id; the permission is checked directly rather than
     * through checkPermission.
     */
    public static String getImsi(Context context) {
        String imsi = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
            }
        }
        return imsi;
    }

    /**
     * Returns null when there is no active network, which DeviceInfo maps to unknown. Otherwise it
     * prefers getExtraInfo and falls back to the type name, removing quote characters either way,
     * so a quoted "HomeNet" becomes HomeNet.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String networkType = null;
        if (activeNetwork == null) {
        } else {
            networkType = activeNetwork.getExtraInfo();
            if (networkType != null && networkType.length() > 0) {
                networkType = networkType.replace("\"", "");
            } else {
                networkType = activeNetwork.getTypeName();
                networkType = networkType.replace("\"", "");
            }
        }
        return networkType;
    }

    /**
     * Reads the encrypted cpid.t asset and returns its decrypted UTF-8 text, or "" when the asset
     * is missing, empty, fails to decrypt or anything throws.
     */
    public static String getCpid(Context context) {
        String cpid = "";
        try {
            InputStream assetsFile = context.getAssets().open(CPID_FILE_NAME);
            if (assetsFile != null) {
                try {
                    byte[] buffer = new byte[2048];
                    // A single read of up to 2048 bytes is decrypted, so the asset must fit in
                    // that buffer.
                    int cNumRead = assetsFile.read(buffer);
                    if (cNumRead <= 0) {
                        cpid = "";
                    } else {//解密
                        byte[] decrypted = AesUtils.decrypt(Arrays.copyOf(buffer, cNumRead));
                        cpid = decrypted == null ? "" : new String(decrypted, "utf-8");
                        if (cpid == null || "".equals(cpid)) cpid = "";
                    }
                } finally {
                    assetsFile.close();//关闭流
                }
            }
        } catch (Exception e) {
            cpid = "";
            e.printStackTrace();
        }
        return cpid;
    }

    /**
     * Referenced above its declaration; that compiles because it is a static final field read from
     * a method body.
     */
    private static final String CPID_FILE_NAME = "cpid.t";

    public static boolean isNetworkAvailable(Context context) {//网络检测
        boolean isConn = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Counts a connecting network as available, not only a fully connected one.
        isConn = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConn;
    }

    /**
     * True only when the active network's type is TYPE_WIFI; mobile, other types and no network
     * all give false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifiConn = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiConn = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                isWifiConn = false;
            }
        }
        return isWifiConn;
    }

    /**
     * Probes by asking for the package's info; NameNotFoundException is the only not-installed
     * signal.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
