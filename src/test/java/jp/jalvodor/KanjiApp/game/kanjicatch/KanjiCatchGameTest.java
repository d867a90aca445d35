/*
 * Plays kanji catch end to end in Robolectric. start() seeds GameManager with six kanji and opens
 * the game, then waitLoading() runs the captured loading AsyncTask on a real thread. countdown()
 * steps through 3, 2, 1 and GO, then swaps FPSManager's listener for a counter so the frame loop's
 * own thread does no game work. frame() then runs single passes of the saved game listener
 * whenever the test chooses. AsyncTasks are queued rather than executed, media players are
 * recorded as they are created, and tearDown stops FPSManager and joins its thread so no loop
 * outlives a test.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AttributedUtil;

/** Kanji catch played through its screens; frame() runs the game's frames instead of FPSManager's thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KanjiCatchGameTest {
    Context app;
    ActivityController<KanjiCatchGameActivity> ctl;
    KanjiCatchGameActivity a;
    /**
     * The six kanji handed to GameManager, kept so the test can check the game deals only these.
     */
    ArrayList<T_kanji.T_Kanji_Data> chosen;
    /**
     * AsyncTasks the game submits. The executor set in setUp only adds them here, so each one runs
     * only when a helper removes and starts it.
     */
    final List<Runnable> tasks = new ArrayList<>();
    /**
     * The game's own frame listener, saved from FPSManager before the counter replaces it. frame()
     * calls it directly.
     */
    FPSManager.CallbackListener game;
    /**
     * The thread FPSManager runs its listener on, captured on the counter's first call.
     */
    Thread loop;
    /**
     * Number of times the counting listener has been called, used to measure the loop's rate.
     */
    final AtomicInteger passes = new AtomicInteger();
    /**
     * Every MediaPlayer in creation order, so the looping BGM can be picked out later.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // 10 min sounds: Robolectric posts each replay of the looping BGM twice, 1 s ones double each second
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Queueing instead of executing lets waitLoading run the loading task on a worker thread
        // whose sleeps it can interrupt.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        // Stopping and joining the loop thread keeps a listener from still being called while the
        // next test sets up.
        FPSManager.stop();
        if (loop != null) loop.join();
    }

    /** GameManager as the kanji and level screens leave it, and the intent the level screen's Start sends. */
    void start(int method, int speed) throws Exception {
        // Takes the first six database kanji into a new list that GameManager receives as the
        // selection.
        chosen = new ArrayList<>(T_kanji.getInstance().getAll_T_Kanji(app).subList(0, 6));
        GameManager gm = GameManager.getInstance();
        gm.setGameType(GameManager.GAMETYPE_KANJICATCH);
        gm.setSelectKanjiData(chosen);
        gm.setGameMethod(method);
        gm.setGameSpeed(speed);
        ctl = Robolectric.buildActivity(KanjiCatchGameActivity.class, new Intent(app, KanjiCatchGameActivity.class)).setup();
        a = ctl.get();
        waitLoading();
        ctl.windowFocusChanged(true);
    }

    /** The loading task's 2 s pass on the clock; it runs on a worker, its sleeps cut short. */
    void waitLoading() throws Exception {
        // Before the task runs, the loading view shows and the left lane is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.scrollview_left).getVisibility());
        // Spends the task's 2 s on the simulated clock first, so anything the screen posted in
        // that time runs.
        idle(2000);
        // Removing the head of the queue means a later waitLoading, after a retry, takes the next
        // loading task.
        Thread t = new Thread(tasks.remove(0));
        t.start();
        while (t.isAlive()) {
            StackTraceElement[] s = t.getStackTrace();
            // Interrupts the worker only while it sits in a Thread.sleep called directly from
            // doInBackground, cutting real waits short. Sleeps anywhere else are left alone, and
            // the 1 ms join keeps this loop from spinning.
            if (s.length > 1 && s[0].getMethodName().equals("sleep") && s[1].getMethodName().equals("doInBackground")) t.interrupt();
            t.join(1);
        }
        // Runs the result the task posted back to the main looper; after that the loading view is
        // gone.
        idle(100);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
    }

    /** 3, 2, 1, GO, then the loop starts: its thread gets a listener that only notes it and counts its passes. */
    void countdown() throws Exception {
        assertEquals("3", text(R.id.view_go_num));
        // Each number lasts 1 s, so 3 s later the number is gone and GO! shows for 1 s more.
        idle(3000);
        assertEquals(View.GONE, a.findViewById(R.id.view_go_num).getVisibility());
        assertEquals("GO!", text(R.id.view_go));
        a.isProcessing = true; // the game listener passes meanwhile
        idle(1000);
        assertEquals(View.GONE, a.findViewById(R.id.view_go).getVisibility());
        // Only the first countdown saves a listener. After a pause and resume, the saved game
        // listener is kept and whatever is installed is replaced.
        if (game == null) game = FPSManager.mListener;
        CompletableFuture<Thread> started = new CompletableFuture<>();
        // The counter counts every call and records its thread on the first, so the loop keeps its
        // own pace without touching the game.
        FPSManager.mListener = new FPSManager.CallbackListener() {
            @Override
            public void run() {
                passes.incrementAndGet();
                started.complete(Thread.currentThread());
            }
        };
        // Blocks until the loop really calls the listener, failing after 10 s if it never starts.
        loop = started.get(10, TimeUnit.SECONDS);
        // Cleared only once the counter is installed, so no real game pass runs on the loop
        // thread.
        a.isProcessing = false;
    }

    /** A pass of the game's listener: while it waits for its scroll step, the main looper runs. */
    void frame() throws Exception {
        // The pass runs on its own thread because it waits for a scroll step posted to the main
        // looper, and the test thread is the one that idles that looper.
        FutureTask<Void> pass = new FutureTask<>(game::run, null);
        Thread t = new Thread(pass);
        t.start();
        while (!pass.isDone()) {
            // Idles the looper only while the pass is in a timed wait, which is when it waits for
            // that step; otherwise it yields so the pass keeps going.
            if (t.getState() == Thread.State.TIMED_WAITING) shadowOf(getMainLooper()).idle();
            else Thread.yield();
        }
        // get() rethrows any exception or failed assertion raised inside the pass.
        pass.get();
        // Moves the clock by about one 60 fps frame, so posted animation steps keep pace with the
        // passes.
        idle(17);
    }

    /** The player's finger on the character, through the window: it lifts (the character goes back),
     * then -1 drags to the left lane, 1 to the right, 0 only lets go. */
    void drag(int lane) {
        // The UP ends any earlier drag first, so every call starts from a released finger.
        touch(MotionEvent.ACTION_UP, 0);
        if (lane == 0) return;
        touch(MotionEvent.ACTION_DOWN, 0);
        // Moves 360 px, half of the 720 px screen width at 360dp and xhdpi, toward the chosen
        // side.
        touch(MotionEvent.ACTION_MOVE, lane * 360);
        assertTrue(lane < 0 ? a.isLeft : a.isRight);
    }

    /** A touch dx px beside the character's centre, sent to the window as the screen sends it. */
    void touch(int action, int dx) {
        View c = a.findViewById(R.id.packman_bg);
        int[] at = new int[2];
        c.getLocationInWindow(at);
        // Places the touch at the character's centre in window coordinates, offset by dx; event
        // times and meta state can be zero.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + c.getWidth() / 2f + dx, at[1] + c.getHeight() / 2f, 0);
        // Sending the event through the decor view makes it take the same route as a real touch,
        // instead of reaching one view's listener directly.
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The looping catch BGM. */
    MediaPlayer bgm() {
        // get() fails the test if no created player loops.
        return players.stream().filter(MediaPlayer::isLooping).findFirst().get();
    }

    int laneOfAnswer() {
        int i = 0;
        while (!a.gameDataList.get(i).single_kanji.equals(text(R.id.textview_packman_over))) i++;
        // If the left lane holds that tag the answer is on the left, otherwise it is taken to be
        // on the right.
        return a.findViewById(R.id.layout_left).findViewWithTag("correct_" + i) != null ? -1 : 1;
    }

    String laneText(int i) {
        // Searches the whole screen for the tagged cell and returns its note text.
        View cell = a.findViewById(R.id.view_root).findViewWithTag("correct_" + i);
        return ((TextView) cell.findViewById(R.id.note_textview)).getText().toString();
    }

    AnimationDrawable chara() {
        return (AnimationDrawable) ((ImageView) a.findViewById(R.id.imageview_packman)).getDrawable();
    }

    /** The colour of the character's first animation frame: green after a catch, red after a miss. */
    int charaColor() {
        // Samples the centre pixel of frame 0. Real pixels exist only because the class runs in
        // native graphics mode.
        android.graphics.Bitmap b = ((BitmapDrawable) chara().getFrame(0)).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void roundOfCatchesAndAMissEndsOnTheResultScreen() throws Exception {
        start(GameManager.GAME_METHOD_MEANING, GameManager.GAME_SPEED_HIGH);
        // The dealt list holds every chosen kanji, and lane cell i shows the meaning of list item
        // i.
        assertTrue(a.gameDataList.containsAll(chosen));
        for (int i = 0; i < 6; i++) assertEquals(a.gameDataList.get(i).meaning, laneText(i));
        assertEquals("High", text(R.id.textview_speed));
        assertEquals("0 / 6", text(R.id.textview_score));
        String first = text(R.id.textview_packman_over);
        assertTrue(chosen.stream().anyMatch(k -> k.single_kanji.equals(first)));

        // Start begins the countdown; once the loop runs, the BGM must be playing.
        a.findViewById(R.id.btn_gamestart).performClick();
        countdown();
        MediaPlayer bgm = bgm();
        assertTrue(bgm.isPlaying());
        // catch every answer but the third kanji's: that one waits in a wrong item's lane, then passes
        ArrayList<String> shown = new ArrayList<>();
        boolean wrongSeen = false;
        // Runs at most 3000 frames, stopping as soon as the game reports its end.
        for (int f = 0; f < 3000 && !a.isEnd; f++) {
            String kanji = text(R.id.textview_packman_over);
            // Acts once for each new kanji, dragging when it is first seen.
            if (!shown.contains(kanji)) {
                shown.add(kanji);
                // When the fourth kanji appears, the third has just been missed: the red frame was
                // seen, one miss is counted, and two catches are scored.
                if (shown.size() == 4) {
                    assertTrue(wrongSeen);
                    assertEquals(1, a.missCount);
                    assertEquals("2 / 6", text(R.id.textview_score));
                }
                // The third kanji is dragged into a lane with a wrong item, the right lane if the
                // left has no miss tags and otherwise the left. Every other kanji goes to its
                // answer's lane.
                drag(shown.size() == 3 ? (a.leftManager.missViewTagList.isEmpty() ? 1 : -1) : laneOfAnswer());
            }
            // The first red frame on the third kanji marks the wrong catch. The animation is
            // running but the miss is not yet counted, and lifting the finger lets the kanji pass
            // on.
            if (shown.size() == 3 && !wrongSeen && charaColor() == Color.rgb(0xE5, 0x39, 0x35)) {
                assertTrue(chara().isRunning());
                assertEquals(0, a.missCount);
                wrongSeen = true;
                drag(0);
            }
            if (f == 200) Device.screenshot(a, new File("target/kanjicatch_game.png"));
            frame();
        }
        // All six kanji appeared, with one miss and five catches, and the character is green after
        // the last catch.
        assertEquals(6, shown.size());
        assertEquals(1, a.missCount);
        idle(100);
        assertEquals("5 / 6", text(R.id.textview_score));
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), charaColor());
        // After 2.5 s the game starts the result screen for a result with 5 catches, and the BGM
        // has been stopped and released.
        idle(2500);
        Intent result = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(KanjiCatchGameResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(5, result.getIntExtra("intent_result_catch_count", -1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState()); // stopped and released

        // the result screen
        Activity r = Robolectric.buildActivity(KanjiCatchGameResultActivity.class, result).setup().get();
        idle(100);
        // The screen shows the score, the speed name, Great! for 5 of 6, and this run as the best
        // score.
        assertEquals(List.of("5/6", "High", "Great!", "5/6"), List.of(Device.text(r, R.id.textview_score), Device.text(r, R.id.textview_speed),
                Device.text(r, R.id.text_animation_result1), Device.text(r, R.id.textview_best_score)));
        assertTrue(((AnimationDrawable) r.findViewById(R.id.animation_result1).getBackground()).isRunning());
        Device.screenshot(r, new File("target/kanjicatch_result.png"));
        System.out.println("Result screen: " + Device.texts(r.getWindow().getDecorView()));
        r.findViewById(R.id.btn_view_reward).performClick();
        Intent reward = shadowOf(r).getNextStartedActivity();
        assertEquals(RewordActivity.class.getName(), reward.getComponent().getClassName());
        // Reward is started with plain startActivity here, granting 3 dice for this High speed
        // run.
        assertEquals(3, reward.getIntExtra("intent_can_shake_dice_count", 0));

        // retry: the result closes with OK and the game deals a new round
        r.findViewById(R.id.quiz_retry_button).performClick();
        assertTrue(r.isFinishing());
        // Hands the result screen's own result code back to the game as the reply to its request,
        // with no data.
        shadowOf(a).receiveResult(result, shadowOf(r).getResultCode(), null);
        // The reply makes the game queue a new loading task, which deals a fresh round: score
        // reset, Start shown and not ended.
        waitLoading();
        assertEquals("0 / 6", text(R.id.textview_score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_gamestart).getVisibility());
        assertFalse(a.isEnd);
        assertEquals(a.gameDataList.get(0).meaning, laneText(0));
        assertTrue(chosen.stream().anyMatch(k -> k.single_kanji.equals(text(R.id.textview_packman_over))));
    }

    @Test
    public void readingLanesAndPauseWithNoThenYes() throws Exception {
        start(GameManager.GAME_METHOD_READING, GameManager.GAME_SPEED_SLOW);
        for (int i = 0; i < 6; i++) {
            String reading = T_vocabulary.getInstance().getVocabularyAtKanjiNo(app, a.gameDataList.get(i).kanji_no).vocabulary_reading;
            // In the reading method each cell shows its kanji's vocabulary reading in the form
            // spanString gives it.
            assertEquals(AttributedUtil.spanString(reading).toString(), laneText(i));
        }
        assertEquals("slow", text(R.id.textview_speed));
        a.findViewById(R.id.btn_gamestart).performClick();
        countdown();
        passes.set(0);
        long t0 = System.nanoTime();
        Thread.sleep(1000);
        double seconds = (System.nanoTime() - t0) / 1e9;
        // Counts listener calls over one real second. The loop should run near 60 per second, so
        // any rate of 80 or more, such as a doubled loop, fails.
        assertTrue(passes.get() + " passes in " + seconds + " s", passes.get() < 80 * seconds); // 60 fps, not twice that
        // Ten game frames scroll the lanes before the pause.
        for (int f = 0; f < 10; f++) frame();
        View lane = a.findViewById(R.id.scrollview_left);
        // The top button pauses the game: the pause view shows and the loop thread ends within 5
        // s.
        a.findViewById(R.id.quiz_top_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_pause).getVisibility());
        loop.join(5000);
        assertFalse(loop.isAlive());
        int y = lane.getScrollY();
        // While paused, 5 s on the clock leave the lane's scroll unchanged.
        idle(5000);
        assertEquals(y, lane.getScrollY());

        // No resumes the game, and countdown() picks up the new loop thread it starts.
        a.findViewById(R.id.btn_no).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.view_pause).getVisibility());
        countdown(); // waits for the loop's new thread
        y = lane.getScrollY();
        frame();
        // At slow speed one frame scrolls the lane 3 px toward the top.
        assertEquals(y - 3, lane.getScrollY());

        // Back opens the same pause view. Yes then heads to the menu with CLEAR_TOP, leaving the
        // BGM paused until the menu screen is created and releases it.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_pause).getVisibility());
        a.findViewById(R.id.btn_yes).performClick();
        Intent top = shadowOf(a).getNextStartedActivity();
        assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MediaPlayer bgm = bgm();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(bgm).getState());
        Robolectric.buildActivity(GameTopActivity.class, top).setup();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState()); // the top screen released it
    }

    String text(int id) {
        return Device.text(a, id);
    }

    /** Lets ms pass in 10 ms steps, so that tasks posted by tasks run on time. */
    static void idle(long ms) {
        // Steps in 10 ms slices and ends with a 0 ms idle when ms is a multiple of 10. For
        // example, 17 runs as 10 then 7, and 0 just runs what is due now. Work posted by a task
        // therefore falls due and runs in order.
        for (long t = 0; t <= ms; t += 10) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
    }
}
