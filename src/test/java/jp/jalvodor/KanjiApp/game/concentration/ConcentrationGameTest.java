/*
 * Robolectric tests that set GameManager the way the selection screens leave it, build
 * ConcentrationGameActivity, wait for the board to be dealt, then play it through card clicks and
 * popup buttons. Helpers list the twelve CardViews row by row, find a card of the same or of a
 * different kanji number, flip cards and then run 500 ms of main-looper time, and sample a card's
 * face colour from its background drawable. The tests cover a miss, a full round of matches, the
 * result screen and its retry, the faces and popups of each method, the challenge cover, and the
 * pause popup.
 */
package jp.jalvodor.KanjiApp.game.concentration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static jp.jalvodor.KanjiApp.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.view.CardView;

/** The concentration board started as the level screen starts it, played through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConcentrationGameTest {

    /**
     * The ARGB colours that face() reads from an open and from a closed card background.
     */
    static final int OPEN = 0xFFFFD54F, CLOSED = 0xFFDCE6F0;
    Application app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // getInstance returns one shared GameManager, so each test releases its data before
        // start() sets it again.
        GameManager.getInstance().releaseAllData();
    }

    /** GameManager as the kanji and level screens leave it, then the level screen's intent. */
    ConcentrationGameActivity start(int method, int level) throws Exception {
        GameManager gm = GameManager.getInstance();
        gm.setGameType(GameManager.GAMETYPE_CONCENTRATION);
        // The first six kanji of the full table, in kanji-number order: six distinct kanji, which
        // deal() then checks as 12 cards, two per kanji.
        gm.setSelectKanjiData(new ArrayList<>(T_kanji.getInstance().getAll_T_Kanji(app).subList(0, 6)));
        gm.setGameMethod(method);
        gm.setGameLevel(level);
        ConcentrationGameActivity a = Robolectric.buildActivity(ConcentrationGameActivity.class,
                new Intent(app, ConcentrationGameActivity.class)).setup().get();
        deal(a);
        return a;
    }

    static void deal(Activity a) throws Exception {
        // Each round sleeps 100 ms, then runs the main looper's queued tasks, until the loading
        // view is GONE or 300 rounds (about 30 s) have passed; the checks after the loop fail if
        // the board never appeared.
        for (int i = 0; i < 300 && a.findViewById(R.id.loading).getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_card_area).getVisibility());
        assertEquals(12, cards(a).size());
    }

    /**
     * Reads each row of the card area in order, so index 0 is the top-left card.
     */
    static List<CardView> cards(Activity a) {
        List<CardView> cards = new ArrayList<>();
        ViewGroup area = a.findViewById(R.id.layout_card_area);
        for (int r = 0; r < area.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) area.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) cards.add((CardView) row.getChildAt(c));
        }
        return cards;
    }

    /** The other card of the same kanji, or (same false) a card of another kanji. */
    static CardView partner(Activity a, CardView card, boolean same) {
        for (CardView c : cards(a)) {
            if (c != card && c.getKanjiData().kanji_no.equals(card.getKanjiData().kanji_no) == same) return c;
        }
        throw new AssertionError("no card");
    }

    static void open(CardView... cards) {
        // Running 500 ms of looper time after the clicks lets the check of a second card finish;
        // the pause test shows the miss or match popup appearing only after such a wait.
        for (CardView c : cards) c.findViewById(R.id.card_main).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Clicks the touchable TextView in the popup whose text equals the word, such as "OK", "Yes"
     * or "No".
     */
    static void click(Activity a, int popup, String word) {
        for (View v : a.findViewById(popup).getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(word)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + word);
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The colour a card's face shows: card_surface when closed, card_style01 when open. */
    static int face(CardView card) {
        // Draws the background into a 4x4 ARGB bitmap and reads the centre pixel, so the colour
        // can be compared whatever kind of drawable the background is.
        Drawable d = card.findViewById(R.id.card_bg).getBackground();
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 4, 4);
        d.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    @Test
    public void aMissTurnsBackAndSixPairsOpenTheResultWhoseRetryDealsANewBoard() throws Exception {
        ConcentrationGameActivity a = start(GameManager.GAME_METHOD_MEANING, GameManager.GAME_LEVEL_NORMAL);
        Device.screenshot(a, new File("target/concentration_board.png"));
        CardView first = cards(a).get(0), other = partner(a, first, false);

        // A single click turns the first card face up at once, with no looper time.
        first.findViewById(R.id.card_main).performClick();
        assertEquals(OPEN, face(first));
        open(other);
        // The miss popup shows the turn count of 1 and the face texts of both cards.
        assertEquals(View.VISIBLE, visibility(a, R.id.view_miss));
        assertEquals("1", text(a, R.id.textview_turn_over_count));
        assertEquals(text(first, R.id.textview_moji), text(a, R.id.textview_miss_left));
        assertEquals(text(other, R.id.textview_moji), text(a, R.id.textview_miss_right));
        Device.screenshot(a, new File("target/concentration_miss.png"));
        // a third card is refused while two are open
        CardView third = partner(a, first, true);
        third.findViewById(R.id.card_main).performClick();
        // The third card stays closed.
        assertEquals(CLOSED, face(third));
        // OK hides the miss popup and turns both cards face down again.
        click(a, R.id.view_miss, "OK");
        assertEquals(View.GONE, visibility(a, R.id.view_miss));
        assertEquals(CLOSED, face(first));
        assertEquals(CLOSED, face(other));

        List<CardView> done = new ArrayList<>();
        // Opens every card together with its partner. Each pair shows the match popup and stays
        // open after OK, and no activity starts before the last pair. The last popup is left up
        // for the screenshot.
        for (CardView c : cards(a)) {
            if (done.contains(c)) continue;
            CardView p = partner(a, c, true);
            open(c, p);
            done.add(c);
            done.add(p);
            assertEquals(View.VISIBLE, visibility(a, R.id.view_correct));
            assertEquals(OPEN, face(p));
            if (done.size() < 12) {
                click(a, R.id.view_correct, "OK");
                assertEquals(View.GONE, visibility(a, R.id.view_correct));
                assertEquals(OPEN, face(c));
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        }
        Device.screenshot(a, new File("target/concentration_match.png"));
        click(a, R.id.view_correct, "OK");
        // 7 turns: the one miss plus six matches, with each two-card turn counted once.
        assertEquals("7", text(a, R.id.textview_turn_over_count));
        // The result screen is started for a result, carrying the turn count in
        // "intent_result_cardopen".
        Intent result = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ConcentrationGameResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(7, result.getIntExtra("intent_result_cardopen", -1));

        ConcentrationGameResultActivity r = Robolectric.buildActivity(ConcentrationGameResultActivity.class, result).setup().get();
        // The result screen shows 7 as the score, the "Great!" label and 7 as the best score.
        assertEquals("7", text(r, R.id.textview_score));
        assertEquals("Great!", text(r, R.id.text_animation_result1));
        assertEquals("7", text(r, R.id.textview_best_score));
        Device.screenshot(r, new File("target/concentration_result.png"));
        // Retry finishes the result screen with RESULT_OK.
        r.findViewById(R.id.quiz_retry_button).performClick();
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        // Passing that result back to the game deals a new board: the count returns to 0 and all
        // twelve cards are closed.
        shadowOf(a).receiveResult(result, Activity.RESULT_OK, null);
        deal(a);
        assertEquals("0", text(a, R.id.textview_turn_over_count));
        for (CardView c : cards(a)) assertEquals(CLOSED, face(c));
    }

    @Test
    public void eachMethodShowsItsFacesAndMatchPopupAndTheChallengeLevelCoversTheFaces() throws Exception {
        // Three games: meaning at the challenge level, and reading and shape at the normal level.
        int[][] games = {{GameManager.GAME_METHOD_MEANING, GameManager.GAME_LEVEL_CHALLENGE},
                {GameManager.GAME_METHOD_READING, GameManager.GAME_LEVEL_NORMAL},
                {GameManager.GAME_METHOD_SHAPE, GameManager.GAME_LEVEL_NORMAL}};
        for (int[] game : games) {
            int method = game[0];
            boolean challenge = game[1] == GameManager.GAME_LEVEL_CHALLENGE;
            ConcentrationGameActivity a = start(method, game[1]);
            CardView single = null;
            for (CardView c : cards(a)) {
                T_kanji.T_Kanji_Data k = c.getKanjiData();
                // The kanji's main-word reading with the square brackets removed; reading cards
                // and the match popup show it in this form.
                String reading = T_vocabulary.getInstance().getVocabularyAtKanjiNo(app, k.kanji_no)
                        .vocabulary_reading.replace("[", "").replace("]", "");
                String face = text(c, R.id.textview_moji);
                // Every card is covered by view_over at the challenge level, and no card is at the
                // normal level.
                assertEquals(challenge ? View.VISIBLE : View.GONE, c.findViewById(R.id.view_over).getVisibility());
                // Each board mixes shape cards, which show the kanji, with cards of the chosen
                // method's type; the first shape card is kept as the one to match.
                if (c.getType() == CardView.TYPE_SHAPE) {
                    assertEquals(k.single_kanji, face);
                    if (single == null) single = c;
                } else {
                    assertEquals(method, c.getType());
                    assertEquals(method == GameManager.GAME_METHOD_MEANING ? k.meaning : reading, face);
                }
            }
            CardView other = partner(a, single, true);
            if (method == GameManager.GAME_METHOD_READING) {
                // a miss with the reading card: the popup shows it at the 15dp that the game sets, not at the kanji's 65dp
                open(other, partner(a, other, false));
                float dp = a.getResources().getDisplayMetrics().density;
                // The miss popup's text size is 15 times the density in pixels, for example 30 px
                // at a density of 2.0.
                assertEquals(15 * dp, ((TextView) a.findViewById(R.id.textview_miss_left)).getTextSize(), 0.01);
                click(a, R.id.view_miss, "OK");
            }
            if (challenge) {
                single.findViewById(R.id.card_main).performClick();
                // a drawing here does not advance the flip, so it is ended as its last frame would
                single.findViewById(R.id.card_bg).clearAnimation();
                single.findViewById(R.id.view_over).clearAnimation();
                Device.screenshot(a, new File("target/concentration_challenge.png"));
                open(partner(a, single, false));
                click(a, R.id.view_miss, "OK");
                // After the miss, the challenge card is covered again and its face is INVISIBLE.
                assertEquals(View.VISIBLE, single.findViewById(R.id.view_over).getVisibility());
                assertEquals(View.INVISIBLE, single.findViewById(R.id.card_bg).getVisibility());
            }
            open(other, single);
            if (challenge) {
                // When the pair matches, its partner's cover is hidden and its face is shown.
                assertEquals(View.INVISIBLE, other.findViewById(R.id.view_over).getVisibility());
                assertEquals(View.VISIBLE, other.findViewById(R.id.card_bg).getVisibility());
            }
            T_kanji.T_Kanji_Data k = single.getKanjiData();
            String reading = T_vocabulary.getInstance().getVocabularyAtKanjiNo(app, k.kanji_no)
                    .vocabulary_reading.replace("[", "").replace("]", "");
            assertEquals(View.VISIBLE, visibility(a, R.id.view_correct));
            // The match popup puts the kanji on the left and the partner's face text on the right,
            // and fills in the reading and meaning for every method.
            assertEquals(k.single_kanji, text(a, R.id.textview_correct_left));
            assertEquals(text(other, R.id.textview_moji), text(a, R.id.textview_correct_right));
            assertEquals(reading, text(a, R.id.correct_textview_reading));
            assertEquals(k.meaning, text(a, R.id.correct_textview_meaning));
            // One extra line is shown per method: the reading for meaning, the bottom meaning for
            // reading, and the meaning for shape; shape also keeps the reading visible, and every
            // other line is GONE.
            int shown = method == GameManager.GAME_METHOD_MEANING ? R.id.correct_textview_reading
                    : method == GameManager.GAME_METHOD_READING ? R.id.correct_textview_meaning_bottom
                    : R.id.correct_textview_meaning;
            for (int id : new int[]{R.id.correct_textview_reading, R.id.correct_textview_meaning_bottom, R.id.correct_textview_meaning}) {
                boolean visible = id == shown || (method == GameManager.GAME_METHOD_SHAPE && id == R.id.correct_textview_reading);
                assertEquals(visible ? View.VISIBLE : View.GONE, visibility(a, id));
            }
            assertEquals(View.VISIBLE, visibility(a, R.id.correct_btn_sound));
            // the voice of the kanji's main word plays from voice/sound_NNN.mp3
            assertTrue(a.findViewById(R.id.correct_btn_sound).performClick());
            Device.screenshot(a, new File("target/concentration_match_" + method + ".png"));
        }
    }

    @Test
    public void pauseOpensThePopupNoClosesItYesReturnsToTheMenu() throws Exception {
        ConcentrationGameActivity a = start(GameManager.GAME_METHOD_SHAPE, GameManager.GAME_LEVEL_NORMAL);
        // The back arrow is hidden, and the title reads "Concentration".
        assertEquals(View.GONE, visibility(a, R.id.navigation_back_button));
        assertEquals("Concentration", text(a, R.id.text_title));
        // The top button opens the pause popup, and "No" hides it.
        a.findViewById(R.id.quiz_top_button).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.view_pause));
        click(a, R.id.view_pause, "No");
        assertEquals(View.GONE, visibility(a, R.id.view_pause));

        // no pause while two cards are being checked
        cards(a).get(0).findViewById(R.id.card_main).performClick();
        cards(a).get(1).findViewById(R.id.card_main).performClick();
        // Back is ignored while the two cards are still being checked.
        a.onBackPressed();
        assertEquals(View.GONE, visibility(a, R.id.view_pause));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The two cards are the first two on the board, so either a miss or a match can follow;
        // whichever popup is up gets its OK.
        click(a, visibility(a, R.id.view_miss) == View.VISIBLE ? R.id.view_miss : R.id.view_correct, "OK");

        // Back now opens the pause popup. "Yes" starts the game menu with CLEAR_TOP and SINGLE_TOP
        // set, so an existing menu instance is brought back rather than a new one being stacked.
        a.onBackPressed();
        assertEquals(View.VISIBLE, visibility(a, R.id.view_pause));
        click(a, R.id.view_pause, "Yes");
        Intent top = shadowOf(a).getNextStartedActivity();
        assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, top.getFlags());
    }
}
