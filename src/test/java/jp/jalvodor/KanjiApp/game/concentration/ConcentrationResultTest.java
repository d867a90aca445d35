/*
 * Drives the concentration result screen in Robolectric by launching it with a move count in its
 * intent and reading its views back. Within one test, activities opened through result() share the
 * best score kept in app preferences, so each later launch sees what earlier ones stored. reset()
 * clicks Reset and polls the main looper until the confirmation popup appears, because that popup
 * is shown only after background work. Reward and menu taps are checked through the intents the
 * screen starts, without opening the next screens.
 */
package jp.jalvodor.KanjiApp.game.concentration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static jp.jalvodor.KanjiApp.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;

/** The result screen as the game opens it: rating, best score and its reset, dice, menu. */
@RunWith(RobolectricTestRunner.class)
public class ConcentrationResultTest {

    Application app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    ConcentrationGameResultActivity result(int moves) {
        // The move count travels under "intent_result_cardopen", and setup() runs the activity
        // through create, start and resume. Each call builds a new instance.
        Intent intent = new Intent(app, ConcentrationGameResultActivity.class).putExtra("intent_result_cardopen", moves);
        return Robolectric.buildActivity(ConcentrationGameResultActivity.class, intent).setup().get();
    }

    static View pop(Activity a) {
        return a.findViewById(R.id.view_pop);
    }

    /** Taps Reset and waits for the confirmation that its background task shows. */
    static void reset(Activity a) throws Exception {
        a.findViewById(R.id.textview_reset_btn).performClick();
        // Polls at most 100 times, with 50 ms of real sleep followed by draining the main looper
        // each time. That gives the background work about 5 s to finish and post the popup.
        for (int i = 0; i < 100 && pop(a).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Asserting after the loop makes a popup that never appears fail here, not in the caller's
        // later Yes or No click.
        assertEquals(View.VISIBLE, pop(a).getVisibility());
        assertEquals("Reset the best score?", text(a, R.id.textview_pop_message));
    }

    @Test
    public void theRatingFollowsTheMoves() {
        // Each row pairs a move count with its expected rating. Up to 6 moves is Perfect, 7 to 12
        // is Great!, and 13 or more is the encouragement. The rows sit on both sides of each
        // boundary.
        Object[][] rows = {{0, "Perfect"}, {6, "Perfect"}, {7, "Great!"}, {12, "Great!"}, {13, "work hard again!"}};
        for (Object[] row : rows) {
            ConcentrationGameResultActivity r = result((Integer) row[0]);
            assertEquals(row[0].toString(), text(r, R.id.textview_score));
            assertEquals(row[1], text(r, R.id.text_animation_result1));
        }
    }

    @Test
    public void theBestScoreIsKeptWhenFewerAndResetByTheConfirmation() throws Exception {
        // With no best stored yet, 10 becomes the best. 12 is more moves and keeps 10, while 8 is
        // fewer and replaces it, so a lower count is better.
        assertEquals("10", text(result(10), R.id.textview_best_score));
        assertEquals("10", text(result(12), R.id.textview_best_score));
        ConcentrationGameResultActivity r = result(8);
        assertEquals("8", text(r, R.id.textview_best_score));

        reset(r);
        // No closes the popup and leaves the stored best untouched.
        r.findViewById(R.id.btn_no).performClick();
        assertEquals(View.GONE, pop(r).getVisibility());
        assertEquals("8", text(r, R.id.textview_best_score));

        reset(r);
        // Yes clears the best: the view shows "-", the preference holds -1, and the next result of
        // 15 becomes the new best even though it is worse than the old 8.
        r.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.GONE, pop(r).getVisibility());
        assertEquals("-", text(r, R.id.textview_best_score));
        assertEquals(-1, AppUtils.getPrefInt("concentration_bestscore", 0, app));
        assertEquals("15", text(result(15), R.id.textview_best_score));
    }

    @Test
    public void theRewardGetsDiceFromTheMovesLessThoseUsedAndTheMenuClosesTheGame() {
        // Each row is a move count and the dice it should grant. 14 gives 3, 15 and 20 give 2, and
        // 21 gives 1, which marks both edges of the middle band.
        int[][] rows = {{14, 3}, {15, 2}, {20, 2}, {21, 1}};
        for (int[] row : rows) {
            ConcentrationGameResultActivity r = result(row[0]);
            r.findViewById(R.id.btn_view_reward).performClick();
            Intent reward = shadowOf(r).getNextStartedActivityForResult().intent;
            assertEquals(RewordActivity.class.getName(), reward.getComponent().getClassName());
            assertEquals(row[1], reward.getIntExtra("intent_can_shake_dice_count", -1));
        }

        ConcentrationGameResultActivity r = result(5);
        r.findViewById(R.id.btn_view_reward).performClick();
        Intent reward = shadowOf(r).getNextStartedActivityForResult().intent;
        // Replies as the reward screen would, reporting 2 dice used. Five moves grant 3 dice, so
        // the next reward launch offers 3 - 2 = 1.
        shadowOf(r).receiveResult(reward, Activity.RESULT_OK, new Intent().putExtra("intent_use_dice_count", 2));
        r.findViewById(R.id.btn_view_reward).performClick();
        assertEquals(1, shadowOf(r).getNextStartedActivityForResult().intent.getIntExtra("intent_can_shake_dice_count", -1));

        // Back is swallowed and the screen does not finish, which leaves the menu button as the
        // way out.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        r.findViewById(R.id.btn_back_gamemenu).performClick();
        Intent top = shadowOf(r).getNextStartedActivity();
        assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP plus SINGLE_TOP, so the existing menu is brought
        // forward and the activities above it are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, top.getFlags());
    }
}
