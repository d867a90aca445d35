/*
 * A fragment page that shows one vocabulary entry, chosen by the list position stored in its
 * arguments, from the list held by VocabularyActivity. It should be created through newInstance so
 * that the index argument exists. onCreateView finds the entry and its kanji record, sets fonts
 * and text on each field, wires the sound button to the entry's audio asset, and loads the
 * stroke-order image. The example translation is set from a posted runnable so it can be sized to
 * the laid-out view.
 */
package jp.jalvodor.KanjiApp.view;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.VocabularyActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.AutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;

/**
 * 教材単語画面のView　Fragment
 */
public class VocabularyView extends Fragment {
    /**
     * Bundle key for the list position; newInstance writes it and onCreateView reads it.
     */
    static final String KEY_VOCA_DATA_INDEX = "voca_Data_key";

    /**
     * The position goes into the arguments rather than a field, so the framework keeps it when it
     * recreates the fragment.
     */
    public static VocabularyView newInstance(int position) {
        VocabularyView view = new VocabularyView();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VOCA_DATA_INDEX, position);

        view.setArguments(bundle);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_vocabulary, null);

        int index = getArguments().getInt(KEY_VOCA_DATA_INDEX);
        // The index points into the activity's static list, so that list must already be filled
        // and hold at least index + 1 entries when this view is created.
        final T_vocabulary.T_Vocabulary_Data data = VocabularyActivity.vocaDataList.get(index);

        // 該当の漢字データを検索
        T_kanji.T_Kanji_Data kanjiData = T_kanji.getInstance().getKanjiDataAtKanjiNo(getActivity().getApplication(), data.kanji_no);

        // 漢字単語
        AutoshrinkTextView atsTv = view.findViewById(R.id.textview_single_kanji);
        FontUtil.setFont(atsTv, "IwaTxtPro-Db_app.otf", getActivity().getApplication());
        // The word is styled using the single kanji from the looked-up kanji record, so a record
        // must exist for data.kanji_no.
        atsTv.setText(AttributedUtil.setSpanVocaKanji(data.vocabulary_kanji, getActivity().getApplication(), kanjiData.single_kanji));
        atsTv.requestLayout();
        // よみかた
        atsTv = view.findViewById(R.id.textview_reading);
        FontUtil.setFont(atsTv, "IwaTxtPro-Db_app.otf", getActivity().getApplication());
        atsTv.setText(AttributedUtil.spanString(data.vocabulary_reading));
        atsTv.requestLayout();
        // 意味
        atsTv = view.findViewById(R.id.textview_meaning);
        FontUtil.setFont(atsTv, "CSPraJad-Italic.otf", getActivity().getApplication());
        atsTv.setText(data.vocabulary_translation);
        atsTv.requestLayout();
        // サウンドボタン
        int wordNo = Integer.parseInt(data.vocabulary_no);
        // Pads to three digits: number 7 gives "voice/sound_007.mp3", while numbers of 1000 or
        // more produce four digits.
        final String name = String.format("voice/sound_%03d.mp3", wordNo);
        ImageButton ib = view.findViewById(R.id.btn_sound);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new MediaPlayer, and its completion listener releases it, so
                // overlapping taps play at the same time and each frees its own player.
                MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(getResources(), name);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }
        });
        // 例文のタイトル
        FontUtil.setFont((TextView)view.findViewById(R.id.textview_example_title), "FiraSans-LightItalic.otf", getActivity().getApplication());
        // 筆順
        int kanjiNo = Integer.parseInt(data.kanji_no);
        // Uses the same padding as the sound file: kanji number 42 gives "stroke/stroke_042.png".
        String strokeName = String.format("stroke/stroke_%03d.png", kanjiNo);
        Bitmap bitmap = AssetsUtil.getInstance().getAssetsImage(getResources(), strokeName);
        ((ImageView)view.findViewById(R.id.imageview_stroke)).setImageBitmap(bitmap);
        // 用例文
        atsTv = view.findViewById(R.id.textview_example_jp);
        FontUtil.setFont(atsTv, "IwaTxtPro-Db_app.otf", getActivity().getApplication());
        atsTv.setText(data.example_jp);
        atsTv.requestLayout();
        // 用例文よみかた
        atsTv = view.findViewById(R.id.textview_example_jp_yomi);
        FontUtil.setFont(atsTv, "IwaTxtPro-Db_app.otf", getActivity().getApplication());
        atsTv.setText(data.example_hiragana);
        atsTv.requestLayout();
        // 用例文意味
        final CopyOfAutoshrinkTextView tsTv = (CopyOfAutoshrinkTextView)view.findViewById(R.id.textview_example_meaning);
        FontUtil.setFont(tsTv, "CSPraJad-Italic.otf", getActivity().getApplication());
        // レイアウト確定後にテキストを設定してサイズを調整する
        tsTv.post(new Runnable() {
            @Override
            public void run() {
                tsTv.setTextAndResize(data.example_translation);
                tsTv.requestLayout();
            }
        });
        return view;
    }
}
