/*
 * Checks the kanji catch result screen against catch counts and speeds. It also drives two game
 * parts on their own: KanjiCatchManager filling a lane from adapter cells, and ScreenUpdateManager
 * calling a tick callback. The best score persists across the activities opened in one test, so
 * the order of launches in the result test matters. The ticker test uses real sleeps, draining the
 * main looper between them.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import static jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameTest.idle;
import static jp.jalvodor.KanjiApp.Device.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;

/** The result screen's rules, and the lane parts that other code calls. */
@RunWith(RobolectricTestRunner.class)
public class KanjiCatchRulesTest {
    Context app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    Activity result(int catches, int speed) {
        // The intent carries only the catch count; the speed is set on the GameManager singleton
        // before launch.
        GameManager.getInstance().setGameSpeed(speed);
        Intent i = new Intent(app, KanjiCatchGameResultActivity.class).putExtra("intent_result_catch_count", catches);
        return Robolectric.buildActivity(KanjiCatchGameResultActivity.class, i).setup().get();
    }

    void reset(Activity r, int button) {
        // Installed on every call, so the popup's task runs on the calling thread during the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the popup's blur shot task runs at once
        r.findViewById(R.id.textview_reset_btn).performClick();
        // Runs what the click posted, so the popup message is set before it is read.
        idle(0);
        assertEquals("Reset the best score?", text(r, R.id.textview_pop_message));
        r.findViewById(button).performClick();
        assertEquals(View.GONE, r.findViewById(R.id.view_pop).getVisibility());
    }

    @Test
    public void resultRatingBestScoreResetAndDice() {
        Activity r = result(2, GameManager.GAME_SPEED_SLOW);
        // Two catches at slow speed rate the lowest and become the first best.
        assertEquals(List.of("work hard again!", "2/6", "slow", "2/6"),
                List.of(text(r, R.id.text_animation_result1), text(r, R.id.textview_score), text(r, R.id.textview_speed), text(r, R.id.textview_best_score)));
        // One catch is worse and leaves the best at 2/6. Three rate Great! and six Perfect, each
        // raising the best, so more catches is better here.
        r = result(1, GameManager.GAME_SPEED_NORMAL);
        assertEquals("Normal", text(r, R.id.textview_speed));
        assertEquals("2/6", text(r, R.id.textview_best_score));
        r = result(3, GameManager.GAME_SPEED_NORMAL);
        assertEquals("Great!", text(r, R.id.text_animation_result1));
        assertEquals("3/6", text(r, R.id.textview_best_score));
        r = result(6, GameManager.GAME_SPEED_NORMAL);
        assertEquals("Perfect", text(r, R.id.text_animation_result1));
        assertEquals("6/6", text(r, R.id.textview_best_score));

        // No keeps 6/6, Yes clears it to "-", and afterwards even 0 catches becomes the best.
        reset(r, R.id.btn_no);
        assertEquals("6/6", text(r, R.id.textview_best_score));
        reset(r, R.id.btn_yes);
        assertEquals("-", text(r, R.id.textview_best_score));
        assertEquals("0/6", text(result(0, 1), R.id.textview_best_score));

        // dice: speed + 1, less the rolls the reward screen reports back
        r.findViewById(R.id.btn_view_reward).performClick();
        Intent reward = shadowOf(r).getNextStartedActivity();
        // This screen offers 2 dice. Reporting 1 used through the reward reply leaves 1 for the
        // next launch.
        assertEquals(2, reward.getIntExtra("intent_can_shake_dice_count", 0));
        shadowOf(r).receiveResult(reward, Activity.RESULT_OK, new Intent().putExtra("intent_use_dice_count", 1));
        r.findViewById(R.id.btn_view_reward).performClick();
        assertEquals(1, shadowOf(r).getNextStartedActivity().getIntExtra("intent_can_shake_dice_count", 0));

        // Back is ignored, and the menu button goes to the game top with CLEAR_TOP.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        r.findViewById(R.id.btn_back_gamemenu).performClick();
        Intent top = shadowOf(r).getNextStartedActivity();
        assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Builds one adapter cell from text, blank flag and view tag.
     */
    KanjiCatchAdapter.KanjiCatchData cell(String text, boolean blank, String tag) {
        KanjiCatchAdapter.KanjiCatchData d = new KanjiCatchAdapter.KanjiCatchData();
        d.text = text;
        d.isBlank = blank;
        d.tag = tag;
        return d;
    }

    @Test
    public void setGameDataLaysOutOneSetThroughTheAdapter() {
        // Hosts the game layout in a plain Activity, so the manager gets real lane views without
        // the game activity running.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.activity_kanjicatch_game);
        LinearLayout lane = host.findViewById(R.id.layout_left);
        GameManager.getInstance().setGameMethod(GameManager.GAME_METHOD_MEANING);
        KanjiCatchManager m = new KanjiCatchManager(app, host.findViewById(R.id.scrollview_left), lane);
        // A non-blank cell with no text gets a drawable in its blank image, a blank cell gets
        // none, and the tagged cell shows its text.
        m.setGameData(new ArrayList<>(List.of(cell(null, false, null), cell(null, true, null), cell("one", false, "correct_0"))),
                true, new ArrayList<>());
        // Lets the layout work the call posted run before the lane is inspected.
        idle(100);
        assertEquals(3, lane.getChildCount());
        assertNotNull(((ImageView) lane.getChildAt(0).findViewById(R.id.imageview_blank)).getDrawable());
        assertNull(((ImageView) lane.getChildAt(1).findViewById(R.id.imageview_blank)).getDrawable());
        assertEquals(List.of("one"), Device.texts(lane.findViewWithTag("correct_0")));

        // a second set replaces the first; the reading method drops the brackets
        GameManager.getInstance().setGameMethod(GameManager.GAME_METHOD_READING);
        // A second call replaces the lane's children. In the reading method "[ひと]つ" shows as
        // "ひとつ", and the tag lands on the cell's root view.
        m.setGameData(new ArrayList<>(List.of(cell("[ひと]つ", false, "correct_1"))), true, new ArrayList<>());
        idle(100);
        assertEquals(1, lane.getChildCount());
        assertEquals(List.of("ひとつ"), Device.texts(lane));
        assertEquals("correct_1", lane.getChildAt(0).getTag());
    }

    int ticks;

    void run(int ms) throws InterruptedException {
        // Uses real 10 ms sleeps, draining due looper work after each, because the ticker works on
        // real time rather than the looper clock.
        for (int t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            idle(0);
        }
    }

    @Test
    public void screenUpdateCallbackTicksWhileAllowed() throws Exception {
        ScreenUpdateManager s = ScreenUpdateManager.sharedInstance();
        // Repeated calls give the same instance until it is stopped.
        assertSame(s, ScreenUpdateManager.sharedInstance());
        s.setCallback(() -> ticks++);
        s.onStart();
        run(300);
        assertTrue(ticks > 3);
        s.onPause();
        // The 50 ms lets a tick already under way land before the count is taken; after that, 200
        // ms bring none.
        run(50);
        int paused = ticks;
        run(200);
        assertEquals(paused, ticks);
        s.onRestart();
        run(200);
        assertTrue(ticks > paused + 3);
        // Stopping makes the next sharedInstance call build a new manager, which is started at
        // once while the old task may still be ending.
        s.onStop();
        // started again at once, before the stopped task has ended: a new task ticks, and stays shared
        ScreenUpdateManager t = ScreenUpdateManager.sharedInstance();
        assertNotSame(s, t);
        t.setCallback(() -> ticks++);
        t.onStart();
        int stopped = ticks;
        run(300);
        assertTrue(ticks > stopped + 3);
        assertSame(t, ScreenUpdateManager.sharedInstance());
        t.onStop();
        run(200);
        // Stopping t likewise means the next request gets a new instance.
        assertNotSame(t, ScreenUpdateManager.sharedInstance());
    }
}
