/*
 * Runs one round of a concentration (memory) game on a 4×3 grid of twelve CardViews built from
 * GameManager's data. prepareGame builds the grid on a worker thread after a fixed delay. All view
 * changes are posted through mHandler, so they run in order on the main thread. Each tapped card
 * goes to checkCardIfNeed, which compares the two open cards' kanji_no after 500 ms and shows the
 * correct or miss overlay. The overlay's close handler clears the turn, turns mismatched cards
 * back over, and launches the result screen after six pairs. When the result screen returns
 * RESULT_OK, a new round is prepared. Back, the navigation back button and the top bar all open a
 * pause overlay instead of leaving.
 */
package jp.jalvodor.KanjiApp.game.concentration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.AutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.CardView;

public class ConcentrationGameActivity extends AppBaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the return from the result screen.
	 */
	private static final int CODE_CARD_RESULT = 10001;
    /**
     * Twelve cards make six pairs, so reaching six matches ends the round.
     */
    static final int CORRECT_COUNT_MAX = 6; // クリア枚数
	LayoutInflater mInflater = null;
	LinearLayout mRootView = null;
    View mCorrectView = null;   // 正解時に表示されるview
    View mMissView = null;      // 不正解時に表示されるview
    View mPauseView = null;     // ポーズ時に表示されるview

	/**
	 * Cards opened in the current turn. The list is created on the first tap and cleared after a
	 * match or when an overlay is closed.
	 */
	ArrayList<CardView> checkCardList = null;

	/**
	 * Set once the second card of a turn is tapped and cleared by the overlay close handlers;
	 * while set, the pause overlay is refused.
	 */
	boolean isChecking = false;

	/**
	 * Counts turns, meaning compared pairs, not single cards. It is shown on screen and passed to
	 * the result screen. GameManager keeps its own per-card open count.
	 */
	int cardOpenCount = 0;
	/**
	 * This start value does not last: prepareGame in onCreate posts resetGameCount, which sets the
	 * count to 0 before play.
	 */
	int correctCount = CORRECT_COUNT_MAX;

	boolean isGoResult = false;

    // /////////////////////////////////////////////////////////////////////////
    // Override Activity Method
    // /////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concentration_game);

        init();
		prepareGame();
	}

	@Override
	protected void onResume() {
	    super.onResume();
		// If GameManager reports no usable game data, the activity goes back to the game top
		// instead of building cards.
		if (!GameManager.getInstance().checkGameData()) {
			backGameTop();
			return;
		}

		// The flag is consumed before rebuilding, so a later resume without a new intent does not
		// reshuffle the board again.
		if (getIntent().getBooleanExtra("tryagain_flag", false)) {
			getIntent().putExtra("tryagain_flag", false);
			prepareGame();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			// onNewIntent does not replace getIntent(), so the flag is copied into the current
			// intent. onResume, which runs next, reads it from there.
			getIntent().putExtra("tryagain_flag", intent.getBooleanExtra("tryagain_flag", false));
		}
	}


	// /////////////////////////////////////////////////////////////////////////
	// Local Method
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * 初期化
	 */
	private void init() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setNavigationTitle(getString(R.string.pelmanism));
		setNavigationPause();

		mRootView = (LinearLayout) findViewById(R.id.layout_card_area);
		// Disabling motion event splitting stops a multi-finger gesture from reaching two card
		// rows at once.
		mRootView.setMotionEventSplittingEnabled(false);

		mCorrectView = findViewById(R.id.view_correct);
		mMissView = findViewById(R.id.view_miss);
		mPauseView = findViewById(R.id.view_pause);

		setFont();
	}

	/**
	 * フォントセット
	 */
	private void setFont() {
        TextView textview = (TextView) findViewById(R.id.textview_numberofmoves);
        FontUtil.setFont(textview, "IwaTxtPro-Db_app.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_correct_left);
        FontUtil.setFont(textview,"IwaTxtPro-Db_app.otf", getApplication());

        // The style of the right-hand correct text follows the game method. Any other method
        // leaves its font and colour unchanged.
        switch (GameManager.getInstance().getGameMethod()) {
            case GameManager.GAME_METHOD_MEANING:
                // 漢字→読み 一致
                ((TextView) findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(),R.color.black));
                textview = (TextView) findViewById(R.id.textview_correct_right);
                FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
                break;
            case GameManager.GAME_METHOD_READING:
                // 漢字→意味 一致
                ((TextView) findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(),R.color.darkgray));
                textview = (TextView) findViewById(R.id.textview_correct_right);
                FontUtil.setFont(textview, "IwaTxtPro-Db_app.otf", getApplication());
                break;
            case GameManager.GAME_METHOD_SHAPE:
                // 漢字単数
                textview = (TextView) findViewById(R.id.textview_correct_right);
                FontUtil.setFont(textview, "IwaTxtPro-Db_app.otf", getApplication());
                ((TextView) findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(),R.color.black));
                break;
            default:
                break;
        }
        textview = (TextView) findViewById(R.id.correct_textview_meaning);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
        textview = (TextView) findViewById(R.id.correct_textview_reading);
        FontUtil.setFont(textview, "IwaTxtPro-Db_app.otf", getApplication());
        textview = (TextView) findViewById(R.id.correct_textview_meaning_bottom);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_turn_over_count);
        FontUtil.setFont(textview, "IwaTxtPro-Db_app.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_pop_message);
        FontUtil.setFont(textview, "FiraSans-LightItalic.otf", getApplication());
        textview = (TextView) findViewById(R.id.btn_no);
        FontUtil.setFont(textview, "FiraSans-LightItalic.otf", getApplication());
        textview = (TextView) findViewById(R.id.btn_yes);
        FontUtil.setFont(textview, "FiraSans-LightItalic.otf", getApplication());

    }

	/**
	 * ゲーム準備
	 */
	private void prepareGame() {
		// The loading indicator and the hidden grid cover the rebuild. Both are restored only by
		// the last posted runnable.
		showLoading();
		mRootView.setVisibility(View.INVISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits two seconds on the worker thread before building. An interrupt is only
					// logged, and the build continues.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// mHandler runs posted runnables in posting order. So the old cards are removed
				// and the counters reset before any new row is attached, and the grid becomes
				// visible last.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRootView.removeAllViews();
						resetGameCount();
					}
				});

				GameManager gameMgr = GameManager.getInstance();
				// At least twelve entries are read. index walks them row by row as k*3+j, so row
				// 2, column 1 uses entry 7.
				ArrayList<HashMap<String, Object>> dataArray = gameMgr.getConcentlationData();


				int index = 0;
				for (int k=0; k<4; k++) {
					// Views are created on the worker thread but attached to the window only
					// inside posted runnables on the main thread.
					final LinearLayout layout = new LinearLayout(getApplication());
					layout.setMotionEventSplittingEnabled(false);
					for (int j=0; j<3; j++) {
						HashMap<String, Object> map = dataArray.get(index);

						final CardView cardView = new CardView(getApplication()).init(mInflater, createCardViewListener());
						T_kanji.T_Kanji_Data kanjiData = (T_kanji.T_Kanji_Data) map.get(GameManager.CARD_DATA_KEY);
						String cardType = (String) map.get(GameManager.CARD_TYPE_KEY);
						// A "single" card always shows as TYPE_SHAPE; "other" follows the game
						// method; any other value skips setKanjiData.
						if (GameManager.CARD_TYPE_SINGLE.equals(cardType)) {
							cardView.setKanjiData(kanjiData, CardView.TYPE_SHAPE);
						} else if (GameManager.CARD_TYPE_OTHER.equals(cardType)) {
							cardView.setKanjiData(kanjiData, gameMgr.getGameMethod());
						}

						final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Weight 1 on every card makes the three cards in a row share its width
						// equally.
						layoutParams.weight = 1;
						layoutParams.gravity = Gravity.CENTER;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layout.addView(cardView, layoutParams);
							}
						});
						index++;
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mRootView.addView(layout);
						}
					});
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRootView.setVisibility(View.VISIBLE);
						hideLoading();
					}
				});
			}
		}).start();
	}

	private void checkCardIfNeed(CardView view) {
		if (checkCardList == null) {
			checkCardList = new ArrayList<CardView>();
		}
		checkCardList.add(view);

		GameManager.getInstance().addOpenCount();
        // カードをめくる音を鳴らす
        GameManager.getInstance().playSoundCardOpen();

        // The comparison starts on the second tap. On a miss the list keeps both cards until
        // onclickCloseMissAction turns them back over.
        if (checkCardList.size() >= 2) {
			isChecking = true;

			// This Handler is created in the tap callback on the main thread, so the comparison
			// also runs there, 500 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Incremented once per compared pair; after three turns the counter reads 3.
					cardOpenCount++;
					setCardOpenCount();

					// Cards match by kanji_no, so a single-kanji card and a reading or meaning
					// card of the same kanji count as a pair.
					if (checkCardList.get(0).getKanjiData().kanji_no.equals(checkCardList.get(1).getKanjiData().kanji_no)) {
						Log.e("check", "正解");
						checkCorrectAction();
						showCorrectView();
						// A match clears the list here, and the close handler clears it again. A
						// miss leaves it filled for closeCard.
						checkCardList.clear();
					} else {
						Log.e("check", "不正解");
						showMissView();
					}
				}
			}, 500);
		}
	}

	/**
	 * Called only from onclickCloseMissAction, while the list still holds the two mismatched
	 * cards.
	 */
	private void closeCard() {
		for (CardView card : checkCardList) {
			card.closeAnimation();
		}
	}

	private CardView.CardViewListener createCardViewListener() {
		return new CardView.CardViewListener() {
			@Override
			public void onClickCard(CardView view) {
				checkCardIfNeed(view);
			}
		};
	}

    /**
     * 正解
     */
    private void showCorrectView() {
        // メイン画面をぼかしたものを背景にする
        createBlurImage(getViewBitmap(findViewById(R.id.main_game_view)), (ImageView) findViewById(R.id.view_correct_screen_blur));
        mCorrectView.setVisibility(View.VISIBLE);
        // カード位置
        int[] cardPosition = {0, 1};
        // Puts a single-kanji card on the left: when the second card is TYPE_SHAPE, the two sides
        // swap.
        if (checkCardList.get(1).getType() == CardView.TYPE_SHAPE) {
            // 単数の場合は、カードの位置を入替
            cardPosition[0] = 1;
            cardPosition[1] = 0;
        }
        // カード表示文字列取得
        CharSequence cardLeftTxt = ((TextView) checkCardList.get(cardPosition[0]).findViewById(R.id.textview_moji)).getText();
        CharSequence cardRightTxt = ((TextView) checkCardList.get(cardPosition[1]).findViewById(R.id.textview_moji)).getText();
        TextView lefttext = ((TextView)mCorrectView.findViewById(R.id.textview_correct_left));
        lefttext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65.0f);
        TextView righttext = ((TextView)mCorrectView.findViewById(R.id.textview_correct_right));
        righttext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65.0f);

        ((TextView)mCorrectView.findViewById(R.id.textview_correct_left)).setText(cardLeftTxt);
        ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setText(cardRightTxt);

        // 一致カード
        T_kanji.T_Kanji_Data kanjiData = checkCardList.get(0).getKanjiData();

        // Every detail view is hidden first; the switch then shows those for the current method.
        // For example, MEANING shows the reading, the sound button and its background.
        mCorrectView.findViewById(R.id.correct_textview_meaning).setVisibility(View.GONE);           // 意味
        mCorrectView.findViewById(R.id.correct_textview_meaning_bottom).setVisibility(View.GONE);    // 意味（下段）
        mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.GONE);           // 読み
        mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.GONE);                  // 読み上げボタン
        mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.GONE);                 // 読みの背景画像

        switch (GameManager.getInstance().getGameMethod()) {
            case GameManager.GAME_METHOD_MEANING:
                // 漢字→読み 一致
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
            case GameManager.GAME_METHOD_READING:
                // 漢字→意味 一致
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                mCorrectView.findViewById(R.id.correct_textview_meaning_bottom).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
            case GameManager.GAME_METHOD_SHAPE:
                // 漢字単数
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65f);
                mCorrectView.findViewById(R.id.correct_textview_meaning).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // 意味
        String meaning = kanjiData.meaning;
        // 一致カードの語彙データ
        T_vocabulary.T_Vocabulary_Data vocabularyData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), kanjiData.kanji_no);
        // カード読み
        String reading = (vocabularyData != null)
                        ? vocabularyData.vocabulary_reading
                        : "";

        TextView textView_correct_reading = (TextView) mCorrectView.findViewById(R.id.correct_textview_reading);
        TextView textView_correct_meaning = (TextView) mCorrectView.findViewById(R.id.correct_textview_meaning);
        TextView textView_correct_meaning_bottom = (TextView) mCorrectView.findViewById(R.id.correct_textview_meaning_bottom);

        // Square brackets are stripped from the reading, so "x[y]z" is shown as "xyz".
        reading = ((reading.indexOf("[") > -1) || (reading.indexOf("]") > -1))
                ? reading.replace("[", "").replace("]", "")
                : reading;
        textView_correct_reading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        textView_correct_meaning.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        textView_correct_meaning_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);

        textView_correct_reading.setText(reading);                  // 読み
        textView_correct_meaning.setText(meaning);                  // 意味
        textView_correct_meaning_bottom.setText(meaning);           // 意味（下段）

        (mCorrectView.findViewById(R.id.correct_btn_sound)).setOnClickListener(null);
        if (vocabularyData != null) {
            // The asset name uses the vocabulary number padded to three digits, so "7" gives
            // voice/sound_007.mp3. parseInt throws NumberFormatException if the field is not a
            // decimal integer.
            final String voiceName = String.format("voice/sound_%03d.mp3", Integer.parseInt(vocabularyData.vocabulary_no));
            (mCorrectView.findViewById(R.id.correct_btn_sound)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayer voice =  AssetsUtil.getInstance().getAssetsMediaFile(getResources(), voiceName);
                    voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each tap creates its own player, and the player is released once
                            // playback completes.
                            mp.release();
                        }
                    });
                    voice.start();
                }
            });
        }

        textView_correct_reading.requestLayout();
        textView_correct_meaning.requestLayout();
        textView_correct_meaning_bottom.requestLayout();
        lefttext.requestLayout();
        righttext.requestLayout();
        // サイズ補正
        if (GameManager.getInstance().getGameMethod() == GameManager.GAME_METHOD_SHAPE) {
            ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65.0f);
        }

        // 正解の音を鳴らす
        GameManager.getInstance().playSoundCorrect();
    }


	/**
	 * 不正解
	 */
    private void showMissView() {
        // メイン画面をぼかしたものを背景にする
        createBlurImage(getViewBitmap(findViewById(R.id.main_game_view)), (ImageView) findViewById(R.id.view_miss_screen_blur));
        // The miss overlay has no card-position swap; left and right follow tap order.
        mMissView.setVisibility(View.VISIBLE);

        // カード表示文字取得
        CharSequence cardLeftTxt = ((TextView) checkCardList.get(0).findViewById(R.id.textview_moji)).getText();
        CharSequence cardRightTxt = ((TextView) checkCardList.get(1).findViewById(R.id.textview_moji)).getText();

        AutoshrinkTextView textView_miss_left = (AutoshrinkTextView) mMissView.findViewById(R.id.textview_miss_left);
        AutoshrinkTextView textView_miss_right = (AutoshrinkTextView) mMissView.findViewById(R.id.textview_miss_right);

        textView_miss_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65f);          // 見出し

        textView_miss_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 65f);         // 見出し
        textView_miss_left.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));                     // 文字色
        textView_miss_right.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));                    // 文字色

        // Styling follows each card's own type rather than the game method, because one card of a
        // pair may be a single-kanji card and the other a method card.
        switch (checkCardList.get(0).getType()) {
            case CardView.TYPE_MEANING:
                // 漢字→読み 一致
                textView_miss_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);      // 見出し
                FontUtil.setFont(textView_miss_left, "CSPraJad-Italic.otf", getApplication());  // フォント
                textView_miss_left.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));                    // 文字色
                break;
            case CardView.TYPE_READING:
                // 漢字→意味 一致
                textView_miss_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);      // 見出し
                FontUtil.setFont(textView_miss_left, "IwaTxtPro-Db_app.otf", getApplication()); // フォント
                break;
            case CardView.TYPE_SHAPE:
                // 漢字単数
                FontUtil.setFont(textView_miss_left, "IwaTxtPro-Db_app.otf", getApplication()); // フォント
                textView_miss_left.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));                    // 文字色
                break;
            default:
                break;
        }
        switch (checkCardList.get(1).getType()) {
            case CardView.TYPE_MEANING:
                // 漢字→読み 一致
                textView_miss_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);     // 見出し
                FontUtil.setFont(textView_miss_right, "CSPraJad-Italic.otf", getApplication()); // フォント
                textView_miss_right.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));                   // 文字色
                break;
            case CardView.TYPE_READING:
                // 漢字→意味 一致
                textView_miss_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);     // 見出し
                FontUtil.setFont(textView_miss_right, "IwaTxtPro-Db_app.otf", getApplication());// フォント
                break;
            case CardView.TYPE_SHAPE:
                // 漢字単数
                FontUtil.setFont(textView_miss_right, "IwaTxtPro-Db_app.otf", getApplication());// フォント
                textView_miss_right.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));                   // 文字色
                break;
            default:
                break;
        }

        // ミス文字設定
        textView_miss_left.setText(cardLeftTxt);                                                    // 見出し
        textView_miss_right.setText(cardRightTxt);

        textView_miss_left.requestLayout();                                                    // 見出し
        textView_miss_right.requestLayout();

        // 不正解の音を鳴らす
        GameManager.getInstance().playSoundMiss();
    }

	/**
	 * Runs on the main thread through a post at the start of every prepareGame. It zeroes both
	 * counters and any leftover turn.
	 */
	private void resetGameCount() {
		GameManager.getInstance().resetOpenCount();
		cardOpenCount = 0;
		correctCount = 0;
		isGoResult = false;
		if (checkCardList != null) {
			checkCardList.clear();
		}
		setCardOpenCount();
	}

	private void setCardOpenCount() {
		TextView textView = (TextView) findViewById(R.id.textview_turn_over_count);
		// Writes the turn count into the counter view; the resume rebuild and every compared pair
		// call this.
		textView.setText(String.format("%d", cardOpenCount));
	}

	/**
	 * isGoResult is set only here. The result screen opens later, when the player closes the
	 * correct overlay and hideAllView calls goResultIfNeed.
	 */
	private void checkCorrectAction() {
		correctCount++;
		if (correctCount >= CORRECT_COUNT_MAX) {
			isGoResult = true;
		}
	}

	/**
	 * Closing any overlay passes through here, so the result check happens on dismissal rather
	 * than at the moment of the match.
	 */
	private void hideAllView() {
		mCorrectView.setVisibility(View.GONE);
		mMissView.setVisibility(View.GONE);
		mPauseView.setVisibility(View.GONE);
		goResultIfNeed();
	}

	private void goResultIfNeed() {
		if (isGoResult) {
			Intent intent = new Intent(getApplication(), ConcentrationGameResultActivity.class);
			intent.putExtra("intent_result_cardopen", cardOpenCount);
			// Started for a result so that a RESULT_OK reply can trigger a fresh round through
			// onActivityResult.
			startActivityForResult(intent, CODE_CARD_RESULT);
			pushAnimation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and result codes leave the current board untouched.
		if (requestCode == CODE_CARD_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				prepareGame();
			}
		}
	}

    // /////////////////////////////////////////////////////////////////////////
    // for Event
    // /////////////////////////////////////////////////////////////////////////
	/**
	 * 正解時クローズアクション
	 */
	@SuppressWarnings("unused")
	public void onclickCloseAction(View v) {
		// isChecking is cleared before hideAllView, which may start the result screen, and the
		// list is cleared last.
		isChecking = false;
		GameManager.getInstance().resetOpenCount();
		hideAllView();
		checkCardList.clear();
	}

	/**
	 * ミス時クローズアクション
	 */
	@SuppressWarnings("unused")
	public void onclickCloseMissAction(View v) {
		isChecking = false;
		GameManager.getInstance().resetOpenCount();
		hideAllView();
		// closeCard must run before clear, because it iterates over the list.
		closeCard();
		checkCardList.clear();
	}

    @Override
    public void clickQuizTop(View view) {
        showPauseView();
    }


    /**
     * ポーズView表示
     */
    private void showPauseView() {
        // カードを選択中は、ポーズ画面を出さない
        if (this.isChecking) {
            return;
        }
        // ぼかし画像を作成
        Bitmap bmp = getViewBitmap(findViewById(R.id.main_game_view));
        ImageView pauseScreenBlur = (ImageView) findViewById(R.id.pop_top_blur_image);
        createBlurImage(bmp, pauseScreenBlur);
        // ポーズ画面を表示
        findViewById(R.id.view_pause).setVisibility(View.VISIBLE);
    }

    @Override
    public void clickTopNo(View view) {
        // ポーズ画面を閉じる
        findViewById(R.id.view_pause).setVisibility(View.GONE);
    }

    @Override
    public void clickTopYes(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplication(), GameTopActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to the existing top screen instance,
        // finishing this screen above it. The intent is delivered to that instance rather than
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        backPushAnimation();
    }

    @Override
    public void clickNaviBack(View view) {
        showPauseView();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the game; it opens the same pause overlay, under the same isChecking
        // guard.
        showPauseView();
    }
}
