/*
 * Shows the table built by KanjiTable inside layout_kanji_table. A cell tap looks the cell's kanji
 * up in the full kanji list and opens VocabularyActivity for that kanji_no with the in_from_bottom
 * animation. finish is overridden so that every way of closing this screen plays the back
 * animation.
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.view.KanjiTable;

/**
 * 漢字表画面
 * 漢字をタップすると、その漢字の単語画面(VocabularyActivity)をモーダルで開く
 */
public class KanjiTableActivity extends AppBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanji_table);
		setNavigationTitle("Kanji Table");

		// Tableクラス作成(選択なしの表示)
		KanjiTable kanjiTable = new KanjiTable();
		kanjiTable.setIsSelectKanjiView(false);
		kanjiTable.setCallbackListener(new KanjiTable.KanjiTableCallbackListener() {
			@Override
			public void onClickKanjiCell(View v) {
				// The tag is the cell's overall index into getAll_T_Kanji, as getSelectKanjiData reads it.
				T_kanji.T_Kanji_Data data = T_kanji.getInstance().getAll_T_Kanji(getApplication()).get(Integer.parseInt(v.getTag().toString()));
				Intent intent = new Intent(getApplication(), VocabularyActivity.class);
				// VocabularyActivity reads the kanji number under this key.
				intent.putExtra("intent_vocabulary_view_kanji_no", data.kanji_no);
				startActivity(intent);
				// maintain_anim keeps the table in place while the word screen comes in.
				overridePendingTransition(R.anim.in_from_bottom, R.anim.maintain_anim);
			}
		});
		((RelativeLayout) findViewById(R.id.layout_kanji_table)).addView(kanjiTable.makeKanjiTable(getApplication()));
	}

	@Override
	public void finish() {
		super.finish();
		backPushAnimation();
	}
}
