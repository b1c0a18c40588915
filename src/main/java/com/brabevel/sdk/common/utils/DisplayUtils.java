/*
 * Converts between display units, reports screen size and density, and reshapes bitmaps. Each
 * metric helper fetches the default display's DisplayMetrics afresh on every call, so nothing is
 * cached between calls.
 */
package com.brabevel.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class DisplayUtils {
    /**
     * Convert Dp to Pixel
     */
    public static int dipToPx(Context context, int dip) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Adding 0.5 before the int cast rounds to nearest: density 1.5 and 15 dip give 22.5 + 0.5
        // = 23 px.
        int pxValue = (int) (metrics.density * dip + 0.5f);
        return pxValue;
    }
    
    public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Scale factors are new size over old, so 200 wide to 100 wide gives 0.5; the final true
        // enables filtering while resampling.
        float scaleWidth = newWidth / (float) width;
        float scaleHeight = newHeight / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        return newBitmap;
    }
    
    //格式化文件大小(保留两位小数)
    public static String formatSize(int fileSize) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Units step by 1024 to the largest fitting unit: 1536 fails this test (1536 / 1024 = 1)
        // and, since 1536 / 1024 / 1024 = 0, formats 1.5 with #.## to give 1.5M. Values under 1024
        // are returned unformatted with a K suffix.
        if (fileSize / 1024 < 1) {// KB
            return fileSize + "K";
        }
        else {// MB
            if (fileSize / 1024 / 1024 < 1) {
                return df.format((double) fileSize / 1024) + "M";
            }
            else if (fileSize / 1024 / 1024 / 1024 < 1) {// GB
                return df.format((double) fileSize / 1024 / 1024) + "G";
            }
            else {// TB
                return df.format((double) fileSize * 1024 / 1024 / 1024 / 1024) + "G";
            }
        }
    }
    
    /**
     * bitmap转换为webp
     */
    public static byte[] bitmapToWebp(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is passed to WEBP compression; the bitmap is recycled only after compress
        // has filled the stream, so the bytes survive.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    
    /**
     * Convert Pixel to Dp
     */
    public static int pxToDip(Context context, int pixel) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Rounds to nearest like dipToPx: 45 px at density 2.0 gives 22.5 + 0.5 = 23 dip.
        int dipValue = (int) (pixel / metrics.density + 0.5f);
        return dipValue;
    }

    public static String getScreenInfo(Context context) {
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The diagonal in inches combines width/xdpi and height/ydpi by Pythagoras; 1080 px at 480
        // dpi is about 2.25 inches across.
        double x = Math.pow(((double) metrics.widthPixels + 0.01) / metrics.xdpi, 2);
        double y = Math.pow(((double) metrics.heightPixels + 0.01) / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        StringBuilder builder = new StringBuilder();
        builder.append("screen size:" + screenInches + " inches\n");
        builder.append(" widthPixels:" + metrics.widthPixels + " xdpi:" + metrics.xdpi + "\n");
        builder.append(" heightPixels:" + metrics.heightPixels + " ydpi:" + metrics.ydpi + "\n");
        builder.append(" density=" + metrics.density + "\n");
        builder.append(" x(inches)=" + x + " y(inches)=" + y);

        return builder.toString();
    }

    public static float getDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.density;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Treats a diagonal of at least 7 inches as a tablet: 1080x1920 at 480 dpi gives sqrt(2.25^2 +
     * 4^2), about 4.59, so false. Each call also logs the size at error level.
     */
    public static boolean isTablet(Context context){
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);//屏幕尺寸
        Log.e("screen size:","screen size:" + screenInches + " inches");
        if (screenInches >= 7.0) {
            return true;
        }
        return false;
    }

    /**
     * Masking keeps only the size bits of screenLayout; the size constants are ordered, so both
     * large and xlarge screens pass.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
