/*
 * Builds the game top screen, which is the hub for starting either card game or opening the reward
 * and kanji table screens. Fonts are applied once in onCreate. The two game buttons slide in from
 * the right on the first resume of this instance. Each resume releases GameManager's data. The two
 * game click handlers store the chosen type in the GameManager singleton before launching the
 * kanji selection screen. Forward navigation plays pushAnimation and finish plays
 * backPushAnimation.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.KanjiTableActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.FontUtil;

/**
 * ゲームトップ画面
 */
public class GameTopActivity extends AppBaseActivity {

    /**
     * animation1 also acts as a first-run flag: it stays null until animInFromRight runs, so
     * returning here from a child screen does not replay the slide-in.
     */
    private Animation animation1;
    private Animation animation2;

    // /////////////////////////////////////////////////////////////////////////
    // Override Activity Method
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_top);
        setFont();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume animates; later resumes find animation1 already set.
        if (null==this.animation1) {
            animInFromRight();
        }
        // Runs on every resume, including the return from a game screen, so GameManager's data is
        // released whenever this screen comes back to the front.
        GameManager.getInstance().releaseAllData();
    }

    private void setFont() {
        TextView textview = (TextView) findViewById(R.id.change_title);
        FontUtil.setFont(textview, "FiraSans-LightItalic.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_title_concentration);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_title_kanjicatch);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_title_rewardstate);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
        textview = (TextView) findViewById(R.id.textview_top_kanjitable);
        FontUtil.setFont(textview, "CSPraJad-Italic.otf", getApplication());
    }


    // /////////////////////////////////////////////////////////////////////////
    // Override BaseActivity Method
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void finish() {
        super.finish();
        // Plays the back transition after finishing, the reverse of the pushAnimation used when
        // moving forward.
        backPushAnimation();
    }


    // /////////////////////////////////////////////////////////////////////////
    // for Event
    // /////////////////////////////////////////////////////////////////////////
    /**
     * 神経衰弱ボタン押下
     * @param v [View]
     */
    @SuppressWarnings("unused")
    public void onClickPelmanismGame(View v) {
        int gameType = GameManager.GAMETYPE_CONCENTRATION;
        // The type is stored both in the singleton and in the intent extra, so the selection
        // screen can read it from either.
        GameManager.getInstance().setGameType(gameType);
        // 漢字選択画面へ遷移
        Intent intent = new Intent(getApplication(), GameKanjiSelectActivity.class);
        intent.putExtra("intent_game_type", gameType);
        startActivity(intent);
        pushAnimation();
    }

    /**
     * KanjiCatchボタン押下
     * @param v [View]
     */
    @SuppressWarnings("unused")
    public void onClickKanjiCatchGame(View v) {
        int gameType = GameManager.GAMETYPE_KANJICATCH;
        GameManager.getInstance().setGameType(gameType);
        // 漢字選択画面へ遷移
        Intent intent = new Intent(getApplication(), GameKanjiSelectActivity.class);
        intent.putExtra("intent_game_type", gameType);
        startActivity(intent);
        pushAnimation();
    }

    /**
     * 報酬状況画面ボタン押下
     * @param v [View]
     */
    @SuppressWarnings("unused")
    public void onClickRewardState(View v) {
        // 報酬画面へ遷移
        Intent intent = new Intent(getApplicationContext(), RewordActivity.class);
        intent.putExtra("intent_reward_state_flag", true);
        startActivity(intent);
        pushAnimation();
    }

    /**
     * 漢字表ボタン押下
     * @param v [View]
     */
    @SuppressWarnings("unused")
    public void onClickKanjiTable(View v) {
        // 漢字表画面へ遷移
        Intent intent = new Intent(getApplicationContext(), KanjiTableActivity.class);
        startActivity(intent);
        pushAnimation();
    }


    /*==========ボタンアニメーション==========*/

    private void animInFromRight() {

        // Two separate Animation objects are loaded because each carries its own start offset;
        // sharing one would start both buttons at the same moment.
        this.animation1 = loadAnimation(R.anim.in_from_right);
        this.animation2 = loadAnimation(R.anim.in_from_right);

        // The offsets stagger the buttons: the pelmanism button moves from 500 to 800 ms, and the
        // catch button from 560 to 860 ms.
        this.animation1.setStartOffset(500);
        this.animation1.setDuration(300);
        View pelmanismButton = findViewById(R.id.start_pelmanism_button);
        pelmanismButton.setAnimation(this.animation1);

        this.animation2.setStartOffset(560);
        this.animation2.setDuration(300);
        View kanjiCatchButton = findViewById(R.id.start_kanji_catch_button);
        kanjiCatchButton.setAnimation(this.animation2);
    }


}
