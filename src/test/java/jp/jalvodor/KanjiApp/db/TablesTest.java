/*
 * Robolectric tests that drive the T_kanji and T_vocabulary singletons through the application
 * context. Each test first empties its table with deleteAll, then inserts rows built by row() and
 * checks what the query methods return. Together they pin how insert treats null, empty maps and
 * empty values, how kanji are ordered and filtered by topic, and how vocabulary is looked up,
 * filtered and sorted.
 */
package jp.jalvodor.KanjiApp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The rules of the two tables that every screen reads through. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a map from alternating key and value arguments, so row("a", "1", "b", "2") gives
     * {a=1, b=2}; a null value is stored as null, and an odd count throws at pairs[i + 1].
     */
    private static HashMap<String, String> row(String... pairs) {
        HashMap<String, String> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * Projects the query result to kanji numbers in the order the query returned them, so
     * comparing with a List checks that order as well as the contents.
     */
    private ArrayList<String> kanjiNos(ArrayList<T_kanji.T_Kanji_Data> list) {
        ArrayList<String> nos = new ArrayList<>();
        for (T_kanji.T_Kanji_Data data : list) {
            nos.add(data.kanji_no);
        }
        return nos;
    }

    @Test
    public void insertLeavesOutEmptyValuesAndRefusesNothing() {
        T_kanji table = T_kanji.getInstance();
        // Emptying the table first makes the size check below depend only on this test's inserts.
        table.deleteAll(context);

        // Insert returns -1 for a null map, an empty map, and a map whose only values are "" and
        // null, so empty values count as absent, and the size of 0 shows that no row was written.
        assertEquals(-1, table.insert(context, null));
        assertEquals(-1, table.insert(context, new HashMap<>()));
        assertEquals(-1, table.insert(context, row(T_kanji.COL_KANJI_NO, "", T_kanji.COL_TOPIC, null)));
        assertEquals(0, table.getAll_T_Kanji(context).size());

        // The empty topic is left out of the row: reading it back gives a null topic while the
        // kanji is kept.
        table.insert(context, row(T_kanji.COL_KANJI_NO, "7", T_kanji.COL_TOPIC, "", T_kanji.COL_SINGLE_KANJI, "山"));
        T_kanji.T_Kanji_Data data = table.getKanjiDataAtKanjiNo(context, "7");
        assertEquals("山", data.single_kanji);
        assertNull(data.topic);
        // An unknown kanji number gives null rather than an empty data object.
        assertNull(table.getKanjiDataAtKanjiNo(context, "8"));
    }

    @Test
    public void kanjiQueriesFilterByTopicAndOrderByKanjiNo() {
        T_kanji table = T_kanji.getInstance();
        table.deleteAll(context);
        // Rows go in as 3, 10, 1 and come back as 1, 3, 10, a numeric order; text order would put
        // "10" before "3".
        table.insert(context, row(T_kanji.COL_KANJI_NO, "3", T_kanji.COL_TOPIC, "1"));
        table.insert(context, row(T_kanji.COL_KANJI_NO, "10", T_kanji.COL_TOPIC, "2"));
        table.insert(context, row(T_kanji.COL_KANJI_NO, "1", T_kanji.COL_TOPIC, "1"));

        assertEquals(java.util.List.of("1", "3", "10"), kanjiNos(table.getAll_T_Kanji(context)));
        // The topic filter keeps only the topic "1" rows, in the same kanji-number order.
        assertEquals(java.util.List.of("1", "3"), kanjiNos(table.getByTopicData(context, "1")));
    }

    @Test
    public void vocabularyGivesTheMainWordAndSortsByTheGivenColumn() {
        T_vocabulary table = T_vocabulary.getInstance();
        table.deleteAll(context);
        // Kanji 2 gets two words, inserted with vocabulary number 5 before 4, and only number 4
        // carries main flag "1".
        table.insert(context, row(T_vocabulary.COL_KANJI_NO, "2", T_vocabulary.COL_VOCABULARY_NO, "5",
                T_vocabulary.COL_VOCABULARY_KANJI, "火山", T_vocabulary.COL_VOCABULARY_MAIN_FLG, "0"));
        table.insert(context, row(T_vocabulary.COL_KANJI_NO, "2", T_vocabulary.COL_VOCABULARY_NO, "4",
                T_vocabulary.COL_VOCABULARY_KANJI, "山", T_vocabulary.COL_VOCABULARY_MAIN_FLG, "1"));
        table.insert(context, row(T_vocabulary.COL_KANJI_NO, "1", T_vocabulary.COL_VOCABULARY_NO, "6",
                T_vocabulary.COL_VOCABULARY_KANJI, "川", T_vocabulary.COL_VOCABULARY_MAIN_FLG, "1"));

        // The lookup returns the main-flag word 山, not 火山, which was inserted first; kanji 3 has
        // no word and gives null.
        assertEquals("山", table.getVocabularyAtKanjiNo(context, "2").vocabulary_kanji);
        assertNull(table.getVocabularyAtKanjiNo(context, "3"));

        // Takes the selected columns, a where clause that starts with a space, its bind arguments
        // and the order-by column; the result comes back as 4 then 5, the reverse of the insert
        // order.
        ArrayList<T_vocabulary.T_Vocabulary_Data> words = table.getVocabularyData(context, "*",
                " where " + T_vocabulary.COL_KANJI_NO + " = ?", new String[] { "2" }, T_vocabulary.COL_VOCABULARY_NO);
        assertEquals(2, words.size());
        assertEquals("4", words.get(0).vocabulary_no);
        assertEquals("5", words.get(1).vocabulary_no);
        // Kanji 1 was inserted last but comes first, so the full list is ordered by kanji number.
        assertEquals("1", table.getAll_T_Vocabulary(context).get(0).kanji_no);
    }
}
