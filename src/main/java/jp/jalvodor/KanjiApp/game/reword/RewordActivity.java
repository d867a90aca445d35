/*
 * Runs the reward board, where the marker's position is stored as a point from 0 to 47 in the
 * preference "intent_reward_now_point" and each dice roll moves it one space per pip, redrawing
 * the map image after every step. The number of rolls comes from the launching intent, and finish
 * returns the number spent. init resets a finished board, builds or reuses the eight stamp names
 * kept as a comma list, draws the marker and picks the bottom panel; when
 * "intent_reward_state_flag" is set, the screen only shows progress. A roll runs two AsyncTasks in
 * sequence, first spinning the dice face and then walking the marker, with view work posted
 * through mHandler; isDiceRoll blocks taps until checkDice clears it. Stamps awarded at eight
 * fixed points can be reopened from the map and saved as PNG files, through MediaStore on Android
 * 10 and above or into a folder on external storage below that.
 */
package jp.jalvodor.KanjiApp.game.reword;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiApp.util.FontUtil;

/**
 * The board has 48 positions, 0 (START) to 47 (GOAL). JIS_NAMES and jisDrawables are both indexed
 * by that position, and diceResouce is indexed by the face value minus one.
 */
public class RewordActivity extends AppBaseActivity
{
    /**
     * Request code passed to requestPermissions in saveBitmap and matched in
     * onRequestPermissionsResult to retry the save.
     */
    static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 1000;


    /**
     * Display name for each board position, shown in the reward-state panel. There are 48 entries,
     * so index 47 is GOAL, and makeRewardStateText clamps larger points to it.
     */
    static final String[] JIS_NAMES = {
            "START",
            "HOKKAIDO",
            "AOMORI",
            "IWATE",
            "MIYAGI",
            "AKITA",
            "YAMAGATA",
            "FUKUSHIMA",
            "IBARAKI",
            "TOCHIGI",
            "GUNMA",
            "SAITAMA",
            "CHIBA",
            "TOKYO",
            "KANAGAWA",
            "NIIGATA",
            "TOYAMA",
            "ISHIKAWA",
            "FUKUI",
            "YAMANASHI",
            "NAGANO",
            "GIFU",
            "SHIZUOKA",
            "AICHI",
            "MIE",
            "SHIGA",
            "KYOTO",
            "OSAKA",
            "HYOGO",
            "NARA",
            "WAKAYAMA",
            "TOTTORI",
            "SHIMANE",
            "OKAYAMA",
            "HIROSHIMA",
            "YAMAGUCHI",
            "TOKUSHIMA",
            "KAGAWA",
            "EHIME",
            "KOCHI",
            "FUKUOKA",
            "SAGA",
            "NAGASAKI",
            "KUMAMOTO",
            "OITA",
            "MIYAZAKI",
            "KAGOSHIMA",
            "GOAL"
    };

    /**
     * Map image for each position, used as the end frame of the animated cross-fade;
     * setNowJISPoint caps the index at 47, so a point past the goal still finds an entry.
     */
    static final int jisDrawables[] = {
            R.drawable.jis_000,
            R.drawable.jis_001,
            R.drawable.jis_002,
            R.drawable.jis_003,
            R.drawable.jis_004,
            R.drawable.jis_005,
            R.drawable.jis_006,
            R.drawable.jis_007,
            R.drawable.jis_008,
            R.drawable.jis_009,
            R.drawable.jis_010,
            R.drawable.jis_011,
            R.drawable.jis_012,
            R.drawable.jis_013,
            R.drawable.jis_014,
            R.drawable.jis_015,
            R.drawable.jis_016,
            R.drawable.jis_017,
            R.drawable.jis_018,
            R.drawable.jis_019,
            R.drawable.jis_020,
            R.drawable.jis_021,
            R.drawable.jis_022,
            R.drawable.jis_023,
            R.drawable.jis_024,
            R.drawable.jis_025,
            R.drawable.jis_026,
            R.drawable.jis_027,
            R.drawable.jis_028,
            R.drawable.jis_029,
            R.drawable.jis_030,
            R.drawable.jis_031,
            R.drawable.jis_032,
            R.drawable.jis_033,
            R.drawable.jis_034,
            R.drawable.jis_035,
            R.drawable.jis_036,
            R.drawable.jis_037,
            R.drawable.jis_038,
            R.drawable.jis_039,
            R.drawable.jis_040,
            R.drawable.jis_041,
            R.drawable.jis_042,
            R.drawable.jis_043,
            R.drawable.jis_044,
            R.drawable.jis_045,
            R.drawable.jis_046,
            R.drawable.jis_047
    };

    /**
     * Face images for the values 1 to 6; changeDice reads diceResouce[diceNum - 1], so a roll of 1
     * shows dice_001.
     */
    static final int diceResouce[] = {
            R.drawable.dice_001,
            R.drawable.dice_002,
            R.drawable.dice_003,
            R.drawable.dice_004,
            R.drawable.dice_005,
            R.drawable.dice_006
    };

    /**
     * Set by checkReset when the goal was reached, then read and cleared by checkStampData so that
     * a new board also gets a new set of stamps.
     */
    boolean isReset = false;
    /**
     * True from a dice tap until checkDice runs after the roll; doTapDice and onClickMapPoint
     * ignore taps while it is set.
     */
    boolean isDiceRoll = false;
    ImageView firstJIS = null;

    /**
     * Face of the current roll, 1 to 6. stopDice copies it before changeJIS counts it down to 0,
     * one step at a time on the UI thread.
     */
    int diceNum = 0;
    /**
     * Position before the current roll began, used by checkPassStampPoint to find the first stamp
     * the roll could reach.
     */
    int startNum = 0;

    /**
     * Rolls left, starting from the intent extra and decremented by each accepted tap.
     */
    int diceCount = 0;

    /**
     * Rolls spent on this screen, returned to the caller from finish.
     */
    int useDiceCount = 0;

    /**
     * Name and bitmap of the stamp last shown by showStamp. They stay set after the overlay is
     * closed and supply the file name and pixels for a save.
     */
    String stampString = "";
    Bitmap stampImage = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reword);


        init();
    }


    private void init()
    {
        setNavigationTitle("Reward Status");

        // Defaults to 0 when the extra is missing, which keeps the dice panel hidden in checkDice.
        diceCount = getIntent().getIntExtra("intent_can_shake_dice_count", 0);

        firstJIS = (ImageView)findViewById(R.id.imageview_first_jis);

        changeCountLabel();


        //リセット判定
        checkReset();

        //スタンプデータの作成
        checkStampData();


        // Drawn without animation after checkReset, so a reset board shows position 0 right away.
        setNowJISPoint(false);

        checkDice();

        setFont();
    }

    /**
     * Uses two typefaces: the dice count uses IwaTxtPro, and every other label and button set here
     * uses FiraSans Light Italic.
     */
    private void setFont()
    {
        FontUtil.setFont(((TextView)findViewById(R.id.textview_title_challengetimes)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((TextView)findViewById(R.id.textview_dice_count)), "IwaTxtPro-Db_app.otf", getApplication());

        FontUtil.setFont(((TextView)findViewById(R.id.textview_gray1)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((TextView)findViewById(R.id.textview_gray2)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((TextView)findViewById(R.id.textview_gray3)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((TextView)findViewById(R.id.textview_next_point)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((TextView)findViewById(R.id.textview_point_name)), "FiraSans-LightItalic.otf", getApplication());


        FontUtil.setFont(((Button)findViewById(R.id.button_tryagain)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((Button)findViewById(R.id.button_gametop)), "FiraSans-LightItalic.otf", getApplication());
        FontUtil.setFont(((Button)findViewById(R.id.button_stampsave)), "FiraSans-LightItalic.otf", getApplication());

    }


    /**
     * Refreshed on init and after each accepted tap, so the label matches diceCount.
     */
    private void changeCountLabel()
    {
        ((TextView)findViewById(R.id.textview_dice_count)).setText(String.format("%d", diceCount));
    }


    /*********************************************************************************************************************************************
     リセットの判定と、現在のマーカーのポイントの設定
     *********************************************************************************************************************************************/


    private void checkReset()
    {
        // In reward-state mode the board is only displayed, so a finished board is left as it is.
        if(getIntent().getBooleanExtra("intent_reward_state_flag", false) == true) return;

        //現在のポイント
        int point = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication());

        // 47 is the goal. Reaching or passing it on an earlier visit sends the marker back to 0
        // and flags the stamps for renewal; for example, a stored 50 becomes 0 with isReset set.
        if(point >= 47)
        {
            isReset = true;
            AppUtils.setPrefInt("intent_reward_now_point", 0, getApplication());
        }

    }


    private void checkStampData()
    {
        // Builds the list only when nothing is stored yet or checkReset has just reset the
        // position; otherwise the stored stamps are kept, so the map keeps showing the same ones.
        if(AppUtils.getPrefString("reward_stamp_data_list", null, getApplication()) == null || isReset == true)
        {
            isReset = false;
            // Only the first column of each CSV row is used, and the CSV needs at least eight
            // rows, since rows 0 to 7 are read after shuffling.
            List<String[]> alphbetList = CSVFile.loadCSV(getResources(), "stampData.csv");
            Collections.shuffle(alphbetList);

            String resultText = alphbetList.get(0)[0];
            // Joins the names of the first eight shuffled rows with commas, one per stamp point in
            // order; showStamp splits on the same comma.
            for(int i = 1; i < 8; i++)
            {
                resultText = resultText + "," + alphbetList.get(i)[0];
            }

            AppUtils.setPrefString("reward_stamp_data_list", resultText, getApplication());
        }
    }



    /**
     * Reads the stored position and shows its map image, either set at once or cross-faded with a
     * sound when isAnim is true.
     */
    private void setNowJISPoint(boolean isAnim)
    {
        //現在のポイント
        int point = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication());
        // The stored position can exceed 47 after a long final roll, so it is capped before
        // indexing the 48-entry image tables.
        if(point > 47) point = 47;

        // The asset name is zero-padded to three digits, so position 5 loads jis/jis_005.png; only
        // the non-animated branch uses this bitmap.
        Bitmap bitmap = AssetsUtil.getInstance().getAssetsImage(getResources(), String.format("jis/jis_%03d.png", point));

        if(isAnim == true)
        {
            // Fades from whatever the view shows now to the resource for the new position over 250
            // ms, with the first layer fading out as the second fades in.
            TransitionDrawable transitionDrawable =
                    new TransitionDrawable(
                            new Drawable[] {firstJIS.getDrawable(), ContextCompat.getDrawable(getApplication(), jisDrawables[point])});
            transitionDrawable.setCrossFadeEnabled(true);
            firstJIS.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(250);


            // Creates a new player for each step; the completion listener releases it, so repeated
            // steps do not keep players open.
            final MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(this.getResources(), "game/se/reward/putting_a_jar.mp3");

            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    }
            );
            mediaPlayer.start();


        }
        else
        {
            firstJIS.setImageBitmap(bitmap);
        }
    }


    private void checkDice()
    {
        // Reward-state mode only shows progress: the dice and retry panels are hidden, and the
        // position name and the distance to the next stamp are filled in.
        if(getIntent().getBooleanExtra("intent_reward_state_flag", false) == true)
        {
            //サイコロ振れない

            findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.GONE);
            findViewById(R.id.view_bottom_try_btns).setVisibility(View.GONE);
            findViewById(R.id.view_bottom_rewardstate).setVisibility(View.VISIBLE);

            makeRewardStateText();
        }
        else
        {
            // Re-enables the dice button that doTapDice disabled.
            findViewById(R.id.btn_dice).setEnabled(true);
            findViewById(R.id.imageview_tapstart).setVisibility(View.VISIBLE);

            //ボタンの判定
            if(diceCount > 0 && AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication()) < 47)
            {
                // The dice panel is shown only while rolls remain and the goal is not reached;
                // otherwise the retry and game-top buttons replace it.
                findViewById(R.id.imageview_tapstart).setVisibility(View.VISIBLE);


                findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.VISIBLE);
                findViewById(R.id.view_bottom_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_try_btns).setVisibility(View.GONE);

            } else {

                findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_try_btns).setVisibility(View.VISIBLE);
            }
        }

        // Clearing the flag here ends the roll lock, since stopDice calls checkDice one second
        // after the marker stops.
        isDiceRoll = false;

    }


    /**
     * Shows the current position's name and how many spaces remain to the next stamp point.
     */
    private void makeRewardStateText()
    {
        setNowJISPoint(false);

        int point = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication());
        if(JIS_NAMES.length <= point) point = JIS_NAMES.length - 1;
        ((TextView)findViewById(R.id.textview_point_name)).setText(JIS_NAMES[point]);

        // Positions that award a stamp, in the same order as the stamp names stored by
        // checkStampData.
        int stamp[] = {1,7,13,20,27,34,40,47};

        int nextPoint = 0;
        // Takes the first stamp strictly ahead. At position 10 the distances are -9, -3, then 3,
        // so 3 is shown; at position 47 no stamp is ahead, and the loop ends with 47 - 47 = 0.
        for(int i = 0; i < 8; i++)
        {
            nextPoint = stamp[i] - point;
            if(nextPoint > 0) break;
        }

        ((TextView)findViewById(R.id.textview_next_point)).setText(String.format("%d", nextPoint));

    }


    /*********************************************************************************************************************************************
     サイコロの処理
     *********************************************************************************************************************************************/


    public void onClickMapPoint(View pViews)
    {
        // The view's tag holds the map position as a number. Taps during a roll, or on a position
        // the marker has not reached yet, are ignored.
        if(isDiceRoll == true) return;
        if(AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication()) < Integer.parseInt(pViews.getTag().toString())) return;

        // Opened from the map, the stamp fades in without the award sound.
        showStamp(Integer.parseInt(pViews.getTag().toString()), true);

    }



    private void showStamp(int pPoint, boolean pIsAnim)
    {
        // Maps a stamp position to its index in the comma list, so 20 gives 3; any other value
        // keeps index 0.
        int stampIndex = 0;
        if(pPoint == 1) stampIndex = 0;
        else if(pPoint == 7) stampIndex = 1;
        else if(pPoint == 13) stampIndex = 2;
        else if(pPoint == 20) stampIndex = 3;
        else if(pPoint == 27) stampIndex = 4;
        else if(pPoint == 34) stampIndex = 5;
        else if(pPoint == 40) stampIndex = 6;
        else if(pPoint == 47) stampIndex = 7;


        //スタンプ
        String stamp = AppUtils.getPrefString("reward_stamp_data_list", null, getApplication());

        // With no stored list nothing is shown, and stampString and stampImage keep their previous
        // values.
        if(stamp != null)
        {
            String stampList[] = stamp.split(",");

            // Kept for onClickSaveStamp, which names the file after this stamp and writes this
            // bitmap.
            stampString = stampList[stampIndex];
            Bitmap bitmap = AssetsUtil.getInstance().getAssetsImage(getResources(), String.format("stamp/%s.png", stampList[stampIndex]));

            View stampView = findViewById(R.id.view_stamp);
            stampView.setVisibility(View.VISIBLE);
            ((ImageView)stampView.findViewById(R.id.imageview_stamp)).setImageBitmap(bitmap);

            stampImage = bitmap;

            // Captures the root view and passes it, with pop_top_blur_image, to createBlurImage
            // for the blurred backdrop behind the stamp.
            Bitmap screenshot = getViewBitmap(findViewById(R.id.root_view));
            ImageView imageView = (ImageView)findViewById(R.id.pop_top_blur_image);
            createBlurImage(screenshot, imageView);


            // pIsAnim is true from a map tap and false when a roll reaches the stamp; the roll
            // case plays a hit sound instead of the fade.
            if(pIsAnim)
            {
                Animation fadeIn = loadAnimation(R.anim.fade_in);
                fadeIn.setDuration(250);
                stampView.startAnimation(fadeIn);
            }
            else
            {
                final MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(this.getResources(), "game/se/reward/orch_hit02.mp3");

                mediaPlayer.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        }
                );
                mediaPlayer.start();
            }

        }
    }


    public void doTapDice(View pView)
    {

        Log.e("dotapDiceNum", "diceCount" + diceCount + " isdiceroll " + isDiceRoll);
        // Refuses the tap when no rolls remain or a roll is still running.
        if(diceCount <= 0 || isDiceRoll == true) return;

        // Locks out further dice taps and map stamps until checkDice clears the flag after the
        // marker stops.
        isDiceRoll = true;

        pView.setEnabled(false);
        findViewById(R.id.imageview_tapstart).setVisibility(View.INVISIBLE);

        // The roll is counted as spent before it runs, so useDiceCount already includes it if
        // finish is called mid-roll.
        diceCount --;
        useDiceCount ++;
        changeCountLabel();



        final MediaPlayer mediaPlayer = AssetsUtil.getInstance().getAssetsMediaFile(this.getResources(), "game/se/reward/diceRoll.mp3");

        mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                }
        );
        mediaPlayer.start();


        // Spins the face 100 times about 20 ms apart, roughly two seconds, then sets one more
        // random face and hands off to stopDice on the UI thread.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                for(int i = 0; i < 100; i ++)
                {
                    // changeDice はハンドラ経由で UI スレッドに投げる
                    onProgressUpdate();
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // The last face posted here becomes the roll; stopDice waits a second before
                // reading diceNum, which leaves time for the posted runnable to set it.
                changeDice();
                stopDice();
            }

            @Override
            protected void onProgressUpdate(Void... voids)
            {
                changeDice();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    private void changeDice()
    {
        mHandler.post(
                new Runnable()
                {
                    @Override
                    public void run() {
                        // A fresh Random each call gives 1 to 6; a value becomes the roll only if
                        // it is the last one set before stopDice reads it.
                        diceNum = new Random().nextInt(6) + 1;
                        ((ImageButton)findViewById(R.id.btn_dice)).setImageResource(diceResouce[diceNum - 1]);
                    }
                }
        );
    }


    private void stopDice()
    {
        //止まった

        startNum = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication());

        //マップの動きをスタート

        Log.e("実行", "==================================");
        Log.e("実行", "stopDice");
        Log.e("実行", "==================================");


        // Walks the marker on a worker thread: one second before the first step, then one step per
        // pip with a second after each, so a roll of 4 takes about five seconds before the checks
        // are posted.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Log.e("実行", "==================================");
                Log.e("実行", "doInBackground");
                Log.e("実行", "==================================");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // changeJIS が diceNum を減らすため、出目を先に保持しておく
                int rollCount = diceNum;
                for(int i = 0; i < rollCount; i ++)
                {
                    changeJIS();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // The stamp check runs at 500 ms and the panel refresh at 1000 ms, so the award
                // appears before checkDice clears isDiceRoll.
                mHandler.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run() {
                                checkPassStampPoint();
                            }
                        }, 500);

                mHandler.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run() {
                                checkDice();
                            }
                        }, 1000);
            }

            @Override
            protected void onProgressUpdate(Void... voids)
            {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Advances the stored position by one on the UI thread and queues an animated redraw; diceNum
     * drops by one per step and reaches 0 when the walk ends.
     */
    private void changeJIS()
    {
        mHandler.post(
                new Runnable()
                {
                    @Override
                    public void run() {

                        diceNum --;

                        // The position is not capped at 47, so from 45 a roll of 6 stores 51;
                        // setNowJISPoint and makeRewardStateText clamp it, and checkDice and
                        // checkReset compare it with 47.
                        int point = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication()) + 1;
                        AppUtils.setPrefInt("intent_reward_now_point", point, getApplication());

                        // The redraw is posted again, so it runs as its own message after the
                        // preference is written.
                        mHandler.post(
                                new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        setNowJISPoint(true);
                                    }
                                }
                        );
                    }
                }
        );

    }



    /**
     * Shows the stamp when this roll reached the first stamp point ahead of startNum. Stamp points
     * are at least six apart and a roll is at most 6, so one roll can reach no more than one
     * stamp.
     */
    private void checkPassStampPoint()
    {
        int stampPoint = 0;
        int stamp[] = {1,7,13,20,27,34,40,47};

        // 開始地点より先にある最初のスタンプ地点を探す
        for(int i = 0; i < 8; i ++)
        {
            // With startNum 10, points 1 and 7 give -9 and -3, and 13 gives 3, which breaks with
            // stampPoint 13; ending at 14 then shows stamp 13, while ending at 12 shows nothing.
            stampPoint = stamp[i];
            int distance = stampPoint - startNum;
            if(distance > 0) break;
            stampPoint = distance;
        }

        int point = AppUtils.getPrefInt("intent_reward_now_point", 0, getApplication());
        if(stampPoint - point <= 0)
        {
            showStamp(stampPoint, false);
        }
    }


    /*********************************************************************************************************************************************
     試してみるの処理
     *********************************************************************************************************************************************/


    public void doTapTryAgain(View pView)
    {

        // GAMETYPE_KANJICATCH goes back to the kanji catch game and any other type goes to
        // concentration. CLEAR_TOP with SINGLE_TOP reuses a running instance of that game and
        // closes the screens above it.
        if(GameManager.getInstance().getGameType() == GameManager.GAMETYPE_KANJICATCH)
        {
            Intent intent = new Intent();
            intent.setClass(getApplication(), KanjiCatchGameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tryagain_flag", true);
            startActivity(intent);

            backPushAnimation();
        }
        else
        {

            Intent intent = new Intent();
            intent.setClass(getApplication(), ConcentrationGameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tryagain_flag", true);
            startActivity(intent);

            backPushAnimation();

        }
    }


    public void onClickStampView(View pView)
    {
        findViewById(R.id.view_stamp).setVisibility(View.GONE);
    }


	public void doTapGameMenu(View v)
	{
		backGameTop();
	}


	// 表示中のBitmapオブジェクトをpngで保存
	public void onClickSaveStamp(View view) {
		// 外部ストレージに保存
		try {
			// The view argument is unused, so onRequestPermissionsResult can call this with null
			// to retry after a grant.
			saveBitmap(stampImage);
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException from either save path ends here with the alert.
			showAlert("Failed to save image");
		}
	}


	/**
	 * Called by saveBitmap only on Android 10 and above, where no permission is requested. It
	 * inserts a MediaStore image row named after the stamp and streams the PNG into the descriptor
	 * it opens.
	 */
	private void saveBitmapQ(Bitmap image) throws IOException
	{
		String fileName = stampString + ".png";
		Context context = getApplicationContext();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, fileName);
		ContentValues values = new ContentValues();

		String imageMIMEType = "image/png";
		ContentResolver resolver = getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, imageMIMEType);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);

		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");

		//Save Code
		FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
		// PNG is lossless, so the encoder ignores the quality value of 100.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();
		// Closing the stream closes the descriptor too, which completes the MediaStore entry.
		out.close();

		showAlert("You have saved a stamp!");
	}


	/**
	 * Chooses the save path by platform version: 10 and above goes through saveBitmapQ, while
	 * older versions write the file directly after the permission check for 6 to 9.
	 */
	public void saveBitmap(Bitmap image) throws IOException {
		// Android 6〜9 では書き込み権限を確認
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,};
			if(!hasPermissions(getApplicationContext(), permissions)){
				ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_EXTERNAL_STORAGE);
				// この処理は終了する。requestPermissions の結果で、この処理は再度呼ばれる想定。
				return;
			}
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			saveBitmapQ(image);
			return;
		}
		String fileName = stampString + ".png";

		// Uses a KanjiStamp folder directly under the external storage root; saving the same stamp
		// again writes to the same path and replaces the file.
		File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "KanjiStamp" + "/"); // 保存先ディレクトリ

		try {
			if(!dirFile.exists()){
				// If mkdir fails, the FileOutputStream below throws FileNotFoundException, an
				// IOException, which reaches the alert in onClickSaveStamp.
				dirFile.mkdir();
			}
		} catch (SecurityException securityException){
			securityException.printStackTrace();
			// SecurityException is unchecked, so it passes through onClickSaveStamp, whose catch
			// takes only IOException.
			throw securityException;
		}
		String saveFilePath = dirFile.getAbsolutePath() + "/" + fileName;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(saveFilePath); // ストリーム
			image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Closes the stream if it was opened, then rethrows so onClickSaveStamp shows the
			// failure alert.
			if (outputStream != null) outputStream.close();
			throw e;
		}
		// Registers the written file with MediaStore by its path in the _data column, with a PNG
		// MIME type.
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put("_data", saveFilePath);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		showAlert("You have saved a stamp!");
	}

    /**
     * Inserts a MediaStore row for the given file path, labelled image/jpeg.
     */
    private void registAndroidDB(final String path) {
        // アンドロイドのデータベースへ登録
        // (登録しないとギャラリーなどにすぐに反映されないため)
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put("_data", path);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Fills the shared alert overlay, which stays visible until onClickAlertBtn hides it.
     */
    private void showAlert(String message)
    {
        TextView textView_message = (TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message);
        textView_message.setText(message);
        findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
    }

    public void onClickAlertBtn(View view)
    {
        findViewById(R.id.alert_view).setVisibility(View.GONE);
    }

    /*
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish()
    {
        // Every close through finish reports the rolls spent, including 0 when none were used;
        // setResult comes before super.finish so the result reaches the caller.
        Intent intent = new Intent();
        intent.putExtra("intent_use_dice_count", useDiceCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

	/**
	 * Returns false at the first permission not granted. Below Android 6, or with a null context
	 * or list, it returns true without checking.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case  PERMISSION_REQUEST_EXTERNAL_STORAGE : {
				// Only the first result is read, matching the single permission requested in
				// saveBitmap; a grant reruns the save, and a denial shows the failure alert.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 許可された
					onClickSaveStamp(null);
				}else {
					// それでも拒否された時の対応
					showAlert("Failed to save image");
				}
				return;
			}

			default : {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
}
