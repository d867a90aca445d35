/*
 * Tests the reward board: the current point on a 48-point, 8 x 6 map kept in preferences, dice
 * granted by the result screens, stamps on some points, saving a stamp through MediaStore, and the
 * buttons back to a game or the menu. setUp fixes the stamp order so stamp points map to known
 * names, and open() sets the starting point. roll() plays one roll by alternating real sleeps with
 * looper time until the dice button is enabled again, recording every point passed. Map and stamp
 * pixel checks rely on native graphics mode.
 */
package jp.jalvodor.KanjiApp.game.reword;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static jp.jalvodor.KanjiApp.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewordActivityTest {

    /**
     * The tests expect points 1, 7, 13 and 47 to give fuji, sakura, daruma and sushi, so this
     * order decides which stamp each point shows.
     */
    static final String STAMPS = "fuji,sakura,daruma,torii,maneki_neko,koi,tsuru,sushi";
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
        AppUtils.setPrefString("reward_stamp_data_list", STAMPS, app);
    }

    private RewordActivity open(int point, Intent intent) {
        // The screen reads the current point from this preference when it is created.
        AppUtils.setPrefInt("intent_reward_now_point", point, app);
        return Robolectric.buildActivity(RewordActivity.class, intent).setup().get();
    }

    /** The intent both result screens build in onClickViewReword. */
    private Intent fromResult(int dice) {
        return new Intent(app, RewordActivity.class).putExtra("intent_can_shake_dice_count", dice);
    }

    private int point() {
        // Returns -1 when no point is stored.
        return AppUtils.getPrefInt("intent_reward_now_point", -1, app);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity a, String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static Drawable map(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.imageview_first_jis)).getDrawable();
        // After a move the map may be a TransitionDrawable, and its second layer is the image it
        // ends on.
        return d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
    }

    /** The map placeholder marks point p red in its cell: 8 x 6 cells, column p % 8, row p / 8. */
    private static boolean markerAt(Drawable d, int p) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Samples the centre of p's cell on an 80 x 60 grid scaled to the bitmap. For example, p =
        // 10 gives column 2 and row 1, which puts the sample at (25, 15).
        return b.getPixel((p % 8 * 10 + 5) * b.getWidth() / 80, (p / 8 * 10 + 5) * b.getHeight() / 60) == 0xFFE53935;
    }

    private boolean stampShown(Activity a, String name) throws IOException {
        Drawable d = ((ImageView) a.findViewById(R.id.imageview_stamp)).getDrawable();
        try (InputStream in = app.getAssets().open("stamp/" + name + ".png")) {
            // Counts a stamp as shown only when the stamp view is visible and its bitmap matches
            // the decoded asset.
            return shown(a, R.id.view_stamp) && ((BitmapDrawable) d).getBitmap().sameAs(BitmapFactory.decodeStream(in));
        }
    }

    /** Taps the dice and runs the roll and the walk until the dice takes taps again; returns the points passed. */
    private List<Integer> roll(Activity a) throws InterruptedException {
        // Starts the list with the current point, so it holds where the walk began.
        List<Integer> points = new ArrayList<>(List.of(point()));
        View dice = a.findViewById(R.id.btn_dice);
        dice.performClick();
        // The dice stays disabled through the roll and the walk. Each loop spends 20 ms of real
        // time and 50 ms of looper time and notes any new point, giving up after 1000 loops.
        for (int i = 0; i < 1000 && !dice.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (point() != points.get(points.size() - 1)) points.add(point());
        }
        assertTrue(dice.isEnabled());
        return points;
    }

    private static int face(Activity a) {
        // Reads the face from the resource the drawable was made from: 1 to 6, or 0 if none
        // matches.
        int id = shadowOf(((ImageButton) a.findViewById(R.id.btn_dice)).getDrawable()).getCreatedFromResId();
        return Arrays.asList(R.drawable.dice_001, R.drawable.dice_002, R.drawable.dice_003,
                R.drawable.dice_004, R.drawable.dice_005, R.drawable.dice_006).indexOf(id) + 1;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    @Test
    public void menuRewardStatusOpensStateModeWithPointNameAndNextStampDistance() throws Exception {
        GameTopActivity menu = Robolectric.buildActivity(GameTopActivity.class).setup().get();
        ((View) menu.findViewById(R.id.textview_title_rewardstate).getParent()).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RewordActivity.class.getName(), intent.getComponent().getClassName());

        RewordActivity a = open(10, intent);
        assertTrue(shown(a, R.id.view_bottom_rewardstate));
        assertFalse(shown(a, R.id.view_bottom_not_rewardstate) || shown(a, R.id.view_bottom_try_btns));
        // At point 10 the view names GUNMA and puts the next stamp 3 steps away, at point 13.
        assertEquals(List.of("Now at", "GUNMA", "Next stamp in", "3", "steps"),
                Device.texts(a.findViewById(R.id.view_bottom_rewardstate)));
        assertTrue(markerAt(map(a), 10));
        Device.screenshot(a, new File("target/reword-state.png"));

        // at the goal it only shows it: nothing ahead, and no new round is started
        a = open(47, intent);
        // At 47 it shows GOAL with nothing ahead, and it leaves both the point and the stamp order
        // unchanged.
        assertEquals(List.of("GOAL", "0"), List.of(text(a, R.id.textview_point_name), text(a, R.id.textview_next_point)));
        assertEquals(47, point());
        assertEquals(STAMPS, AppUtils.getPrefString("reward_stamp_data_list", null, app));
    }

    @Test
    public void rollsMoveByTheFaceOneStepAtATimeShowCrossedStampsAndUseOneDieEach() throws Exception {
        RewordActivity a = open(6, fromResult(2));
        // Arriving from a result with 2 dice shows the dice view and its tap prompt.
        assertTrue(shown(a, R.id.view_bottom_not_rewardstate) && shown(a, R.id.imageview_tapstart));
        assertEquals("2", text(a, R.id.textview_dice_count));
        Device.screenshot(a, new File("target/reword-dice.png"));

        List<Integer> points = roll(a);
        int first = 6 + face(a);
        // The walk passes each point one at a time from 6 to 6 + face.
        assertEquals(range(6, first), points);
        assertTrue(markerAt(map(a), first));
        // every roll from 6 passes 7: its stamp, the second name, comes up
        assertTrue(stampShown(a, "sakura"));
        Device.screenshot(a, new File("target/reword-stamp.png"));
        // The roll uses one die, leaving 1.
        assertEquals("1", text(a, R.id.textview_dice_count));
        assertTrue(shown(a, R.id.view_bottom_not_rewardstate));

        // Tapping the stamp closes it before the next roll.
        a.findViewById(R.id.view_stamp).performClick();
        points = roll(a);
        int second = first + face(a);
        assertEquals(range(first, second), points);
        // the next stamp point is 13: its stamp comes up only if this roll got there
        assertEquals(second >= 13, stampShown(a, "daruma"));
        assertEquals(second >= 13, shown(a, R.id.view_stamp));
        // no dice left: the try-again buttons replace the dice
        assertEquals("0", text(a, R.id.textview_dice_count));
        assertTrue(shown(a, R.id.view_bottom_try_btns));
        assertFalse(shown(a, R.id.view_bottom_not_rewardstate));

        a.findViewById(R.id.navigation_back_button).performClick();
        // Back returns OK with the 2 dice used.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("intent_use_dice_count", -1));
    }

    @Test
    public void reachingTheGoalEndsTheRollsAndTheNextVisitStartsANewRound() throws Exception {
        RewordActivity a = open(46, fromResult(3));
        roll(a);
        // From 46 the saved point must equal 46 + the shown face, with the marker on the goal at
        // 47, which shows sushi.
        assertEquals(46 + face(a), point());
        assertTrue(markerAt(map(a), 47));
        assertTrue(stampShown(a, "sushi"));
        // Reaching the goal ends the rolls with 2 dice unused and shows the try-again buttons.
        assertEquals("2", text(a, R.id.textview_dice_count));
        assertTrue(shown(a, R.id.view_bottom_try_btns));
        assertFalse(shown(a, R.id.view_bottom_not_rewardstate));

        a = Robolectric.buildActivity(RewordActivity.class, fromResult(2)).setup().get();
        // A new visit from a result, with the point still at the goal, starts over at point 0 with
        // a new list of eight distinct stamp names.
        assertEquals(0, point());
        assertTrue(markerAt(map(a), 0));
        assertTrue(shown(a, R.id.view_bottom_not_rewardstate));
        String stamps = AppUtils.getPrefString("reward_stamp_data_list", null, app);
        assertNotEquals(STAMPS, stamps);
        assertEquals(8, new HashSet<>(Arrays.asList(stamps.split(","))).size());
    }

    @Test
    public void tappingAReachedStampPointShowsItsStampAndAnUnreachedOneDoesNothing() throws Exception {
        RewordActivity a = open(13, fromResult(1));
        // Point views are tagged with their numbers. From point 13, points 7 and 13 count as
        // reached and show their stamps, while 20 does nothing.
        tap(a, "7");
        assertTrue(stampShown(a, "sakura"));
        a.findViewById(R.id.view_stamp).performClick();
        assertFalse(shown(a, R.id.view_stamp));
        tap(a, "13");
        assertTrue(stampShown(a, "daruma"));
        a.findViewById(R.id.view_stamp).performClick();
        tap(a, "20");
        assertFalse(shown(a, R.id.view_stamp));
    }

    @Test
    public void savingWritesTheStampAsAPngThroughMediaStoreAndAFailedSaveSaysSo() throws Exception {
        // Registers the test provider for the "media" authority, so MediaStore inserts and file
        // opens go to it.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        RewordActivity a = open(1, fromResult(0));
        tap(a, "1");
        a.findViewById(R.id.button_stampsave).performClick();
        assertTrue(shown(a, R.id.alert_view));
        assertEquals("You have saved a stamp!", text(a, R.id.alert_message));
        // The insert carries name fuji.png and type image/png, and the bytes written for row 1
        // decode to the same image as the asset.
        ContentValues row = media.rows.get(0);
        assertEquals("fuji.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] png = Files.readAllBytes(media.file(1).toPath());
        try (InputStream in = app.getAssets().open("stamp/fuji.png")) {
            assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(BitmapFactory.decodeStream(in)));
        }
        // Bytes 1 to 3 of any PNG file read "PNG" in ASCII as part of its signature.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        a.findViewById(R.id.alert_btn).performClick();
        assertFalse(shown(a, R.id.alert_view));

        // With openFile throwing, the save reports failure instead of success.
        media.refuse = true;
        a.findViewById(R.id.button_stampsave).performClick();
        assertTrue(shown(a, R.id.alert_view));
        assertEquals("Failed to save image", text(a, R.id.alert_message));
    }

    @Test
    public void tryAgainReopensTheGameItCameFromAndGameMenuGoesToTheMenu() {
        RewordActivity a = open(5, fromResult(0));
        // With 0 dice the try-again buttons show straight away.
        assertTrue(shown(a, R.id.view_bottom_try_btns));
        assertFalse(shown(a, R.id.view_bottom_not_rewardstate));

        // Try again follows GameManager's current game type and sets tryagain_flag on the intent.
        GameManager.getInstance().setGameType(GameManager.GAMETYPE_KANJICATCH);
        a.findViewById(R.id.button_tryagain).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KanjiCatchGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("tryagain_flag", false));

        GameManager.getInstance().setGameType(GameManager.GAMETYPE_CONCENTRATION);
        a.findViewById(R.id.button_tryagain).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConcentrationGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("tryagain_flag", false));

        // Game menu goes to the top screen with CLEAR_TOP.
        a.findViewById(R.id.button_gametop).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(GameTopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
