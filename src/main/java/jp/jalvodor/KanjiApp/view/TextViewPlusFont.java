/*
 * A TextView that loads a typeface from the assets "font/" folder, named either by the customFont
 * XML attribute or by a later call to setCustomFont. Each constructor that receives XML attributes
 * reads customFont, resolves it through the static getTypeface lookup, and applies the typeface
 * only when loading succeeded. The one-argument constructor reads no attributes and keeps the
 * default typeface.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

import jp.jalvodor.KanjiApp.R;

/**
 * TextViewのサブクラスです。
 * フォント指定を可能としています。
 * フォントはassets/font に配置します。
 * 厳密にいうとこのサブクラスで拡張しているのは、フォント指定が可能ということだけです。
 *
 */
public class TextViewPlusFont extends TextView {
    private static final String TAG = "TextView-PlusFont";

    /**
     * Shared by all instances and created on the first lookup; entries are looked up by the
     * "font/"-prefixed asset path.
     */
    private static HashMap<String, Typeface> typefaceMap;

    public TextViewPlusFont(Context context) {
        super(context);
    }

    public TextViewPlusFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlusFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    public TextViewPlusFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomFont(context, attrs);
    }

    /**
     * フォント指定です。
     *
     * @param context
     * @param attrs
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        // The string is read before recycle() because a recycled TypedArray must not be read
        // again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlusFont);
        setCustomFont(context, a.getString(R.styleable.TextViewPlusFont_customFont));
        a.recycle();
    }

    /**
     * Returns false when the font cannot be loaded and leaves the current typeface unchanged, so a
     * caller can detect a missing asset.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface = getTypeface(context, asset);
        if (typeface != null) {
            setTypeface(typeface);
            return true;
        } else {
            return false;
        }
    }

    private static Typeface getTypeface(Context context, String asset) {
        // Paths are relative to the assets root, so "a.otf" becomes "font/a.otf".
        asset = "font/" + asset; // アセットフォルダを指定します。

        if (typefaceMap == null) {
            typefaceMap = new HashMap<>();
        }

        Typeface typeface = typefaceMap.get(asset);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
            }
            catch (Exception e) {
                // A load failure is only logged; typeface stays null, so setCustomFont returns
                // false.
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        }
        return typeface;
    }
}
