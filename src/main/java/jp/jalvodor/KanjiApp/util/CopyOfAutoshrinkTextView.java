/*
 * AutoshrinkTextView with one extra call that sets the text and then fits it to the view's current
 * size at once.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文字が収まるまで文字サイズを小さくするTextView(文字設定と同時に調整する)
 */
public class CopyOfAutoshrinkTextView extends AutoshrinkTextView {

    public CopyOfAutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 文字を設定して文字サイズを調整する
     * @param text 文字
     */
    public void setTextAndResize(CharSequence text) {
        setText(text);
        resize();
    }
}
