/*
 * TextView that, after each layout and each text change, steps its size down from the set size in
 * whole pixels until the text fits its padded box and any maxLines limit. maxTextSize holds the
 * size given in XML or by setTextSize. Every search starts from it, so text that becomes shorter
 * can grow back.
 */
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

    /** レイアウトかsetTextSizeで指定された文字サイズ(縮小の上限) */
    private float maxTextSize;

    public AutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    /**
     * 指定された文字サイズを縮小の上限にする(次のレイアウトでそこから縮小する)
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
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
        // Before the first layout the size is 0, so nothing is measured.
        if (width <= 0 || height <= 0) {
            return;
        }
        CharSequence text = getText();
        // A copy, so the trial sizes do not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px at a time: from 48 px, a box that first fits at 40 px takes nine
        // layouts. If nothing fits, the first size not above 6 px is used even though the text
        // overflows.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            // TextViewが描画するときと同じ行間・フォントの余白・フォールバックフォントの行間で測る
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding())
                    .setUseLineSpacingFromFallbacks(isFallbackLineSpacing())
                    .setBreakStrategy(getBreakStrategy())
                    .setHyphenationFrequency(getHyphenationFrequency())
                    .build();
            // getMaxLines is -1 when no line limit is set, so only the height counts then.
            if (layout.getHeight() <= height && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines())) {
                break;
            }
            size--;
        }
        // The size is set only when it differs, because setting it asks for a new layout and so
        // another resize.
        if (size != getTextSize()) {
            // Uses super so that maxTextSize keeps the ceiling instead of taking the shrunk size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
