/*
 * Captures views into bitmaps and writes streams and images to external storage. The capture
 * helpers differ in sizing and ownership: captureActivityView draws into a display-sized bitmap,
 * getViewBitmap hands back the view's own drawing cache, and captureViewWithCache copies the cache
 * and restores the view's cache settings. File helpers build paths by appending path to the
 * external storage root and then fileName.
 */
package com.brabevel.sdk.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {
	// 获取指定Activity的屏幕快照
	public static Bitmap captureActivityView(Activity activity, View view) {
		if (view == null)
			return null;
		int width, height;
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));// 关键
		// The bitmap is sized to the display, not the view, and drawing is shifted by the scroll
		// offset so the scrolled-to content lands at the origin; ARGB_4444 uses half the memory of
		// ARGB_8888.
		height = activity.getWindowManager().getDefaultDisplay().getHeight();
		width = activity.getWindowManager().getDefaultDisplay().getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}

	public static Bitmap getViewBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The returned bitmap is the view's drawing cache itself, not a copy, and caching is left
		// enabled on the view.
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	public static File saveStreamToSdcard(InputStream inputStream, String path, String filename) {
		File f = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// path is concatenated directly onto the storage root, so it needs a leading
			// separator: /pics with a.png gives <root>/pics/a.png.
			f = new File(Environment.getExternalStorageDirectory().toString() + path, filename);
		} else {
			return null;
		}
		try {
			File localDirFile = f.getParentFile();
			if (!localDirFile.exists()) {
				localDirFile.mkdirs();
			}
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			int read = 0;
			// 数据流
			byte[] data = new byte[4096];
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			try {
				while ((read = bis.read(data, 0, data.length)) != -1) {
					bos.write(data, 0, read);
				}
				bos.flush();
			} finally {
				// Closing the buffered input also closes the caller's inputStream.
				bis.close();
				bos.close();
			}
		} catch (Exception e) {
			// On any failure the partial file is deleted and null is returned.
			if (f.exists()) {
				f.delete();
			}
			f = null;
		}
		return f;
	}

	/**
	 * 打开外部存储输出流
	 * @param ctx
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static OutputStream openSdcardOutputStream(Context ctx, String path, String fileName) {
		// Returns an open buffered stream the caller must close, or null without permission,
		// without mounted storage, or when creation fails; an existing file is replaced.
		OutputStream outputStream = null;
		if (DeviceUtils.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory().toString() + path, fileName);
				File localDirFile = file.getParentFile();
				if (!localDirFile.exists()) {
					localDirFile.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				outputStream = new BufferedOutputStream(new FileOutputStream(file));
			} catch(Exception e) {

			}
		}
		return outputStream;
	}

	/**
	 * 从url中解析文件名称
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {

		String fileName = null;

		try {
			URL u = new URL(url);
			// Takes the last segment of the URL's file part, which includes any query:
			// /dir/pic.png?v=2 gives pic.png?v=2; a malformed URL gives null.
			fileName = new File(u.getFile()).getName();
		} catch (MalformedURLException e) {}

		return fileName;
	}

	public static void saveToGallery(Activity ctx, Bitmap bmp, String desc) {
		// Inserts with an empty title and desc as the description.
		MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bmp, "", desc);
	}

	public static boolean sdcardFileExists(String path, String fileName) {
		File f = new File(Environment.getExternalStorageDirectory().toString() + path, fileName);
		return f.exists();
	}

	/**
	 * Image缓存截图
	 * @param v
	 * @return
	 */
	public static Bitmap captureViewWithCache(View v) {
		// Focus and pressed state are cleared first so they are not drawn into the capture.
		v.clearFocus();
		v.setPressed(false);
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		// A cache drawn with a non-transparent background is discarded so the rebuild uses the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap bitmapCache = v.getDrawingCache();
		if (bitmapCache == null) {
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return null;
		}
		// Copies the cache before destroying it, and every exit restores willNotCache and the
		// background color.
		Bitmap bitmap = Bitmap.createBitmap(bitmapCache);
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}
}
