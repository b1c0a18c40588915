package com.brabevel.sdk.common.utils;

import android.content.Context;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;

/**
 * 广告统计库管理
 * <p>Each ad-tracking library is optional: it is loaded by class name when it is packaged with
 * the game, and its getter gives null when it is not.</p>
 */
public class LibraryManager {

    public static final String GDT_LIBRARY_CLASS = "com.brabevel.gdtlibrary.GDTLibrary";
    public static final String TOUTIAO_LIBRARY_CLASS = "com.brabevel.toutiaolibrary.ToutiaoLibrary";

    public static LibraryManager instance;

    public IGDTLibrary gdtLibrary;
    public IToutiaoLibrary toutiaoLibrary;

    public static synchronized LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    /**
     * Loads and initialises the libraries found, with the ids from the manifest's meta-data
     * (gdt_app_id, gdt_secret_key, toutiao_app_id) and the channel.
     */
    public void load(Context context) {
        gdtLibrary = (IGDTLibrary) create(GDT_LIBRARY_CLASS);
        if (gdtLibrary != null) {
            gdtLibrary.init(context, DeviceUtils.getMetaDataValue(context, "gdt_app_id"), DeviceUtils.getMetaDataValue(context, "gdt_secret_key"));
        }
        toutiaoLibrary = (IToutiaoLibrary) create(TOUTIAO_LIBRARY_CLASS);
        if (toutiaoLibrary != null) {
            toutiaoLibrary.init(context, DeviceUtils.getMetaDataValue(context, "toutiao_app_id"), DeviceUtils.getChannelId(context));
        }
    }

    private Object create(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            Logger.info(className + " is not packaged: " + e);
            return null;
        }
    }

    public IGDTLibrary getGdtLibrary() {
        return gdtLibrary;
    }

    public IToutiaoLibrary getToutiaoLibrary() {
        return toutiaoLibrary;
    }
}
