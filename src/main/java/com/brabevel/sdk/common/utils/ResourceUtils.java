/*
 * Each typed getter is getIdentifier with a fixed resource type. getColor and getString first
 * resolve the id and then read the value through the context's resources.
 */
package com.brabevel.sdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R of its own.
 * An unknown name gives 0.
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // Searches the host app's package name, so the SDK's resources must be merged into the app
        // under the exact names asked for.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.warn("no resource " + type + "/" + name);
        }
        return id;
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * An unknown colour name resolves to id 0, and reading id 0 throws
     * Resources.NotFoundException.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    public static String getString(Context context, String name) {
        // The same applies here: a missing string name gives id 0, which throws instead of
        // returning text.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
