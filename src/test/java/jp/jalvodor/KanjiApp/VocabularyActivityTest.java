/*
 * Robolectric tests of the vocabulary screen for one kanji on a 720 x 1280 px screen, using the
 * rows loaded from the shipped CSV. Each test starts VocabularyActivity with the kanji number
 * extra and, when given, a topic extra, then lets the main looper run. It then reads the pager's
 * pages, the strip of word titles with its moving bar, the arrow views and the close animation.
 * Players are recorded as they are created, and asset sources are named by offset, so a sound
 * click can be matched to a vocabulary number's voice file. The last test follows the path from
 * the game menu through the kanji table.
 */
package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jp.jalvodor.KanjiApp.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameTopActivity;

/** The vocabulary screen for one kanji, started with the extras the app gives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // 720 x 1280 px, the size Device.screenshot draws
public class VocabularyActivityTest {

    /**
     * The Robolectric application, so AppApplication has filled the tables before any test body
     * runs.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the MediaPlayers created during the test, in creation order; the last one belongs
     * to the latest sound click.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives every data source media info so that prepare() succeeds under Robolectric.
        Device.setUp();
        // an asset's data source is named by its offset in the apk, so it tells which file played
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // Records each new player's shadow for the later checks.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Without a topic the intent carries only the kanji number, as the kanji table sends it.
     */
    private VocabularyActivity start(String kanjiNo, String topic) {
        Intent intent = new Intent(app, VocabularyActivity.class)
                .putExtra("intent_vocabulary_view_kanji_no", kanjiNo);
        if (topic != null) {
            intent.putExtra("intent_text_pop_topic_num", topic);
        }
        // setup() runs create, start and resume, so the pager and the strip are built.
        VocabularyActivity activity = Robolectric.buildActivity(VocabularyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Moves the main looper's clock 500 ms ahead and runs everything that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<String> titles(VocabularyActivity a) {
        List<String> titles = new ArrayList<>();
        // Each child of strip_bg is read as a TextView, from left to right.
        ViewGroup strip = a.findViewById(R.id.strip_bg);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The black strip title; the others are dark grey. */
    private int selectedTitle(VocabularyActivity a) {
        ViewGroup strip = a.findViewById(R.id.strip_bg);
        // Fails if two titles are black or if any other title is not dark grey; returns -1 when no
        // title is black.
        int selected = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            int color = ((TextView) strip.getChildAt(i)).getCurrentTextColor();
            if (color == ContextCompat.getColor(app, R.color.black)) {
                assertEquals(-1, selected);
                selected = i;
            } else {
                assertEquals(ContextCompat.getColor(app, R.color.darkgray), color);
            }
        }
        return selected;
    }

    private static String arrows(VocabularyActivity a) {
        // "<" or ">" stands for a visible arrow and "-" for one that is invisible or gone, so "<>"
        // means a middle page.
        return (a.findViewById(R.id.arrow_left).getVisibility() == View.VISIBLE ? "<" : "-")
                + (a.findViewById(R.id.arrow_right).getVisibility() == View.VISIBLE ? ">" : "-");
    }

    /** The page the pager shows at a position. */
    private static View page(VocabularyActivity a, int position) {
        // FragmentPagerAdapter tags each page fragment with the pager id and the position, so only
        // positions the pager has already created can be found.
        return a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager_vocabulary + ":" + position).getView();
    }

    private DataSource voice(int vocabularyNo) throws Exception {
        // The number is zero-padded to three digits, so vocabulary 2 opens voice/sound_002.mp3.
        // The DataSource is built from the descriptor as AssetsUtil hands it to MediaPlayer. With
        // the transform set above, two sources are equal when their offsets are.
        try (AssetFileDescriptor afd = app.getAssets().openFd(String.format("voice/sound_%03d.mp3", vocabularyNo))) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    @Test
    public void threeWordsPageThroughWithStripArrowsAndVoiceThenRotateClose() throws Exception {
        // Kanji 1 under topic 1 has three words.
        VocabularyActivity a = start("1", "1");
        ViewPager pager = a.findViewById(R.id.viewPager_vocabulary);

        // With a topic, the title shows it, and the back button is hidden in favour of the close
        // button.
        assertEquals("Topic 1", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.navigation_back_button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close_page_button).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_strip).getVisibility());
        assertEquals(List.of("一つ", "一月", "一番"), titles(a));
        // Each strip slot is a fifth of the strip width, and the bar is one slot wide.
        int slot = a.findViewById(R.id.tab_strip).getWidth() / 5;
        assertEquals(slot, a.findViewById(R.id.imageview_bar).getLayoutParams().width);
        // The first title is marked, and only the right arrow shows on the first page.
        assertEquals(0, selectedTitle(a));
        assertEquals("->", arrows(a));

        // page 1 shows t_vocabulary row 1 with 一 highlighted in the word and the stroke image
        View page = page(a, 0);
        assertEquals(List.of("一つ", "ひとつ", "one (thing)", "Listen", "Example", "りんごを一つください。",
                "りんごをひとつください。", "One apple please."), Device.texts(page));
        // In 一つ only the first character, 一, is coloured pink.
        Spanned word = (Spanned) ((TextView) page.findViewById(R.id.textview_single_kanji)).getText();
        ForegroundColorSpan[] spans = word.getSpans(0, word.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, word.getSpanStart(spans[0]));
        assertEquals(1, word.getSpanEnd(spans[0]));
        assertEquals(ContextCompat.getColor(app, R.color.pink), spans[0].getForegroundColor());
        // The stroke image view holds a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageview_stroke)).getDrawable()).getBitmap());
        Device.screenshot(a, new File("target/vocabulary_1.png"));

        // half a swipe: the bar follows the finger, the marked title stays
        View bar = a.findViewById(R.id.strip_bar);
        // Dragging half a page width to the left moves the bar half a slot, within 2 px. The
        // marked title changes only once the page does.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertEquals(slot / 2f, bar.getLeft(), 2);
        assertEquals(0, selectedTitle(a));
        pager.endFakeDrag();
        idle();

        // Without smooth scrolling the page changes at once, and the bar then sits at the page
        // index times the slot width.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals("<>", arrows(a));
        assertEquals(1, selectedTitle(a));
        assertEquals(slot, bar.getLeft());
        page = page(a, 1);
        assertEquals("一月", text(page, R.id.textview_single_kanji));
        assertEquals("いちがつ", text(page, R.id.textview_reading));
        assertEquals("January is very cold.", text(page, R.id.textview_example_meaning));
        // Page 2's sound button plays the voice of vocabulary 2; the last created player holds
        // that source and has been started.
        page.findViewById(R.id.btn_sound).performClick();
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(voice(2), played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        Device.screenshot(a, new File("target/vocabulary_2.png"));

        pager.setCurrentItem(2, false);
        idle();
        // The last page has only the left arrow.
        assertEquals("<-", arrows(a));
        assertEquals(2, selectedTitle(a));
        assertEquals(2 * slot, bar.getLeft());
        page(a, 2).findViewById(R.id.btn_sound).performClick();
        assertEquals(voice(3), players.get(players.size() - 1).getDataSource());

        // Opened with a topic, the screen plays the rotate animations when closed.
        a.clickClosePage(a.findViewById(R.id.close_page_button));
        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(R.anim.act_close_rotate_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.act_close_rotate_exit, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void oneWordHasNoStripNorArrowsClosesModalAndBracketsLeaveTheTitles() {
        // Kanji 5 without a topic has one word.
        VocabularyActivity a = start("5", null);
        // Without a topic the title is a single space.
        assertEquals(" ", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager_vocabulary)).getAdapter().getCount());
        // A single word hides the strip and both arrows.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tab_strip).getVisibility());
        assertEquals("--", arrows(a));
        assertEquals("五つ", text(page(a, 0), R.id.textview_single_kanji));

        a.clickClosePage(a.findViewById(R.id.close_page_button));
        assertTrue(a.isFinishing());
        // Opened without a topic, the screen closes as a modal: the screen below stays still and
        // this one leaves by out_to_bottom.
        assertEquals(R.anim.maintain_anim, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_to_bottom, shadowOf(a).getPendingTransitionExitAnimationResourceId());

        // a second word written with brackets: its strip title drops them
        Map<String, String> row = new HashMap<>();
        // Only the columns that the strip and the page need are given.
        row.put(T_vocabulary.COL_KANJI_NO, "5");
        row.put(T_vocabulary.COL_VOCABULARY_NO, "98");
        row.put(T_vocabulary.COL_VOCABULARY_KANJI, "[五]日");
        row.put(T_vocabulary.COL_VOCABULARY_READING, "[いつ]か");
        row.put(T_vocabulary.COL_VOCABULARY_TRANSLATION, "the fifth day");
        // A copy is passed because insert takes a HashMap.
        T_vocabulary.getInstance().insert(app, new HashMap<>(row));
        // Started again with a topic, kanji 5 now has two words, so the strip shows and the new
        // title appears without its brackets.
        a = start("5", "1");
        assertEquals(List.of("五つ", "五日"), titles(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_strip).getVisibility());
        assertEquals("->", arrows(a));
    }

    @Test
    public void aLongExampleReadingShrinksToStayInsideItsBox() {
        // Kanji 49 under topic 9; its second word has a long example reading.
        VocabularyActivity a = start("49", "9");
        ((ViewPager) a.findViewById(R.id.viewPager_vocabulary)).setCurrentItem(1, false);
        idle();
        TextView yomi = page(a, 1).findViewById(R.id.textview_example_jp_yomi);
        assertEquals("いもうとはしょうがっこうにかよっています。", yomi.getText().toString());
        // The size must end below 16 sp, which is 32 px at the xhdpi density and default font
        // scale used here.
        assertTrue(yomi.getTextSize() < 16 * a.getResources().getDisplayMetrics().scaledDensity);
        // The shrunk text's layout fits within the box inside the padding.
        assertTrue(yomi.getLayout().getHeight() <= yomi.getHeight() - yomi.getCompoundPaddingTop() - yomi.getCompoundPaddingBottom());
    }

    @Test
    public void menuKanjiTableOpensTheWordsOfTheTappedKanji() {
        GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class).setup().get();
        ((View) top.findViewById(R.id.textview_top_kanjitable).getParent()).performClick();
        // getNextStartedActivity returns the started intent and removes it from the queue.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(KanjiTableActivity.class.getName(), intent.getComponent().getClassName());
        KanjiTableActivity table = Robolectric.buildActivity(KanjiTableActivity.class, intent).setup().get();

        // 日 stands under topic 2 (kanji 16) and topic 5 (kanji 27): each cell opens its own words
        ArrayList<View> suns = new ArrayList<>();
        // Finds the text views whose text contains 日.
        table.findViewById(R.id.layout_kanji_table).findViewsWithText(suns, "日", View.FIND_VIEWS_WITH_TEXT);
        // The click listener sits on the cell, which is the text view's parent.
        suns.replaceAll(v -> (View) v.getParent());
        assertEquals(2, suns.size());
        // For each cell: the expected kanji number, then the word titles its screen shows.
        String[][] expected = {{"16", "日", "日の出", "日光"}, {"27", "毎日", "休日"}};
        for (int i = 0; i < 2; i++) {
            suns.get(i).performClick();
            intent = shadowOf(table).getNextStartedActivity();
            assertEquals(VocabularyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i][0], intent.getStringExtra("intent_vocabulary_view_kanji_no"));
            // Opening from the table uses the in_from_bottom animation.
            assertEquals(R.anim.in_from_bottom, shadowOf(table).getPendingTransitionEnterAnimationResourceId());
            VocabularyActivity a = Robolectric.buildActivity(VocabularyActivity.class, intent).setup().get();
            idle();
            // subList drops the kanji number and leaves the expected titles.
            assertEquals(List.of(expected[i]).subList(1, expected[i].length), titles(a));
        }
    }
}
