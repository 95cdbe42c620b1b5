/*
 * Static helpers that read resources through TrtApp.context(), so they work without a caller's
 * Context but depend on that application context being set. Other helpers tweak TextView drawables
 * and paint flags, size a ListView to its content, save or grey out bitmaps, and hide the
 * keyboard.
 */
package com.ralnetix.mall.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.app.TrtApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers over the application resources (TrtApp.context()) and a few view tweaks.
 */
public class ViewUtils {

    /**
     * Public static fields that nothing in this class writes. getWidth reads the display metrics
     * directly instead.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static String getText(int resId) {
        return TrtApp.context().getString(resId);
    }

    public static String format(int resId, Object... args) {
        return TrtApp.context().getString(resId, args);
    }

    /** 价格格式化为“¥0.00” */
    public static String formatPrice(float price) {
        // The "¥" sign is prepended to whatever NumberUtils.format returns for the price.
        return "¥" + NumberUtils.format(price);
    }

    public static int getColor(int resId) {
        return TrtApp.context().getResources().getColor(resId);
    }

    public static ColorStateList getColors(int resId) {
        return TrtApp.context().getResources().getColorStateList(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return TrtApp.context().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return TrtApp.context().getResources().getDrawable(resId);
    }

    public static int getInteger(int resId) {
        return TrtApp.context().getResources().getInteger(resId);
    }

    /** 屏幕宽度（像素） */
    public static int getWidth() {
        return TrtApp.context().getResources().getDisplayMetrics().widthPixels;
    }

    public static void drawLeftIcon(TextView view, int resId) {
        Drawable drawable = getDrawable(resId);
        // setCompoundDrawables draws the drawable at its existing bounds, so they are first set to
        // the drawable's minimum size. Without this the icon can have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Clears all four compound drawables whatever resId is passed.
     */
    public static void removeDrawableIcon(TextView view, int resId) {
        view.setCompoundDrawables(null, null, null, null);
    }

    /** 删除线 */
    public static void setStrikeThru(TextView view) {
        // ORing in the flag keeps the paint's other flags. setNormal ANDs with the complement to
        // clear only this one.
        view.getPaint().setFlags(view.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** 去掉删除线 */
    public static void setNormal(TextView view) {
        view.getPaint().setFlags(view.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the EditText tells the input method which window's keyboard to hide.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 在 ScrollView 中按全部子项设置 ListView 的高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its natural
        // height. Every row is inflated here with no recycling.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40px with 1px dividers give 120 + 2 = 122px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** 把图片以 JPEG 保存为 dir/name，失败返回 null */
    public static File savePicToSdcard(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
        // throws and the method returns null.
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        // The result is a new ARGB_8888 bitmap of the same size; the source bitmap is left
        // unchanged.
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, which removes the colour while keeping
        // alpha.
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
