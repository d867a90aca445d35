/*
 * Second step of game setup: shows either the concentration options (method and level) or the
 * kanji-catch options (method and speed), depending on the game type from the intent. Tapping a
 * method or level button highlights it, parses the button's tag as an int and writes it straight
 * into the GameManager singleton. The speed SeekBar is read only when the game starts.
 * onClickGameStart checks that the required choices were made on this screen, then starts the
 * matching game activity or shows the alert view. onResume sends the player back to the game top
 * whenever GameManager lacks its kanji lists.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.util.FontUtil;

/**
 * ゲーム方式・レベル選択画面
 */
public class GameLevelSelectActivity extends AppBaseActivity {

	Button mBtnMethodCardMeaning	= null;
	Button mBtnMethodCardReading	= null;
	Button mBtnMethodCardShape		= null;

	Button mBtnLevelNormal			= null;
	Button mBtnLevelChallenge		= null;

	Button mBtnMethodKanjiCatchMeaning = null;
	Button mBtnMethodKanjiCatchReading = null;

	ImageButton mBtnSpeedKanjiCatchMinus = null;
	ImageButton mBtnSpeedKanjiCatchPlus  = null;
	
	SeekBar mSpeedSeekBar					= null;

	/**
	 * Both start at 0, meaning nothing has been picked on this screen yet; onClickGameStart treats
	 * 0 as missing, whatever GameManager already holds.
	 */
	int selectMethodType	= 0;	// 選択した方式
	int selectLevel			= 0;	// 選択したレベル

	int gameType	= 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_level_select);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!GameManager.getInstance().checkGameData()) {
			backGameTop();
		}
	}

	private void init() {
		gameType = GameManager.getInstance().getGameType();
		setNavigationTitle("Game");
		
		// The intent extra decides the layout; for a value that is neither GAMETYPE_CONCENTRATION
		// nor GAMETYPE_KANJICATCH, setGameTypeLayout changes no visibility and onClickGameStart
		// starts no activity.
		gameType = getIntent().getIntExtra("intent_game_type", 0);
		
		// Must run before setFont, which styles the button fields that setGameTypeLayout looks up;
		// in the reverse order those fields would be passed as null.
		setGameTypeLayout();
		
		setFont();
	}

	private void setFont() {
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_method1), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_method2), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_level), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_speed), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.button_start), "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnMethodCardMeaning, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnMethodCardReading, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnMethodCardShape, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnLevelNormal, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnLevelChallenge, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnMethodKanjiCatchMeaning, "FiraSans-LightItalic.otf", getApplication());
		FontUtil.setFont(mBtnMethodKanjiCatchReading, "FiraSans-LightItalic.otf", getApplication());
	}
	
	/**
	 * ゲーム種類画面切り替え
	 */
	private void setGameTypeLayout() {
		if(gameType == GameManager.GAMETYPE_CONCENTRATION) {
			findViewById(R.id.layout_concentration).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_kanjiCatch).setVisibility(View.GONE);
		} else if(gameType == GameManager.GAMETYPE_KANJICATCH) {
			findViewById(R.id.layout_concentration).setVisibility(View.GONE);
			findViewById(R.id.layout_kanjiCatch).setVisibility(View.VISIBLE);
			// The SeekBar is looked up only for kanji catch, so mSpeedSeekBar stays null for
			// concentration; the plus and minus handlers and the kanji-catch start branch rely on
			// this path having run.
			initSeekbar();
		}
		
		// All buttons are looked up for either game type, because they all come from the one
		// content view and onClickMethod resets all five method buttons.
		mBtnMethodCardMeaning	= (Button)findViewById(R.id.btn_card_method_meaning);
		mBtnMethodCardReading	= (Button)findViewById(R.id.btn_card_method_reading);
		mBtnMethodCardShape		= (Button)findViewById(R.id.btn_card_method_shape);

		mBtnLevelNormal = (Button)findViewById(R.id.btn_card_level_normal);
		mBtnLevelChallenge = (Button)findViewById(R.id.btn_card_level_challenge);

		mBtnMethodKanjiCatchMeaning = (Button)findViewById(R.id.btn_kanjicatch_method_meaning);
		mBtnMethodKanjiCatchReading = (Button)findViewById(R.id.btn_kanjicatch_method_reading);
		
		mBtnSpeedKanjiCatchMinus = (ImageButton)findViewById(R.id.btn_minus);
		mBtnSpeedKanjiCatchPlus = (ImageButton)findViewById(R.id.btn_plus);
	}
	
	/**
	 * シークバー初期化
	 */
	private void initSeekbar() {
		mSpeedSeekBar = (SeekBar)findViewById(R.id.seekbar_speed);
	}
	
	/**
	 * Steps the speed up by one; from GAME_SPEED_NORMAL (1) a tap gives 2, and a further tap
	 * computes 3, which is clamped back to 2.
	 */
	public void onClickPlusBtn(View v) {
    	int progress = mSpeedSeekBar.getProgress();
    	progress ++;
    	// Keeps progress within GAME_SPEED_SLOW to GAME_SPEED_HIGH.
    	if(progress > GameManager.GAME_SPEED_HIGH) progress = GameManager.GAME_SPEED_HIGH;
    	mSpeedSeekBar.setProgress(progress);
    }

    /**
     * Steps the speed down by one; from GAME_SPEED_SLOW (0) the computed -1 is raised back to 0.
     */
    public void onClickPlusMinus(View v) {
    	int progress = mSpeedSeekBar.getProgress();
    	progress--;
    	// Floor is GAME_SPEED_SLOW.
    	if(progress < GameManager.GAME_SPEED_SLOW) progress = GameManager.GAME_SPEED_SLOW;
    	mSpeedSeekBar.setProgress(progress);
    }

	// 方式選択
	public void onClickMethod(View v) {
		// Every method button of both games is reset to the white background with black text
		// first, so only the tapped one ends up highlighted.
		mBtnMethodCardMeaning.setBackgroundResource(R.drawable.bg_circle_white01);
		mBtnMethodCardReading.setBackgroundResource(R.drawable.bg_circle_white01);
		mBtnMethodCardShape.setBackgroundResource(R.drawable.bg_circle_white01);
		mBtnMethodKanjiCatchMeaning.setBackgroundResource(R.drawable.bg_circle_white01);
		mBtnMethodKanjiCatchReading.setBackgroundResource(R.drawable.bg_circle_white01);

		mBtnMethodCardMeaning.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
		mBtnMethodCardReading.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
		mBtnMethodCardShape.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
		mBtnMethodKanjiCatchMeaning.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
		mBtnMethodKanjiCatchReading.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));

		// The tapped view is cast to Button for its text color, so this handler expects Button
		// views.
		v.setBackgroundResource(R.drawable.bg_circle_pink02);
		((Button)v).setTextColor(ContextCompat.getColor(getApplication(), R.color.white));
		
		// The tag must hold a decimal integer string or parseInt throws NumberFormatException; for
		// example, a tag of "1002" stores 1002, the value of GAME_METHOD_READING, both here and in
		// GameManager.
		selectMethodType = Integer.parseInt(v.getTag().toString());
		
		GameManager.getInstance().setGameMethod(selectMethodType);
	}

	/**
	 * レベル選択
	 */
	public void onClickLevel(View v) {
		// Only the two level buttons are reset, so the method highlight is left as it is.
		mBtnLevelChallenge.setBackgroundResource(R.drawable.bg_circle_white01);
		mBtnLevelNormal.setBackgroundResource(R.drawable.bg_circle_white01);

		mBtnLevelChallenge.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
		mBtnLevelNormal.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));

		v.setBackgroundResource(R.drawable.bg_circle_pink02);
		((Button)v).setTextColor(ContextCompat.getColor(getApplication(), R.color.white));

		// Parsed the same way as the method tag; the value goes to GameManager.setGameLevel, which
		// getGameLevel later returns.
		selectLevel = Integer.parseInt(v.getTag().toString());
		
		GameManager.getInstance().setGameLevel(selectLevel);
	}

	/**
	 * ゲームスタート
	 */
	public void onClickGameStart(View v) {
		if(gameType == GameManager.GAMETYPE_CONCENTRATION) {
			// Concentration needs both a method and a level chosen on this screen; if either is
			// still 0, the alert shows and the method returns before any activity starts or
			// animation plays.
			if(selectMethodType == 0 || selectLevel == 0) {
				showAlert();
				return;
			}
			Intent intent = new Intent(getApplication(), ConcentrationGameActivity.class);
			startActivity(intent);
		} else if(gameType == GameManager.GAMETYPE_KANJICATCH) {
			// Speed is stored before the method check, so it reaches GameManager even when the
			// alert is shown; the plus and minus handlers keep it between GAME_SPEED_SLOW and
			// GAME_SPEED_HIGH.
			GameManager.getInstance().setGameSpeed(mSpeedSeekBar.getProgress());
			// Kanji catch needs only a method; the level is not checked for this game type.
			if(selectMethodType == 0) {
				showAlert();
				return;
			}
			Intent intent = new Intent(getApplication(), KanjiCatchGameActivity.class);
			startActivity(intent);
		}
		
		pushAnimation();
	}
	
	private void showAlert() {
		// Sets the level alert text before showing the view; onClickAlertBtn hides it again with
		// GONE.
		TextView alertMessage = (TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message);
		alertMessage.setText(getString(R.string.kanji_level_alert));
		findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
	}
	
	public void onClickAlertBtn(View v) {
		findViewById(R.id.alert_view).setVisibility(View.GONE);
	}

	@Override
    public void finish(){
        // The back transition runs after super.finish, so any call to finish gets it, not only the
        // back button.
        super.finish();
        backPushAnimation();
    }
}
