/*
 * Builds coloured text for display. spanString colours the bracketed parts of a reading and drops
 * the brackets, and setSpanVocaKanji colours every place a given kanji occurs in a word.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import jp.jalvodor.KanjiApp.R;

/**
 * 文字列の一部を強調表示する
 */
public class AttributedUtil {

    /** 読みの強調色 */
    private static final int HIGHLIGHT_COLOR = Color.rgb(0xe9, 0x4e, 0x77);

    /**
     * 読みの[ ]で囲まれた部分を強調し、[ ]を取り除く
     * 例: "[やま]のぼり" → "やまのぼり"("やま"が強調)
     * @param text 読み
     * @return 強調済みの文字列
     */
    public static CharSequence spanString(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // -1 means no '[' is open.
        int start = -1;
        for (char c : text.toCharArray()) {
            if (c == '[') {
                // Positions count output characters, which leave out the brackets. A second '['
                // before the ']' moves the start.
                start = builder.length();
            } else if (c == ']' && start >= 0) {
                builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            } else {
                builder.append(c);
            }
        }
        return builder;
    }

    /**
     * 単語の中の対象漢字を強調する
     * @param vocabulary 単語
     * @param context Context
     * @param kanji 対象漢字
     * @return 強調済みの文字列
     */
    public static CharSequence setSpanVocaKanji(String vocabulary, Context context, String kanji) {
        SpannableStringBuilder builder = new SpannableStringBuilder(vocabulary);
        int color = ContextCompat.getColor(context, R.color.pink);
        // Searching resumes after each match, so matches never overlap. The length check stops an
        // empty kanji, which indexOf finds at 0, from looping. Example: "一番一" with "一" colours
        // 0..1 and 2..3.
        for (int i = vocabulary.indexOf(kanji); i >= 0 && kanji.length() > 0; i = vocabulary.indexOf(kanji, i + kanji.length())) {
            builder.setSpan(new ForegroundColorSpan(color), i, i + kanji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
