package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字が収まるまで文字サイズを小さくするTextView
 */
public class AutoshrinkTextView extends TextView {

    /** 最小文字サイズ(px) */
    private static final float MIN_TEXT_SIZE = 6;

    /** レイアウトで指定された文字サイズ(縮小の上限) */
    private final float maxTextSize;

    public AutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize();
    }

    /**
     * 表示領域に収まる最大の文字サイズにする
     */
    protected void resize() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
            if (layout.getHeight() <= height && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines())) {
                break;
            }
            size--;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
