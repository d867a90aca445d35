/*
 * Process-wide singleton holding the setup and data shared by the selection screens and the games:
 * the player's chosen kanji, the full kanji table, the chosen type, method, level and speed, and a
 * card-open counter. getInstance runs init on every call, which loads the full list from T_kanji
 * and creates an empty selection when either is null. The data builders return shuffled copies of
 * the selection for the concentration and kanji-catch games. Short sound effects release their
 * players on completion, while the looping BGM and the move sound each keep one player until
 * stopBgmPlayer frees it.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.jalvodor.KanjiApp.AppApplication;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.AssetsUtil;

public class GameManager {

	private static GameManager instance = null;

	// ゲーム設定
	public static final int GAMETYPE_CONCENTRATION	= 1;
	public static final int GAMETYPE_KANJICATCH		= 2;
	
	// 選択肢方式
	public static final int GAME_METHOD_MEANING		= 1001;
	/**
	 * Method and level constants reuse the numbers 1001 and 1002; they are kept apart only by
	 * being stored in separate fields, mGameMethod and mGameLevel.
	 */
	public static final int GAME_METHOD_READING		= 1002;
	public static final int GAME_METHOD_SHAPE		= 1003;
	
	// 選択ゲームレベル
	public static final int GAME_LEVEL_NORMAL		= 1001;
	public static final int GAME_LEVEL_CHALLENGE	= 1002;

	// ゲーム速度
	public static final int GAME_SPEED_SLOW			= 0;
	/**
	 * These values double as SeekBar progress positions in GameLevelSelectActivity, which clamps
	 * its plus and minus steps to 0 through 2.
	 */
	public static final int GAME_SPEED_NORMAL		= 1;
	public static final int GAME_SPEED_HIGH			= 2;

	public static final int CATCH_CORRECT_RIGHT = 0;
	public static final int CATCH_CORRECT_LEFT = 1;

	// カードタイプキー
	public static final String CARD_TYPE_KEY			= "card_type_key";
	public static final String CARD_TYPE_SINGLE		= "single";
	public static final String CARD_TYPE_OTHER		= "other";
	public static final String CARD_DATA_KEY			= "card_data_key";
	public static final String CORRECT_TAG	= "correct";

	/**
	 * Static, unlike the other state, so it is shared by every GameManager instance;
	 * setSelectKanjiData stores the caller's list reference rather than a copy.
	 */
	private static ArrayList<T_kanji.T_Kanji_Data> mSelectKanjiDataList = null;
	private ArrayList<T_kanji.T_Kanji_Data> mAllKanjiDataList = null;

	private int mGameType = 0;		// ゲームの種類
	private int mGameLevel = 0;		// ゲームレベル
	private int mGameMethod = 0;		// ゲームメソッド
	/**
	 * Starts at GAME_SPEED_NORMAL; in the level screen only the kanji-catch start changes it.
	 */
	private int mGameSpeed = 1;		// 速さ

	public static GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		// init runs on each call, not just on creation, so lists nulled by releaseAllData are
		// reloaded the next time any caller asks for the instance.
		instance.init();
		return instance;
	}
	
	public void init() {
		if (mAllKanjiDataList == null) {
			// Loads every kanji row once through T_kanji; later calls keep this cached list until
			// releaseAllData clears it.
			mAllKanjiDataList = T_kanji.getInstance().getAll_T_Kanji(AppApplication.sharedApplication());
		}
		if (mSelectKanjiDataList == null) {
			mSelectKanjiDataList = new ArrayList<T_kanji.T_Kanji_Data>();
		}
	}

	public void setGameType(int gameType) {
		mGameType = gameType;
	}
	
	public int getGameType() {
		return mGameType;
	}
	
	public void setGameMethod(int gameMethod) {
		mGameMethod = gameMethod;
	}
	
	public int getGameMethod() {
		Log.e("mGameMethod",""+mGameMethod);
		return mGameMethod;
	}

	public int getGameSpeed() {
		return mGameSpeed;
	}
	
	public void setGameSpeed(int gameSpeed) {
		mGameSpeed = gameSpeed;
	}

	/**
	 * Counts addOpenCount calls since the last resetOpenCount.
	 */
	int cardGameOpenCount = 0;
	
	public void addOpenCount() {
		cardGameOpenCount++;
	}

	public void resetOpenCount() {
		cardGameOpenCount = 0;
	}

	/**
	 * True while fewer than two opens are counted: after two addOpenCount calls it returns false
	 * until resetOpenCount sets the count back to 0.
	 */
	public boolean canCardOpen() {
		if (cardGameOpenCount < 2) return true;
		else 					   return false;
	}

	public void setSelectKanjiData(ArrayList<T_kanji.T_Kanji_Data> kanjiList) {
		mSelectKanjiDataList = kanjiList;
	}

	public ArrayList<T_kanji.T_Kanji_Data> getSelectKanjiData(){
		return mSelectKanjiDataList;
	}
	
	/**
	 * 選択データをシャッフルしたコピーを取得
	 */
	private ArrayList<T_kanji.T_Kanji_Data> getShuffleSelectData() {
		// Copies before shuffling so the stored selection keeps its order; the copy constructor
		// needs mSelectKanjiDataList to be non-null.
		ArrayList<T_kanji.T_Kanji_Data> randomList = new ArrayList<T_kanji.T_Kanji_Data>(mSelectKanjiDataList);
		Collections.shuffle(randomList);
		return randomList;
	}

	/**
	 * 神経衰弱用データ作成
	 * @return 選択したデータ6つ分のカードデータ（各2枚）
	 */
	public ArrayList<HashMap<String, Object>> getConcentlationData() {
		// Uses the first six entries of the shuffled copy; with fewer than six, get(i) throws
		// IndexOutOfBoundsException, matching the six-entry minimum of the kanji select screen.
		ArrayList<T_kanji.T_Kanji_Data> selectDataList = getShuffleSelectData();
		ArrayList<HashMap<String, Object>> cardDataList = new ArrayList<HashMap<String, Object>>();

		// List作成　選ばれたもの＋同じ熟語のもの
		for (int i = 0; i < 6; i++) {
			// オリジナル追加
			HashMap<String, Object> cardData1 = new HashMap<>();
			// Each kanji yields two cards that hold the same data object, one tagged
			// CARD_TYPE_SINGLE and one CARD_TYPE_OTHER; six kanji give twelve cards.
			cardData1.put(GameManager.CARD_TYPE_KEY, GameManager.CARD_TYPE_SINGLE);
			cardData1.put(GameManager.CARD_DATA_KEY, selectDataList.get(i));
			cardDataList.add(cardData1);
			
			// 同じ熟語
			HashMap<String, Object> cardData2 = new HashMap<>();
			cardData2.put(GameManager.CARD_TYPE_KEY, GameManager.CARD_TYPE_OTHER);
			cardData2.put(GameManager.CARD_DATA_KEY, selectDataList.get(i));
			cardDataList.add(cardData2);
		}
		
		// Shuffled again so card positions no longer follow the pair-by-pair order in which they
		// were added.
		Collections.shuffle(cardDataList);
		
		return cardDataList;
	}

	/**
	 * 他の熟語を取得する
	 */
	public ArrayList<T_kanji.T_Kanji_Data> getOtherWord(ArrayList<T_kanji.T_Kanji_Data> selectKanjiDataList) {
		// Works on a copy of the full list, so mAllKanjiDataList itself keeps all its entries.
		ArrayList<T_kanji.T_Kanji_Data> otherList = new ArrayList<>();
		otherList.addAll(mAllKanjiDataList);

		// すべてのリスト〜その熟語のリスト取得
		for (int i = 0; i < otherList.size(); i++) {
			// 元
			T_kanji.T_Kanji_Data originalData = otherList.get(i);

			// For the entry at i, scans from the end and removes the first other entry that shares
			// its single_kanji, at most one per i. Example with three distinct entries A, B, C
			// sharing one single_kanji: i=0 removes C, giving [A,B]; i=1 (B) removes A, giving
			// [B]; the loop then ends with one of them left.
			for (int j = otherList.size() - 1; j >= 0; j--) {
				T_kanji.T_Kanji_Data otherData = otherList.get(j);
				// 番号的に違う時、同じ熟語の時 Listから削除
				if (!originalData.equals(otherData) && originalData.single_kanji.equals(otherData.single_kanji)) {
					otherList.remove(otherData);
					break;
				}
			}
		}

		// 選ばれた熟語を削除
		for (T_kanji.T_Kanji_Data selectData : selectKanjiDataList) {
			// For each selected kanji, removes the first entry with the same kanji_no; a selected
			// kanji that is no longer in the list removes nothing.
			for (int i = 0; i < otherList.size(); i++) {
				if (selectData.kanji_no.equals(otherList.get(i).kanji_no)) {
					otherList.remove(i);
					break;
				}
			}
		}
		
		return otherList;
	}
	
	/**
	 * ゲーム内選択単語リストを指定数取得
	 * @return シャッフルした選択データ count件
	 */
	public ArrayList<T_kanji.T_Kanji_Data> getSelectWord(int count) {
		ArrayList<T_kanji.T_Kanji_Data> selectDataList = getShuffleSelectData();
		// Throws NullPointerException with a fixed message when fewer than count entries are
		// selected; for example, count 8 with six selected throws, while count 6 returns all six
		// in shuffled order.
		if (selectDataList == null || selectDataList.size() < count) {
			throw new NullPointerException("select data list is null");
		}

		ArrayList<T_kanji.T_Kanji_Data> wordList = new ArrayList<>();

		for (int i = 0; i < count; i++) {
			wordList.add(selectDataList.get(i));
		}
		return wordList;
	}

	/**
	 * SE 正解音
	 */
	MediaPlayer correctPlayer = null;
	public void playSoundCorrect() {
		// SEファイル再生
		Resources resource = AppApplication.sharedApplication().getResources();
		// The player from AssetsUtil is released by the completion listener once the clip ends, so
		// this method keeps no reference to it.
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/crrect.mp3");

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	MediaPlayer missPlayer = null;
	/**
	 * SE ミス音
	 */
	public void playSoundMiss() {
		Resources resource = AppApplication.sharedApplication().getResources();
		// SEファイル再生
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/miss.mp3");

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	MediaPlayer cardOpenPlayer = null;
	/**
	 * SE カードめくり音
	 */
	public void playSoundCardOpen() {
		Resources resource = AppApplication.sharedApplication().getResources();

		// SEファイル再生
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/concentration/card_turn_over.mp3");
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
	
	MediaPlayer catchMissPlayer = null;
	/**
	 * SE ミス音　キャッチ
	 */
	public void playSoudCatchMiss() {
		Resources resource = AppApplication.sharedApplication().getResources();
		// SEファイル再生
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/kanjicatch/se_maoudamashii_magical28.mp3");

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
	
	/**
	 * SE 成功　キャッチ
	 */
	public void playSoundCatchSuccess() {
		Resources resource = AppApplication.sharedApplication().getResources();
		// SEファイル再生
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/kanjicatch/se_maoudamashii_system46.mp3");

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	/**
	 * キャッチゲームBGM
	 */
	MediaPlayer catchBgmPlayer = null;
	
	public static final int BGM_GAME_CENTER = 0;
	public static final int BGM_TENGOKU_TO_JIGOKU = 1;
	
	static final String[] bgmName = {"game/bgm/retrogamecenter.zip",
									 "game/bgm/bgm_tengoku_to_jigoku.zip"};
	
	public void playSoundCatchBgm() {
		// BGM処理
		int index = BGM_GAME_CENTER;
		// Only GAME_SPEED_HIGH picks the second track; slow and normal speed both use
		// BGM_GAME_CENTER.
		if (this.getGameSpeed() == GAME_SPEED_HIGH) {
			index = BGM_TENGOKU_TO_JIGOKU;
		}
		
		String zipFilePath = AssetsUtil.getInstance().getZipFilePath(AppApplication.sharedApplication(), bgmName[index]);
		
		// The player is prepared here but not started; restartBgmPlayer starts it.
		catchBgmPlayer = new MediaPlayer();
		catchBgmPlayer.setLooping(true);
		catchBgmPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// Failures in setDataSource or prepare are only printed, not rethrown, so this method
		// returns normally even when the player did not get prepared.
		try {
			catchBgmPlayer.setDataSource(zipFilePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// prepare runs synchronously, so on success the player is ready to start when this
			// method returns.
			catchBgmPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * BGM Restart
	 */
	public void restartBgmPlayer() {
		// Builds the BGM player on first use or after stopBgmPlayer, then starts it; on a paused
		// player, start resumes from the paused position.
		if (catchBgmPlayer == null) playSoundCatchBgm();
		
		if (catchBgmPlayer != null) catchBgmPlayer.start();
	}
	
	/**
	 * BGM Pause
	 */
	public void pauseBgmPlayer() {
		// Pauses only a player that is playing, so calling it twice, or before any BGM exists,
		// does nothing.
		if (catchBgmPlayer != null && catchBgmPlayer.isPlaying()) {
			try {
				catchBgmPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * BGM Stop
	 */
	public void stopBgmPlayer() {
		// A looping player never completes, so it is released here and nulled; the next game
		// builds a new one.
		if (catchBgmPlayer != null) {
			catchBgmPlayer.stop();
			catchBgmPlayer.release();
			catchBgmPlayer = null;
		}

		// The shared move sound is freed here too, and playSoundMove creates it again the next
		// time it is needed.
		if(moveSound != null){
			moveSound.release();
			moveSound = null;
		}
	}

	/**
	 * SE 移動音
	 */
	MediaPlayer moveSound = null;
	public void playSoundMove() {
		// One player is reused for every move; it is created lazily and kept until stopBgmPlayer
		// releases it.
		if(moveSound == null) moveSound = AssetsUtil.getInstance().getAssetsMediaFile(AppApplication.sharedApplication().getResources(), "game/se/kanjicatch/se_move.mp3");
		if(moveSound != null){
			// A move sound that is already playing is not restarted, so rapid moves neither cut it
			// off nor overlap it.
			if(moveSound.isPlaying()) return;
			moveSound.start();
		}
	}

	/**
	 * SE　終了の笛を実行
	 */
	public void playSoundWhistle() {
		Resources resource = AppApplication.sharedApplication().getResources();
		// SEファイル再生
		MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(resource, "game/se/kanjicatch/whistle.mp3");

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
	
	/**
	 * データ開放処理
	 */
	public void releaseAllData() {
		mSelectKanjiDataList = null; 
		mAllKanjiDataList = null;
		// A game left from its pause view keeps a paused BGM player; it is released here.
		stopBgmPlayer();
		
		System.gc();
	}

	public int getGameLevel() {
		return mGameLevel;
	}
	
	public void setGameLevel(int gameLevel) {
		mGameLevel = gameLevel;
	}

	// チェック
	public boolean checkGameData() {
		// True only when both the full list and the selection list are non-null; an empty
		// selection still counts as present.
		if(mAllKanjiDataList != null && mSelectKanjiDataList != null) return true;
		return false;
	}
}
