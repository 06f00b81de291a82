/*
 * Resolves theme attributes to colors and resources, tints drawables, builds a two-layer
 * background with a bottom line, and converts between Bitmap and PNG bytes. The tint helpers
 * either take a ready Drawable or load one by id and color it with what a theme attribute resolves
 * to, defaulting to app_primary_color. No method keeps state between calls.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zentafen.yssc.R;

import java.io.ByteArrayOutputStream;

/**
 * @描述 drawable辅助类
 */
public class DrawableUtils {

    /**
     * Resolves the attribute against the context's theme, following references, and returns the
     * resource id it points to; a new TypedValue starts with resourceId 0, so 0 comes back when
     * the attribute does not resolve to a resource.
     */
    public static int getResourceId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * @return 获取定义的colorPrimary颜色
     */
    public static int getColorPrimary(Context context) {
        // The attribute is looked up by name in the app's own package; getIdentifier returns 0
        // when none is declared, and then the fixed opaque fallback color is returned instead of
        // resolving the theme.
        int attrId = context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        int color = 0xFF009688;
        if (attrId != 0) {
            color = ContextCompat.getColor(context, DrawableUtils.getResourceId(context, attrId));
        }
        return color;
    }

    public static Drawable tint(Drawable drawable, int color) {
        // Wrapping and then mutating keeps the tint on this drawable instead of spreading to
        // others loaded from the same resource, which share state until mutated.
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * @param drawableId 某一个图片资源的Id
     * @return 把drawable着色为指定颜色后的drawable
     */
    public static Drawable tint(Context context, @DrawableRes int drawableId) {
        return tint(context, R.attr.app_primary_color, drawableId);
    }

    public static int getThemeColor(Context mContext) {
        return getThemeColor(mContext, R.attr.app_primary_color);
    }

    /**
     * Returns the raw data of the resolved attribute, which is the color when the attribute holds
     * one; an attribute that does not resolve leaves data at 0.
     */
    public static int getThemeColor(Context mContext, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * @param drawableId 某一个图片资源的Id(该id需要支持tint着色器)
     * @return 把drawable着色为指定颜色后的drawable
     */
    public static Drawable tint(Context context, @AttrRes int attr, @DrawableRes int drawableId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same id.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        DrawableCompat.setTint(drawable, typedValue.data);
        return drawable;
    }

    /**
     * @描述 动态创建ItemView的一个分割线背景
     */
    public static LayerDrawable createItemSeparatorBg(Context context, View itemView, @ColorInt int solidColor, @ColorInt int strokeColor, int strokeHeight) {
        // The height is read at call time; before the view is laid out it is 0.
        int h = itemView.getHeight();
        ShapeDrawable solidDrawable = new ShapeDrawable();
        solidDrawable.getPaint().setStyle(Paint.Style.FILL);
        solidDrawable.getPaint().setColor(solidColor);
        ShapeDrawable strokeDrawable = new ShapeDrawable();
        strokeDrawable.getPaint().setStyle(Paint.Style.FILL);
        strokeDrawable.getPaint().setColor(strokeColor);

        // Array order is drawing order: the solid fill covers the whole bounds and the stroke
        // layer, index 1, is drawn over it.
        Drawable[] drawables = {solidDrawable, strokeDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        // A top inset of height minus strokeHeight leaves layer 1 as a line strokeHeight high
        // along the bottom edge; height 300 and strokeHeight 2 give an inset of 298.
        layerDrawable.setLayerInset(1, 0, h - strokeHeight, 0, 0);

        return layerDrawable;
    }

    /**
     * 从bitmap得到byte[]字节流
     */

    public static byte[] getBytes(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored and no detail is lost.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, out);
        return out.toByteArray();
    }

    /**
     * 将byte[]转化为Bitmap
     */

    public static Bitmap getBitmap(byte[] bytes) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
