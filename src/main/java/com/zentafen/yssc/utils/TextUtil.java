/*
 * Loads a font from the app's assets and applies it to a TextView, creating a new Typeface on
 * every call.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextUtil {
    //设置字体
    public static void setTypeface(Context context, TextView tv) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FangZheng-ZZG.ttf");
        tv.setTypeface(typeface);
    }
}
