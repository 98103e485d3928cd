package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the system's default typefaces (Typeface.SERIF …) with a font from the
 * plugin's assets, for the English screens.
 */
public class FontOverride {

    /** Set once the replacement is done, so it is done once per process. */
    public static boolean typeFaceIsChanged = false;

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
            typeFaceIsChanged = true;
        } catch (Exception e) {
            L.e("FontOverride " + staticTypefaceFieldName + ": " + e);
        }
    }
}
