/*
 * Applies a font from assets/font to a TextView, keeping each loaded Typeface in a static map by
 * file name, so a font that has loaded is not read from assets again while the process lives.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

/**
 * assets/font のフォントをTextViewに設定する
 */
public class FontUtil {

    private static final HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();

    /**
     * フォント設定(読めないフォントの時は変更しない)
     * @param textView 対象
     * @param fontName assets/font 内のファイル名
     * @param context Context
     */
    public static void setFont(TextView textView, String fontName, Context context) {
        Typeface typeface = typefaceMap.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontName);
                typefaceMap.put(fontName, typeface);
            } catch (Exception e) {
                // A failed load is not cached, so the next call for that name tries again; the
                // view keeps its current typeface.
                Log.e("FontUtil", "Could not get typeface: " + fontName);
                return;
            }
        }
        textView.setTypeface(typeface);
    }
}
