/*
 * Robolectric tests of the game selection flow, run on the shipped data: the game menu, the kanji
 * table, then the method and level screen. Each screen is built from the intent that the previous
 * screen started, fetched with shadowOf(...).getNextStartedActivity, so the checks cover both what
 * a screen shows and what it passes on. Helpers find table cells by their text, tap them, read the
 * alert overlay and return the picked kanji sorted. GameManager's shared instance carries the
 * selected kanji, method, level and speed out of these screens, and the tests read it after each
 * start. Native graphics and a fixed 360x640dp xhdpi screen let the screenshots come out at a
 * known size.
 */
package jp.jalvodor.KanjiApp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.jalvodor.KanjiApp.Device;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;

/** Game menu -> kanji table -> method/level screen -> the game's intent, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameSelectTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** Taps a game on the menu and opens the kanji table with the intent the menu started. */
    private static GameKanjiSelectActivity table(int button, int gameType) {
        // Clicks the given menu button, then asserts that the started intent names the kanji table
        // screen and carries the game type in "intent_game_type"; the default of 0 makes a missing
        // extra fail. The kanji screen is then built from that same intent.
        GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class).setup().get();
        top.findViewById(button).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(GameKanjiSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gameType, intent.getIntExtra("intent_game_type", 0));
        return Robolectric.buildActivity(GameKanjiSelectActivity.class, intent).setup().get();
    }

    /** Menu, kanji table, select all, Next: the method/level screen as the app opens it. */
    private static GameLevelSelectActivity level(int button, int gameType) {
        // Select all, then Next, so the level screen receives what the kanji screen actually
        // passes on; select all picks far more than the six distinct kanji that Next requires.
        GameKanjiSelectActivity table = table(button, gameType);
        table.findViewById(R.id.button_selectall).performClick();
        table.findViewById(R.id.button_next).performClick();
        Intent intent = shadowOf(table).getNextStartedActivity();
        assertEquals(GameLevelSelectActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameLevelSelectActivity.class, intent).setup().get();
    }

    /** The table cells whose text is {@code text}, in table order. */
    private static List<View> cells(View view, String text) {
        // Depth-first walk of the view tree: when a TextView's text matches, its parent is
        // collected, because the parent is the cell that gets clicked. The search stops going down
        // at a match, and children are visited in index order, so the list follows table order.
        List<View> found = new ArrayList<>();
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(cells(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }

    private static void tap(Activity a, String... texts) {
        // Clicks only the first matching cell for each text, so for 日, which sits in two topics,
        // only the earlier cell is tapped; get(0) throws when no cell matches.
        for (String t : texts) cells(a.findViewById(R.id.layout_kanji_table), t).get(0).performClick();
    }

    /**
     * Sorts the picked kanji by Java string order and joins them, so the checks ignore the order
     * of selection but keep duplicates. This is why the expected strings, such as "人女子父男", are in
     * code-point order.
     */
    private static String picked(List<T_kanji.T_Kanji_Data> list) {
        List<String> kanji = new ArrayList<>();
        for (T_kanji.T_Kanji_Data d : list) kanji.add(d.single_kanji);
        Collections.sort(kanji);
        return String.join("", kanji);
    }

    /**
     * Returns the alert text only while the overlay is VISIBLE and null otherwise, so
     * assertNull(alert(...)) checks that the overlay is hidden.
     */
    private static String alert(Activity a) {
        View alert = a.findViewById(R.id.alert_view);
        return alert.getVisibility() == View.VISIBLE ? ((TextView) alert.findViewById(R.id.alert_message)).getText().toString() : null;
    }

    @Test
    public void menuOpensTheKanjiTableOfAllTopics() throws Exception {
        // The concentration button passes game type 1 and the kanji catch button passes 2, and the
        // kanji screen stores the value in gameType.
        assertEquals(1, table(R.id.start_pelmanism_button, 1).gameType);
        GameKanjiSelectActivity table = table(R.id.start_kanji_catch_button, 2);
        assertEquals(2, table.gameType);

        // The table's first child holds one block per topic, 9 in all.
        ViewGroup topics = (ViewGroup) ((ViewGroup) table.findViewById(R.id.layout_kanji_table)).getChildAt(0);
        assertEquals(9, topics.getChildCount());
        // 61 texts: 9 topic headers plus 52 kanji cells, with each header ("T1", "T2", ...) placed
        // before its topic's kanji.
        List<String> texts = Device.texts(topics);
        assertEquals(9 + 52, texts.size());
        assertEquals(List.of("T1", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "T2"), texts.subList(0, 12));
        // topic 1's ten kanji: a row of 7, then 3
        ViewGroup rows = (ViewGroup) ((ViewGroup) topics.getChildAt(0)).getChildAt(1);
        assertEquals(2, rows.getChildCount());
        assertEquals(7, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        assertEquals(3, ((ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    @Test
    public void topicHeaderAndSelectAllSelectAndClear() throws Exception {
        GameKanjiSelectActivity table = table(R.id.start_pelmanism_button, 1);
        // A header tap selects all five kanji of topic 3, and a second tap on it clears them.
        tap(table, "T3");
        assertEquals("人女子父男", picked(table.mKanjiTable.getSelectKanjiData()));
        tap(table, "T3");
        assertEquals("", picked(table.mKanjiTable.getSelectKanjiData()));

        // a header overrides single picks of its topic
        tap(table, "山");
        // After the single pick of 山, two taps on the T2 header leave nothing selected, so the
        // second tap cleared 山 as well.
        assertEquals("山", picked(table.mKanjiTable.getSelectKanjiData()));
        tap(table, "T2", "T2");
        assertEquals("", picked(table.mKanjiTable.getSelectKanjiData()));

        // screenshot: topic 3 selected (header and cells), two single kanji picked
        tap(table, "T3", "一", "長");
        // The screenshot is written under target.
        Device.screenshot(table, new File("target/kanji_select.png"));

        table.findViewById(R.id.button_selectall).performClick();
        assertEquals(51, picked(table.mKanjiTable.getSelectKanjiData()).length()); // 52 cells, 日 twice
        // With everything selected, the select-all button's background is 0xFFE94E77; a second
        // click clears the selection and turns it back to white.
        assertEquals(0xFFE94E77, ((ColorDrawable) table.findViewById(R.id.bg_all_btn).getBackground()).getColor());
        table.findViewById(R.id.button_selectall).performClick();
        assertEquals("", picked(table.mKanjiTable.getSelectKanjiData()));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) table.findViewById(R.id.bg_all_btn).getBackground()).getColor());
    }

    @Test
    public void nextNeedsSixDifferentKanji() throws Exception {
        GameKanjiSelectActivity table = table(R.id.start_pelmanism_button, 1);
        // Four single kanji plus both 日 cells make six taps.
        tap(table, "山", "川", "木", "火");
        for (View sun : cells(table.findViewById(R.id.layout_kanji_table), "日")) sun.performClick();

        // six cells, but 日 (topics 2 and 5) counts once
        table.findViewById(R.id.button_next).performClick();
        // Next is refused: the kanji_select_alert text is shown, no activity starts, and alert_btn
        // hides the overlay again.
        assertEquals(table.getString(R.string.kanji_select_alert), alert(table));
        assertNull(shadowOf(table).getNextStartedActivity());
        table.findViewById(R.id.alert_btn).performClick();
        assertNull(alert(table));

        // 水 brings the count to six distinct kanji, so Next now starts the level screen with game
        // type 1.
        tap(table, "水");
        table.findViewById(R.id.button_next).performClick();
        Intent intent = shadowOf(table).getNextStartedActivity();
        assertEquals(GameLevelSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("intent_game_type", 0));
        // GameManager holds 日 only once, even though both of its cells were selected.
        assertEquals("山川日木水火", picked(GameManager.getInstance().getSelectKanjiData()));
    }

    @Test
    public void concentrationStartsWithMethodAndLevel() throws Exception {
        GameLevelSelectActivity level = level(R.id.start_pelmanism_button, 1);
        // For game type 1 the concentration options are shown and the kanji catch options are
        // gone.
        assertEquals(View.VISIBLE, level.findViewById(R.id.layout_concentration).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.layout_kanjiCatch).getVisibility());
        String message = level.getString(R.string.kanji_level_alert);

        // Start with neither method nor level shows kanji_level_alert. Choosing a method but no
        // level (reading, then shape) still shows the alert and starts nothing.
        level.findViewById(R.id.button_start).performClick();
        assertEquals(message, alert(level));
        level.findViewById(R.id.alert_btn).performClick();
        level.findViewById(R.id.btn_card_method_reading).performClick();
        level.findViewById(R.id.btn_card_method_shape).performClick();
        level.findViewById(R.id.button_start).performClick();
        assertEquals(message, alert(level));
        assertNull(shadowOf(level).getNextStartedActivity());
        level.findViewById(R.id.alert_btn).performClick();

        // With the challenge level chosen, shape's text is white and reading's is black, so only
        // the last method clicked stays selected.
        level.findViewById(R.id.btn_card_level_challenge).performClick();
        assertEquals(0xFFFFFFFF, ((Button) level.findViewById(R.id.btn_card_method_shape)).getCurrentTextColor());
        assertEquals(0xFF000000, ((Button) level.findViewById(R.id.btn_card_method_reading)).getCurrentTextColor());
        Device.screenshot(level, new File("target/level_select_concentration.png"));
        // Now Start shows no alert, opens the concentration game, and leaves shape and challenge
        // in GameManager.
        level.findViewById(R.id.button_start).performClick();
        assertNull(alert(level));
        assertEquals(ConcentrationGameActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GameManager.GAME_METHOD_SHAPE, GameManager.getInstance().getGameMethod());
        assertEquals(GameManager.GAME_LEVEL_CHALLENGE, GameManager.getInstance().getGameLevel());
    }

    @Test
    public void kanjiCatchTakesMethodAndSpeedWithinZeroToTwo() throws Exception {
        GameLevelSelectActivity level = level(R.id.start_kanji_catch_button, 2);
        assertEquals(View.VISIBLE, level.findViewById(R.id.layout_kanjiCatch).getVisibility());
        SeekBar speed = level.findViewById(R.id.seekbar_speed);
        // The speed bar runs from 0 to 2 and starts at 1.
        assertEquals(2, speed.getMax());
        assertEquals(1, speed.getProgress());

        // From 1, the first plus reaches 2 and the second is capped at the maximum.
        level.findViewById(R.id.btn_plus).performClick();
        level.findViewById(R.id.btn_plus).performClick();
        assertEquals(2, speed.getProgress());
        // no method: the alert, yet the speed is kept
        level.findViewById(R.id.button_start).performClick();
        // Start is refused for lack of a method, yet GameManager already holds GAME_SPEED_HIGH for
        // progress 2.
        assertEquals(level.getString(R.string.kanji_level_alert), alert(level));
        assertNull(shadowOf(level).getNextStartedActivity());
        assertEquals(GameManager.GAME_SPEED_HIGH, GameManager.getInstance().getGameSpeed());
        level.findViewById(R.id.alert_btn).performClick();

        // Three minus clicks from 2 stop at 0, the floor.
        for (int i = 0; i < 3; i++) level.findViewById(R.id.btn_minus).performClick();
        assertEquals(0, speed.getProgress());
        level.findViewById(R.id.btn_kanjicatch_method_meaning).performClick();
        Device.screenshot(level, new File("target/level_select_kanjicatch.png"));
        level.findViewById(R.id.button_start).performClick();
        // Progress 0 is stored as GAME_SPEED_SLOW, along with the meaning method.
        assertEquals(KanjiCatchGameActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GameManager.GAME_SPEED_SLOW, GameManager.getInstance().getGameSpeed());
        assertEquals(GameManager.GAME_METHOD_MEANING, GameManager.getInstance().getGameMethod());
    }
}
