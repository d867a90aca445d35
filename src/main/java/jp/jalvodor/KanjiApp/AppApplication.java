/*
 * Fills the kanji and vocabulary tables from the CSV assets t_kanji.csv and t_vocabulary.csv when
 * the app process starts and the stored data_version preference is below DATA_VERSION, then stores
 * DATA_VERSION so later starts skip the reload. onCreate also keeps the instance in a static field
 * for sharedApplication(). Each table is emptied first, then every CSV line is turned into a
 * column-name-to-value map and inserted one map at a time.
 */
package jp.jalvodor.KanjiApp;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.CSVFile;

/**
 * アプリケーションクラス
 * 初回起動時にassetsのCSVからt_kanji、t_vocabularyを作成する
 */
public class AppApplication extends Application {

    /** 取り込んだデータのバージョン(データを差し替えた時に上げる) */
    private static final int DATA_VERSION = 1;

    /**
     * Null until onCreate has run; it is set before the data load, so code reached during loadData
     * can already use sharedApplication().
     */
    private static AppApplication sharedApplication = null;

    public static AppApplication sharedApplication() {
        return sharedApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedApplication = this;
        // The preference defaults to 0, so a fresh install (0 < 1) loads. The version is written
        // only after loadData returns, so a load that throws is tried again at the next start.
        if (AppUtils.getPrefInt("data_version", 0, this) < DATA_VERSION) {
            loadData();
            AppUtils.setPrefInt("data_version", DATA_VERSION, this);
        }
    }

    /**
     * CSVの内容でテーブルを作り直す
     */
    private void loadData() {
        // The n-th CSV field is stored under the n-th name here, so this order must match the
        // field order of t_kanji.csv.
        String[] kanjiColumns = { T_kanji.COL_KANJI_NO, T_kanji.COL_TOPIC, T_kanji.COL_CHAPTER, T_kanji.COL_SINGLE_KANJI,
                T_kanji.COL_MEANING, T_kanji.COL_TOPIC_TURN_CD, T_kanji.COL_LINKING_CD };
        // Emptied first so that a reload after a version bump replaces the rows rather than adding
        // to them.
        T_kanji.getInstance().deleteAll(this);
        for (HashMap<String, String> row : toRows(CSVFile.loadCSV(getResources(), "t_kanji.csv"), kanjiColumns)) {
            T_kanji.getInstance().insert(this, row);
        }

        String[] vocabularyColumns = { T_vocabulary.COL_KANJI_NO, T_vocabulary.COL_VOCABULARY_NO, T_vocabulary.COL_VOCABULARY_KANJI,
                T_vocabulary.COL_VOCABULARY_READING, T_vocabulary.COL_VOCABULARY_TRANSLATION, T_vocabulary.COL_EXAMPLE_JP,
                T_vocabulary.COL_EXAMPLE_HIRAGANA, T_vocabulary.COL_EXAMPLE_TRANSLATION, T_vocabulary.COL_VOCABULARY_MAIN_FLG };
        T_vocabulary.getInstance().deleteAll(this);
        for (HashMap<String, String> row : toRows(CSVFile.loadCSV(getResources(), "t_vocabulary.csv"), vocabularyColumns)) {
            T_vocabulary.getInstance().insert(this, row);
        }
    }

    /**
     * CSVの行をカラム名と値の組にする
     */
    private static ArrayList<HashMap<String, String>> toRows(List<String[]> lines, String[] columns) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (String[] line : lines) {
            HashMap<String, String> row = new HashMap<String, String>();
            // Pairs only as many fields as both arrays have: a 5-field line against 7 columns
            // gives a map with 5 keys, and fields past the last column are dropped.
            for (int i = 0; i < columns.length && i < line.length; i++) {
                // Trimmed because CSVFile splits on bare commas and leaves any spaces around them
                // in the values.
                row.put(columns[i], line[i].trim());
            }
            rows.add(row);
        }
        return rows;
    }
}
