/*
 * Runs a two-column catching round. A kanji is shown on the player's character, and the player
 * drags that character left or right to catch, in the left or right moving column, the entry
 * holding that word's meaning or reading; entries from other words are mixed in. onResume prepares
 * a round through asyncGameReady, which creates the two KanjiCatchManager columns, selects the
 * words and builds every row with createAllGameData, then changeGameData shows the first kanji.
 * The start button runs a countdown, after which startGameAction registers a per-frame FPSManager
 * callback that hit-checks the side the character is on, detects passed entries and posts
 * changeRun to move both columns. Each catch or pass advances changeGameData until the words run
 * out, when endGame opens the result screen; the touch handler, frame callback and posted
 * runnables share state through the plain flag fields.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Random;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class KanjiCatchGameActivity extends AppBaseActivity {

    /**
     * Request code for the result screen launched in endGame; onActivityResult prepares a fresh
     * round only when this code comes back with RESULT_OK.
     */
    final static int KANJI_CATCH_RESULT_CODE = 100;

    /**
     * Words per round: passed to getSelectWord and used as the denominator of the score text, e.g.
     * "3 / 6".
     */
    final static int MAX_GAME_LENGTH = 6;


    boolean isGameSet = false;
    /**
     * Set in onCreate so that the first onResume prepares a round; asyncGameReady clears it so
     * later resumes do not rebuild.
     */
    boolean isFirst = false;
    /**
     * Set by the start button and cleared by prepareGameData; it blocks a second start, gates hit
     * checks and decides whether the drag listener consumes touches.
     */
    boolean isStart = false;
    /**
     * True only during the start countdown, until startGameAction runs; while it or isEnd is set,
     * showPauseView does nothing.
     */
    boolean isStarting = false;
    boolean isEnd = false;
    boolean isMoveOk = true;
    /**
     * isLeft and isRight come from the drag listener's centre test and tell the frame callback
     * which single column to hit-check; at most one is true.
     */
    boolean isLeft = false;
    boolean isRight = false;

    /**
     * Incremented once per catch in checkLeft or checkRight and handed to the result screen as the
     * caught count.
     */
    int correctCount = 0;
    int missCount = 0;
    /**
     * Number of words already shown; changeGameData reads words from the end of gameDataList by
     * this index and ends the round once it reaches the list size.
     */
    int currentGameIndex = 0;

    ArrayList<T_kanji.T_Kanji_Data> gameDataList = null;
    KanjiCatchManager rightManager = null;
    KanjiCatchManager leftManager = null;

    /**
     * Set by the frame callback and cleared by changeRun, so the callback waits for the column
     * move and skips any frame that arrives while a move is pending.
     */
    boolean isProcessing = false;
    /**
     * Open for one second after either animation; missAnimation returns early while it is set, so
     * back-to-back misses play one animation and sound.
     */
    boolean isCharaAnimating = false;
    /**
     * Open for one second after a catch so that throughNoteAction ignores a pass reported right
     * after it and it is not also counted as a miss.
     */
    boolean isCorrectAct = false;


    /**
     * Drops the manager and word references before the base teardown.
     */
    @Override
    protected void onDestroy() {
        rightManager = null;
        leftManager = null;
        gameDataList = null;

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kanjicatch_game);

        // フォントメソッド
        setFont();

        isFirst = true;
    }

    /**
     * Pausing the activity opens the pause overlay, which also stops the frame loop and music when
     * the round is neither counting down nor ended.
     */
    @Override
    protected void onPause() {
        super.onPause();

        showPauseView();
    }

    /**
     * getIntent() keeps returning the intent that first started the activity, so the try-again
     * flag is copied onto it for onResume to read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            getIntent().putExtra("tryagain_flag", intent.getBooleanExtra("tryagain_flag", false));
        }
    }

    private void setFont() {

        // スタートボタン
        FontUtil.setFont((TextView) findViewById(R.id.btn_gamestart), "FiraSans-LightItalic.otf", getApplication());

        // Level
        FontUtil.setFont((TextView) findViewById(R.id.textview_title_level), "FiraSans-LightItalic.otf", getApplication());
        // slow
        FontUtil.setFont((TextView) findViewById(R.id.textview_speed), "FiraSans-LightItalic.otf", getApplication());

        // Score
        FontUtil.setFont((TextView) findViewById(R.id.textview_title_score), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_score), "FiraSans-LightItalic.otf", getApplication());

        // キャラ
        FontUtil.setFont((TextView) findViewById(R.id.textview_packman_over), "IwaTxtPro-Db_app.otf", getApplication());

        // ブラー画像のメッセージ
        FontUtil.setFont((TextView) findViewById(R.id.textview_pop_message), "FiraSans-LightItalic.otf", getApplication());

        // ブラー画像（いいえ）ボタン
        FontUtil.setFont((TextView) findViewById(R.id.btn_no), "FiraSans-LightItalic.otf", getApplication());

        // ブラー画像（はい）ボタン
        FontUtil.setFont((TextView) findViewById(R.id.btn_yes), "FiraSans-LightItalic.otf", getApplication());
    }

    /**
     * Returns to the game top when GameManager has no usable game data; otherwise a round is
     * prepared only on the first resume or after a try-again request, and other resumes leave the
     * paused state untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!GameManager.getInstance().checkGameData()) {
            backGameTop();
            return;
        }

        if (getIntent().getBooleanExtra("tryagain_flag", false) || isFirst) {
            // 非同期処理
            asyncGameReady();
        }
    }

    /**
     * Synchronous counterpart of the async preparation: it rebuilds rows on the calling thread and
     * shows the columns and start button at once, relying on gameDataList and the managers already
     * set by an earlier init and word selection.
     */
    private void notAsync() {
        correctCount = 0;
        missCount = 0;

        prepareGameData();

        findViewById(R.id.textview_packman_over).setVisibility(View.VISIBLE);

        findViewById(R.id.scrollview_left).setVisibility(View.VISIBLE);
        findViewById(R.id.scrollview_right).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_gamestart).setVisibility(View.VISIBLE);

        hideLoading();
    }

    /**
     * Order matters: init must create the managers and the word list must be selected before
     * createAllGameData reads both. If selection throws, the method posts a return to the game top
     * and stops with the loading view still shown.
     */
    private void asyncGameReady() {
        isFirst = false;
        // Clearing the flag stops the next onResume from starting a second preparation.
        getIntent().putExtra("tryagain_flag", false);

        showLoading();

        findViewById(R.id.scrollview_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.scrollview_right).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_gamestart).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.textview_packman_over)).setText("");

        correctCount = 0;
        missCount = 0;

        init();

        currentGameIndex = 0;

        // ゲーム開始の単語を選別
        try {
            gameDataList = GameManager.getInstance().getSelectWord(MAX_GAME_LENGTH);
        } catch (Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    backGameTop();
                }
            });
            return;
        }


        // Waits one second, builds the rows, waits another second, then reveals the columns in
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                correctCount = 0;
                missCount = 0;
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                // Called directly rather than through publishProgress, so prepareGameData and
                // createAllGameData run on this worker thread between the two pauses.
                onProgressUpdate();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                return null;
            }
            @Override
            protected void onProgressUpdate(Void... values) {
                prepareGameData();
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips touching views when the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                // Shows the first kanji (the last element of gameDataList) and opens the
                // 1.5-second block window of changeGameData.
                changeGameData();

                findViewById(R.id.scrollview_left).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollview_right).setVisibility(View.VISIBLE);

                findViewById(R.id.btn_gamestart).setVisibility(View.VISIBLE);

                hideLoading();
            }
        }.execute();
    }

    /**
     * Only a RESULT_OK from the result screen starts a new round; any other result leaves the
     * screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (KANJI_CATCH_RESULT_CODE == requestCode && RESULT_OK == resultCode) {
            asyncGameReady();
        }
    }

    /**
     * Stopping the frame loop first keeps any running frame callback from driving the old managers
     * while new ones are created. Both managers share one pass listener, so a pass on either
     * column goes through throughNoteAction.
     */
    private void init() {
        FPSManager.stop();// 念のために初期化にストップを追加

        isGameSet = true;

        setNavigationTitle(getString(R.string.kanji_catch));

        // バー設定
        setNavigationPause();

        // ゲームスピード設定
        setGameSpeedLavel();

        // スコア初期表示
        updateScore();

        // ジェスチャー設定
        setPanGesture();

        // ゲーム管理生成
        leftManager = new KanjiCatchManager(getApplication(), (ScrollView) findViewById(R.id.scrollview_left), (LinearLayout) findViewById(R.id.layout_left));
        rightManager = new KanjiCatchManager(getApplication(), (ScrollView) findViewById(R.id.scrollview_right), (LinearLayout) findViewById(R.id.layout_right));

        KanjiCatchManager.ThroughtNoteListener throughtNoteListener = new KanjiCatchManager.ThroughtNoteListener() {
            @Override
            public void throughNote() {
                throughNoteAction();
            }
        };
        leftManager.setListener(throughtNoteListener);
        rightManager.setListener(throughtNoteListener);
    }

    /**
     * Resets the counters and round flags, so isStart is false again and the start button works
     * for the new round; a build failure posts a return to the game top.
     */
    private void prepareGameData() {
        correctCount = 0;
        missCount = 0;

        isEnd = false;
        isStart = false;
        isStarting = false;

        try {
            // 全ゲームデータを準備
            createAllGameData();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    backGameTop();
                }
            });
        }
    }

    /**
     * isEnd freezes dragging and suppresses the pause overlay. The music stops at once; after one
     * second the frame loop is stopped and the whistle plays; after another second the result
     * screen opens with correctCount and both columns are released.
     */
    private void endGame() {
        isEnd = true;// ゲーム終了

        leftManager.isEndGame = true;
        rightManager.isEndGame = true;

        // スコア表示
        updateScore();

        GameManager.getInstance().stopBgmPlayer();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 終了
                FPSManager.stop();
                FPSManager.removeListener();

                GameManager.getInstance().playSoundWhistle();
                // 次終了画面へ
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 呼び出し
                        Intent intent = new Intent(getApplication(), KanjiCatchGameResultActivity.class);
                        intent.putExtra("intent_result_catch_count", correctCount);
                        startActivityForResult(intent, KANJI_CATCH_RESULT_CODE);
                        pushAnimation();

                        leftManager.releaseGameManager();
                        rightManager.releaseGameManager();

                        // Requests a collection and logs memory figures for diagnostics only;
                        // nothing reads these values.
                        System.gc();
                        Runtime r = Runtime.getRuntime();
                        Log.v("Runtime", "トータルメモリ[KB] = " + (int) (r.totalMemory() / 1024));
                        Log.v("Runtime", "空きメモリ[KB] = " + (int) (r.freeMemory() / 1024));
                        Log.v("Runtime", "現在使用しているメモリ[KB] = " + (int) ((r.totalMemory() - r.freeMemory()) / 1024));
                        Log.v("Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int) (r.maxMemory() / 1024));
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * 全パターンのゲームデータを作成
     */
    private void createAllGameData() {

        // One inner miss-tag list per word for each column, inserted at index 0 like correctTags,
        // so index k in every tag list describes gameDataList[size - 1 - k], the word
        // changeGameData shows when currentGameIndex is k.
        ArrayList<ArrayList<String>> rightMissTagLists = new ArrayList<>();
        ArrayList<ArrayList<String>> leftMissTagLists = new ArrayList<>();

        ArrayList<String> correctTags = new ArrayList<>();
        Random random = new Random();

        ArrayList<T_kanji.T_Kanji_Data> otherList = GameManager.getInstance().getOtherWord(gameDataList);

        ArrayList<KanjiCatchAdapter.KanjiCatchData> rightList = new ArrayList<>();
        ArrayList<KanjiCatchAdapter.KanjiCatchData> leftList = new ArrayList<>();

        // Eight blank rows lead both columns; the same blank object is added to both lists.
        for (int i = 0; i < 8; i++) {
            KanjiCatchAdapter.KanjiCatchData nullData = new KanjiCatchAdapter.KanjiCatchData();
            rightList.add(nullData);
            leftList.add(nullData);
        }

        // Each step below adds exactly one row to each list, so both columns stay the same length
        // and row n in one lines up with row n in the other. Example: first word, two dummies with
        // three blanks each: 10 + 1 + 2 × (3 + 1) + 2 = 21 rows per column.
        for (int i = 0, max = gameDataList.size(); i < max; i++) {

            T_kanji.T_Kanji_Data kanjiData = gameDataList.get(i);

            ArrayList<String> rightMissTag = new ArrayList<>();
            ArrayList<String> leftMissTag = new ArrayList<>();

            // 最初の単語間は10確定
            int margin = i == 0 ? 10 : 5;
            for (int j = 0; j < margin; j++) {
                KanjiCatchAdapter.KanjiCatchData nullData = new KanjiCatchAdapter.KanjiCatchData();
                rightList.add(nullData);
                leftList.add(nullData);
            }

            // 正解位置右か左か決定
            int randomSide = random.nextInt(2); // 0:右, 1:左

            KanjiCatchAdapter.KanjiCatchData correctData = new KanjiCatchAdapter.KanjiCatchData();
            // GAME_METHOD_MEANING shows the meaning and GAME_METHOD_READING the reading. For any
            // other method the text is not assigned.
            switch (GameManager.getInstance().getGameMethod()) {
                case GameManager.GAME_METHOD_MEANING: { // 意味
                    correctData.text = kanjiData.meaning;
                    break;
                }
                case GameManager.GAME_METHOD_READING: { // 読み
                    correctData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), kanjiData.kanji_no).vocabulary_reading;
                    break;
                }
            }
            // The tag "correct_i", e.g. "correct_2" for the third word, is set on the entry and
            // pushed to the front of correctTags.
            correctTags.add(0, correctData.tag = String.format("correct_%d", i));

            if (GameManager.CATCH_CORRECT_RIGHT == randomSide) {
                // 右が正解
                rightList.add(correctData);

                // 左にnull追加
                leftList.add(new KanjiCatchAdapter.KanjiCatchData());
            } else {
                // 左が正解
                leftList.add(correctData);

                // 右にnull追加
                rightList.add(new KanjiCatchAdapter.KanjiCatchData());
            }

            // ダミーの数を算出（ランダム）
            int dummyCount = (4 - random.nextInt(4));
            // ダミーの数分の処理
            for (int dummy = 0; dummy < dummyCount; dummy++) {
                // ダミーランダム
                T_kanji.T_Kanji_Data dummyKanjiData = otherList.get(random.nextInt(otherList.size()));

                // 箇所の間を算出（ランダム）
                int nullCount = (4 - random.nextInt(3));

                // 箇所の間指定
                for (int nullData = 0; nullData < nullCount; nullData++) {
                    rightList.add(new KanjiCatchAdapter.KanjiCatchData());
                    leftList.add(new KanjiCatchAdapter.KanjiCatchData());
                }

                // Tag "dummy_miss_word", e.g. "2_miss_3" for the third dummy of the fourth word,
                // so tags are unique within a round.
                String dummyTag = String.format("%d_miss_%d", dummy, i);
                KanjiCatchAdapter.KanjiCatchData dummyData = new KanjiCatchAdapter.KanjiCatchData();
                dummyData.tag = dummyTag;
                switch (GameManager.getInstance().getGameMethod()) {
                    case GameManager.GAME_METHOD_MEANING: { // 意味
                        dummyData.text = dummyKanjiData.meaning;
                        break;
                    }
                    case GameManager.GAME_METHOD_READING: { // 読み
                        dummyData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), dummyKanjiData.kanji_no).vocabulary_reading;
                        break;
                    }
                }

                // ダミーをランダムで追加
                int addRandom = random.nextInt(2);
                // The dummy goes to one column at random and its tag is recorded only in that
                // column's miss list.
                if (0 == addRandom) {
                    // 右に追加
                    rightList.add(dummyData);

                    // 左にnull追加
                    leftList.add(new KanjiCatchAdapter.KanjiCatchData());

                    // miss_tag保持
                    rightMissTag.add(dummyTag);
                } else {
                    // 左にWord追加
                    leftList.add(dummyData);

                    // 右にnull追加
                    rightList.add(new KanjiCatchAdapter.KanjiCatchData());

                    // miss_tag保持
                    leftMissTag.add(dummyTag);
                }
            }

            // 最後の単語の後は余白を多くする
            int margin2 = (i == 5) ? 8 : 2;
            for (int j = 0; j < margin2; j++) {
                KanjiCatchAdapter.KanjiCatchData nullData = new KanjiCatchAdapter.KanjiCatchData();
                rightList.add(nullData);
                leftList.add(nullData);
            }

            // Front insertion keeps these lists in the same reversed order as correctTags.
            rightMissTagLists.add(0, rightMissTag);
            leftMissTagLists.add(0, leftMissTag);
        }


        // ゲームマネージャーに全ゲームデータをセット
        leftManager.setAllGameData(leftList, correctTags, leftMissTagLists, 0);
        // Both managers get the same correctTags list but their own rows and miss lists, so each
        // can match only the tags placed in its own column.
        rightManager.setAllGameData(rightList, correctTags, rightMissTagLists, 0);
    }

    /**
     * Debounce: the first call opens a 1.5-second window and returns false; calls inside that
     * window return true.
     */
    boolean block = false;
    private boolean block() {
        if (block) {
            return true;
        } else {
            block = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    block = false;
                }
            }, 1500);
            return false;
        }
    }

    /**
     * 【ゲームデータ】セット
     */
    private void changeGameData() {

        // ブロックチェック
        if (block()) {
            return;
        }

        // Checked before the posted update raises the index. Example with six words: calls one to
        // six show the words, and the seventh unblocked call ends the game.
        if (gameDataList.size() <= currentGameIndex) {
            // 終了
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    endGame();
                }
            });
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads from the end: index 0 shows the last selected word, matching index 0 of
                // the tag lists.
                T_kanji.T_Kanji_Data data = gameDataList.get(gameDataList.size() - 1 - currentGameIndex);
                Log.e("data", "単漢字　＝＝＝＝＝＝＝ " + data.single_kanji);
                // 単漢字を表示
                ((TextView) findViewById(R.id.textview_packman_over)).setText(data.single_kanji);
                findViewById(R.id.textview_packman_over).setVisibility(View.VISIBLE);

                // 該当項目表示有効化
                if (currentGameIndex > 0) {
                    charaLabelShowRed();
                }

                // 該当項目設定・更新
                if (leftManager != null && rightManager != null) {
                    // Both columns switch to the same word index so each knows which tags now
                    // count as correct or miss.
                    leftManager.changeCurrentIndex(currentGameIndex);
                    rightManager.changeCurrentIndex(currentGameIndex);

                    // 表示位置変更チェック
                    leftManager.checkReverce();
                    rightManager.checkReverce();
                }

                // Quizデータの現在のId設定・更新
                currentGameIndex++;
            }
        });
    }

    /**
     * 【キャラ】該当項目赤ラベル表示
     */
    private void charaLabelShowRed() {
        ((TextView) findViewById(R.id.textview_packman_over)).setTextColor(Color.RED);

        // 1秒待機後
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                charaLabelShowBlack();
            }
        }, 1000);
    }

    /**
     * 【キャラ】該当項目黒ラベル表示
     */
    private void charaLabelShowBlack() {
        ((TextView) findViewById(R.id.textview_packman_over)).setTextColor(Color.BLACK);
    }

    /**
     * 【ゲームスピード】レベル設定
     */
    private void setGameSpeedLavel() {
        // getGameSpeed must return 0, 1 or 2; any other value is outside this array and throws.
        String[] lavelNames = new String[3];
        lavelNames[0] = "slow";
        lavelNames[1] = "Normal";
        lavelNames[2] = "High";

        String lavelName = lavelNames[GameManager.getInstance().getGameSpeed()];

        ((TextView) findViewById(R.id.textview_speed)).setText(lavelName);
    }

    boolean block2 = false;
    /**
     * Same 1.5-second debounce as block, kept separately for score updates.
     */
    private boolean block2() {
        if (block2) {
            return true;
        } else {
            block2 = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    block2 = false;
                }
            }, 1500);
            return false;
        }
    }

    /**
     * 【スコア】更新
     */
    private void updateScore() {

        // ブロックチェック
        if (block2()) {
            return;
        }

        // A call inside the block2 window leaves the shown score unchanged until a later unblocked
        // call; endGame's call refreshes it only if the window has closed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String scoreText = String.format("%d / %d", correctCount, MAX_GAME_LENGTH);
                ((TextView) findViewById(R.id.textview_score)).setText(scoreText);
        }
        });
    }


    @Override
    public void clickQuizTop(View v) {
        showPauseView();
    }

    /**
     * ポーズ表示
     */
    private void showPauseView() {
        // 止める
        if (!isStarting && !isEnd) {
            // Music and frame loop stop before the blur snapshot of the root view is taken, so the
            // overlay shows a still frame.
            GameManager.getInstance().pauseBgmPlayer();
            FPSManager.stop();
            createBlurImage(getViewBitmap(findViewById(R.id.view_root)), (ImageView) findViewById(R.id.pop_top_blur_image));
            // 止めるView表示
            findViewById(R.id.view_pause).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before the game starts or after it ends, "No" only hides the overlay. During play it hides
     * it and runs a 3, 2, 1, GO countdown of one second per step before restarting the frame loop
     * and music.
     */
    @Override public void clickTopNo(View v) {

        // スタート後に「いいえ」のみ3、2、1カウンター処理
        if (isStart && !isEnd) {

            // カウントダウン用ハンドラ
            Handler handler = new Handler();

            // GO文言
            final View goView = findViewById(R.id.view_go);

            // カウントダウン数字
            final TextView goNumView = (TextView) findViewById(R.id.view_go_num);
            goNumView.setVisibility(View.VISIBLE);
            goNumView.setText("3");

            // 3→2→1→GO→開始
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    goNumView.setText("2");

                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            goNumView.setText("1");

                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    goNumView.setVisibility(View.GONE);
                                    goView.setVisibility(View.VISIBLE);

                                    handler.postDelayed(new Runnable() {
                                        @Override public void run() {
                                            goView.setVisibility(View.GONE);
                                            // 開始
                                            FPSManager.start();
                                            GameManager.getInstance().restartBgmPlayer();
                                        }
                                    }, 1000);
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }, 1000);
        }

        // 止めるView非表示
        findViewById(R.id.view_pause).setVisibility(View.GONE);
    }

    @Override
    public void clickTopYes(View v) {
        // TOPへ戻る
        Intent intent = new Intent();
        // Returns to GameTopActivity, finishing the activities stacked above it.
        intent.setClass(getApplication(), GameTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Stackを開放して渡すActivityまでに出てきたActivityをのぞいて終了
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// Activityを既にスタックしている場合、最新のActivityを一番上に持ってくる
        startActivity(intent);
        backPushAnimation();
    }


    /**
     * isStart blocks repeated presses. isStarting is raised first so pausing is refused during the
     * countdown. After four one-second steps both columns run checkReverce, startGameAction begins
     * the frame loop and the music restarts.
     */
    public void onClickGameStart(View v) {
        Log.e("onClickGameStart", "========onClickGameStart===");
        if (isStart) {
            return;
        }

        isStarting = true;

        // Both columns test hits against the character's background view, the same view the drag
        // listener moves.
        leftManager.setHitBox(findViewById(R.id.packman_bg));
        rightManager.setHitBox(findViewById(R.id.packman_bg));

        GameManager.getInstance().playSoundCatchBgm();

        isStart = true;

        v.setVisibility(View.GONE);

        // カウントダウン用ハンドラ
        final Handler handler = new Handler();

        // GO文言
        final View goView = findViewById(R.id.view_go);

        // カウントダウン数字
        final TextView goNumView = (TextView) findViewById(R.id.view_go_num);
        goNumView.setVisibility(View.VISIBLE);
        goNumView.setText("3");

        // 3→2→1→GO→開始
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                goNumView.setText("2");

                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        goNumView.setText("1");

                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                goNumView.setVisibility(View.GONE);
                                goView.setVisibility(View.VISIBLE);

                                handler.postDelayed(new Runnable() {
                                    @Override public void run() {
                                        goView.setVisibility(View.GONE);

                                        // 開始
                                        leftManager.checkReverce();
                                        rightManager.checkReverce();
                                        startGameAction();

                                        GameManager.getInstance().restartBgmPlayer();
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * ゲーム開始アクション
     */
    private void startGameAction() {
        // Clearing isStarting re-enables the pause overlay now that play has begun.
        isStarting = false;
        // 表示スレッド
        FPSManager.setListener(new FPSManager.CallbackListener() {
            @Override public void run() {

                // 処理中の時は処理しない
                if (isProcessing) {
                    return;
                }
                // Set before the checks; changeRun clears it after moving both columns, and the
                // wait below holds this callback until then.
                isProcessing = true;

                // 当たり判定と正解チェック
                if (isLeft) {// 左にいるかの判定
                    // Only the column the character currently sits in is hit-checked; in the
                    // middle third neither is.
                    if (checkLeft()) {
                        Log.e("checkLeft()", "OK");
                    }
                } else if (isRight) {// 右にいるかの判定
                    if (checkRight()) {
                        Log.e("checkRight()", "OK");
                    }
                }

                // 通過音符判定処理
                if (leftManager.checkThrough() || rightManager.checkThrough()) {
                    throughNoteAction();
                }

                // 音符の自動移動処理
                mHandler.post(changeRun);

                // changeRunの完了を待つ
                while(isProcessing){
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        FPSManager.start();
    }

    /**
     * 左側当たり判定
     */
    private synchronized boolean checkLeft() {

        // hitCheck result 1 counts a catch, 2 plays the miss animation, and any other value does
        // nothing; synchronized keeps the two side checks from overlapping on this activity.
        if (isStart){
            // 当たり判定
            int hitResult = leftManager.hitCheck();
            if (hitResult == 1) {

                // ゲームデータを変更
                changeGameData();

                // Opens the one-second window in which a pass report is not counted as a miss.
                isCorrectAct = true;

                // スコア更新
                correctCount++;
                updateScore();

                // アニメーション
                correctAnimation();
                correctActRem();
                return true;
            } else if (hitResult == 2) {
                // アニメーション
                missAnimation();
            }
        }
        return false;
    }

    /**
     * 右側当たり判定
     */
    private synchronized boolean checkRight() {

        // Mirror of checkLeft for the right column, with the same result codes and order of steps.
        if (isStart) {
            // 当たり判定
            int hitResult = rightManager.hitCheck();
            if (hitResult == 1) {
                // ゲームデータを変更
                changeGameData();

                isCorrectAct = true;

                // スコア更新
                correctCount++;
                updateScore();

                // アニメーション
                correctAnimation();
                correctActRem();
                return true;
            } else if (hitResult == 2) {
                // アニメーション
                missAnimation();
            }
        }
        return false;
    }

    /**
     * Closes the catch grace window after one second.
     */
    private void correctActRem() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCorrectAct = false;
            }
        }, 1000);
    }

    /**
     * 通過アクション
     */
    private void throughNoteAction() {
       // Inside the grace window after a catch, a pass is ignored entirely: no miss count,
       // animation or advance.
       if (isCorrectAct) return;

        // エラーカウント処理
        missCount++;

        // アニメ−ション
        missAnimation();

        // ゲームデータ切り替え
        changeGameData();
    }

    /**
     * 【ミスアニメ】
     */
    private void missAnimation() {

        // キャラの衝突アニメ中は実行させない
        if (isCharaAnimating) {
            return;
        }

        // 効果音再生
        GameManager.getInstance().playSoudCatchMiss();

        // キャラのアニメセット
        mHandler.post(new Runnable() {
            @Override public void run() {
                // A fresh AnimationDrawable is loaded and started each time so the frame animation
                // runs from its first frame.
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(getApplication(), R.drawable.packman_miss);
                ((ImageView) findViewById((R.id.imageview_packman))).setImageDrawable(animation);
                animation.start();
            }
        });

        // フラグ管理
        redoFlag();
    }

    /**
     * 【正解アニメ】
     */
    private void correctAnimation() {

        // 効果音再生
        GameManager.getInstance().playSoundCatchSuccess();

        // キャラのアニメセット
        mHandler.post(new Runnable() {
            @Override public void run() {
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(getApplication(), R.drawable.packman_correct);
                ((ImageView) findViewById((R.id.imageview_packman))).setImageDrawable(animation);
                animation.start();
            }
        });

        // フラグ管理
        redoFlag();
    }

    /**
     * 衝突アニメーション中フラグを立て、1秒後に戻す
     */
    private void redoFlag() {
        // 衝突アニメーション中のフラグ
        isCharaAnimating = true;

        // 1秒後にアニメーション終了
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCharaAnimating = false;
            }
        }, 1000);
    }

    // フリックの座標を保持
    private void setPanGesture() {
        // Drags the character horizontally only, keeping the top and bottom captured at
        // ACTION_DOWN.
        findViewById(R.id.packman_bg).setOnTouchListener(new View.OnTouchListener() {

            // Bounds saved at ACTION_DOWN restore the character on release, cancel or after the
            // round ends; oldx is the previous raw x used for move deltas.
            private int pTop,pBtm,pLft,pRit,oldx;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int rawx = (int)event.getRawX();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isLeft = false;
                        isRight = false;
                        pTop = v.getTop();
                        pBtm = v.getBottom();
                        pLft = v.getLeft();
                        pRit = v.getRight();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // ｘ限界チェック
                        int left = v.getLeft();
                        // Moves by the raw x change since the previous event, then clamps the
                        // centre between leftMax and rightMax. Example, root 1080 px wide and view
                        // 200 px: the centre stays in 270–810, so left stays in 170–710.
                        left = left+(rawx-oldx);
                        int center = left+(v.getWidth()/2);
                        if (center >= rightMax) {
                            left = rightMax-(v.getWidth()/2);
                        } else if (center <= leftMax) {
                            left = leftMax-(v.getWidth()/2);
                        }

                        v.layout(
                                left,
                                pTop,
                                left+(v.getWidth()),
                                pBtm);

                        // 居場所調べ
                        int centerx = v.getLeft() + (v.getWidth()/2);
                        // Centre at or left of one third of the width marks the left column, at or
                        // right of two thirds the right column. With 1080 px, centre 350 is left,
                        // 500 is neither and 730 is right.
                        if (centerx <= leftPoint) {
                            isLeft = true;
                            isRight = false;
                        } else if (centerx >= rightPoint) {
                            isRight = true;
                            isLeft = false;
                        } else {
                            isLeft = false;
                            isRight = false;
                        }

                        // 終了処理だったら何もできないようにする
                        if (isEnd) {
                            isLeft = false;
                            isRight = false;
                            v.layout(pLft,pTop,pRit,pBtm);
                        }

                        // The move sound plays on every move event.
                        GameManager.getInstance().playSoundMove();

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isLeft = false;
                        isRight = false;
                        v.layout(pLft,pTop,pRit,pBtm);
                        break;

                    // Releasing snaps the character back to its start position and clears both
                    // sides, so catches need a held drag.
                    case MotionEvent.ACTION_UP:
                        isLeft = false;
                        isRight = false;
                        v.layout(pLft,pTop,pRit,pBtm);
                        break;
                }

                // Updated on every event, including ACTION_DOWN, so the first move is measured
                // from the touch-down point.
                oldx = rawx;

                // Returns false before the round starts, so the view's own touch handling receives
                // the event instead of it being consumed here.
                return isStart;// ゲームスタート前は false ,ゲームスタート後は true
            }
        });
    }


    int viewWidth = 0;

    int leftPoint = 0;
    int rightPoint = 0;

    int leftMax = 0;
    int rightMax = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // レイアウト（ViewのwidthとかViewの座標とか）を取得できるのはこのメソッド。
        // onCreateの後にこのメソッドが呼ばれる為、ここでViewの位置等を操作する

        viewWidth = findViewById(R.id.view_root).getWidth();// ルートview の幅を算出

        // Integer division: 1080 / 3 * 1 = 360 and 1080 / 3 * 2 = 720. These thresholds and the
        // clamp limits stay 0 until the first focus change and are recomputed on every later one.
        leftPoint = viewWidth / 3 * 1;
        rightPoint = viewWidth / 3 * 2;

        // Clamp limits at one and three quarters of the width, e.g. 270 and 810 for 1080 px.
        leftMax = viewWidth / 4 * 1;
        rightMax = viewWidth / 4 * 3;
    }

    @Override
    public void finish() {
        // Stops the frame loop so no frame callback keeps driving the columns after the activity
        // finishes.
        FPSManager.stop();
        super.finish();
    }

    /**
     * Does not call the base method, so back never leaves the screen directly; it opens the pause
     * overlay, whose Yes button returns to the game top.
     */
    @Override
    public void onBackPressed() {

        // ゲーム中に戻るボタンを押した際は終了させない
        showPauseView();
    }

    // Runnableで音符の自動移動処理呼び出し
    final Runnable changeRun =  new Runnable() {
        // One shared Runnable posted through mHandler every frame; clearing isProcessing last
        // releases the frame callback that is waiting for it.
        @Override
        public void run() {
            // 音符の自動移動処理
            leftManager.changePosition();
            rightManager.changePosition();

            isProcessing = false;
        }
    };

    /**
     * ナビゲーション戻るボタンクリックイベント
     * @param v クリックView
     */
    @Override
    public void clickNaviBack(View v) {
        // The navigation back button pauses the round in the same way as the system back key.
        showPauseView();
    }
}
