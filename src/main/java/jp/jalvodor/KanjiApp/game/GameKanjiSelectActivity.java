/*
 * Lets the player pick kanji for a game from a KanjiTable built in selection mode, with a toggle
 * that selects or clears every entry. The Next button hands the chosen list to the GameManager
 * singleton only when it holds six or more entries. It then opens GameLevelSelectActivity with the
 * game type this activity received in its intent. With fewer entries it shows an in-layout alert
 * view, which stays until its button hides it.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.KanjiTable;

/**
 * ゲーム用漢字選択画面
 */
public class GameKanjiSelectActivity extends AppBaseActivity {

	List<T_kanji.T_Kanji_Data> kanjiListData = null;
	
	RelativeLayout mBaseLayout = null;	
	KanjiTable mKanjiTable = null;
	
	int gameType = 0;
	
	boolean isAllSelected = false;	// すべて選択するか

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_kanji_select);
		init();
	}
	
	/**
	 * フォント設定
	 */
	private void setFont() {
		FontUtil.setFont((Button)findViewById(R.id.button_next), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont((Button)findViewById(R.id.button_selectall), "FiraSans-LightItalic.otf", getApplication());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first one after onCreate; when GameManager's two
		// kanji lists are not both set, backGameTop leaves this screen.
		if(!GameManager.getInstance().checkGameData()) {
			backGameTop();
		}
	}

	private void init() {
		setNavigationTitle("Game");
		
		// Defaults to 0 when the extra is missing; the value is only stored here and forwarded
		// unchanged to the level screen.
		gameType = getIntent().getIntExtra("intent_game_type", 0);
		
		mBaseLayout = (RelativeLayout)findViewById(R.id.layout_kanji_table);

		// Tableクラス作成
		mKanjiTable = new KanjiTable();
		// Selection mode is set before makeKanjiTable builds the view that is added to the layout.
		mKanjiTable.setIsSelectKanjiView(true);

		LinearLayout table = mKanjiTable.makeKanjiTable(getApplication());
		mBaseLayout.addView(table);

		setFont();
	}

	public void onClickSelectAll(View v) {
		// すべて選択or解除
		isAllSelected = !isAllSelected;
		// The button background tracks the flag: the base color while everything is selected,
		// white after clearing; the table is then given the same state.
		if (isAllSelected) findViewById(R.id.bg_all_btn).setBackgroundResource(R.color.baseColor);
		else               findViewById(R.id.bg_all_btn).setBackgroundColor(Color.WHITE);
		mKanjiTable.setAllSelect(isAllSelected);
    }

	public void onClickNextBtn(View v) {
		// 6つ以上ならokにする
		ArrayList<T_kanji.T_Kanji_Data> selectList =	mKanjiTable.getSelectKanjiData();
		// Six is the floor because getConcentlationData builds its twelve cards from the first six
		// entries of a shuffled copy of this list.
		if (selectList.size() < 6) {
			TextView alertMessage = (TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message);
			alertMessage.setText(getString(R.string.kanji_select_alert));
			findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
		} else {
			GameManager.getInstance().setSelectKanjiData(selectList);
			Intent intent = new Intent(getApplication(), GameLevelSelectActivity.class);
			intent.putExtra("intent_game_type", gameType);
			startActivity(intent);
			pushAnimation();
		}
    }

    public void onClickAlertBtn(View v) {
        findViewById(R.id.alert_view).setVisibility(View.GONE);
    }

	@Override
    public void finish(){
        super.finish();
        backPushAnimation();
    }
}
