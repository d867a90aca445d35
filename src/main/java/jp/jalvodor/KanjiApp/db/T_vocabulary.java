/*
 * Reads and writes the t_vocabulary table, kept in its own database file T_vocabulary.db, through
 * one lazily created instance. Each method opens the database through DBHelper with the create and
 * drop SQL defined here, performs one operation, and closes everything before returning. Queries
 * pass through getVocabularyData, which formats a select over the given columns and where clause,
 * binds the parameters and copies each row into a T_Vocabulary_Data with string fields. The
 * five-argument form takes the sort column, and the four-argument form sorts by kanji_no.
 * getVocabularyAtKanjiNo narrows the query to the row whose main-word flag is 1.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * t_vocabularyテーブル アクセスクラス
 */
public class T_vocabulary {
    /////////////////////////////
    // 基本カラム定義
    /////////////////////////////
    public static final String COL_KANJI_NO = "kanji_no";									// 	漢字番号
    public static final String COL_VOCABULARY_NO = "vocabulary_no";              			//	単語番号
    public static final String COL_VOCABULARY_KANJI = "vocabulary_kanji";      				//	単語漢字字面
    public static final String COL_VOCABULARY_READING = "vocabulary_reading";            	//	単語読み
    public static final String COL_VOCABULARY_TRANSLATION = "vocabulary_translation";		// 	単語訳語
    public static final String COL_EXAMPLE_JP = "example_jp";        						//  例文
    public static final String COL_EXAMPLE_HIRAGANA = "example_hiragana";   				//  例文ひらがな
    public static final String COL_EXAMPLE_TRANSLATION = "example_translation";				//  例文訳
    public static final String COL_VOCABULARY_MAIN_FLG = "vocabulary_main_flg";				//  主単語フラグ

    /////////////////////////////
    // テーブル定義
    /////////////////////////////
    // DB名
    final static String DB = "T_vocabulary.db";
    // テーブル名
    final static String TABLE = "t_vocabulary";
    // テーブルバージョン
    final static int DB_VERSION = 2;
    // データベース作成用SQL
    final static String CREATE_TABLE = "CREATE TABLE " + TABLE +
            "(" +
                COL_KANJI_NO + " integer, " + COL_VOCABULARY_NO + " integer, " + COL_VOCABULARY_KANJI + " string, " + COL_VOCABULARY_READING + " stirng, " + COL_VOCABULARY_TRANSLATION + " string, " + COL_EXAMPLE_JP + " string, " + COL_EXAMPLE_HIRAGANA + " string, " + COL_EXAMPLE_TRANSLATION + " string, " + COL_VOCABULARY_MAIN_FLG + " integer" +
            ")";
    // データベースアップグレード用SQL
    final static String DROP_TABLE = "DROP TABLE " + TABLE;

    /**
     * READ/WRITEフラグ
     */
    public static final Boolean READ = true;
    /**
     * These are passed as getDB's readOnly argument: READ (true) gets a readable database and
     * WRITE (false) gets a writable one.
     */
    public static final Boolean WRITE = false;


    /**
     * Created on the first getInstance call; the class keeps no other state.
     */
    static private T_vocabulary instance = null;
    static public T_vocabulary getInstance(){
        if(instance==null){
            instance = new T_vocabulary();
        }
        return instance;
    }

    /**
     * DB取得
     *
     * @param context
     * @return DB
     */
    public SQLiteDatabase getDB(final Context context, final Boolean readOnly) {
        // A new helper is built on every call, carrying this table's file name, version, create
        // SQL and drop SQL.
        DBHelper helper = new DBHelper(context, DB, DB_VERSION, CREATE_TABLE, DROP_TABLE);
        SQLiteDatabase db = null;
        if ( readOnly ) {
            db = helper.getReadableDatabase();
        } else {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    /**
     *
     * データ登録
     *
     * @param context
     *            Context
     *
     * @param pram
     *            登録するカラム名と値
     * @return 処理結果(登録した行ID、未登録時は-1)
     */
    public long insert(Context context, final HashMap<String, String> pram) {

        long result = -1;
        // A null or empty map returns -1 without opening the database.
        if ( pram == null || pram.isEmpty() ) {
            return result;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;

        try {
            // DB取得
            db = getDB(context, WRITE);

            // パラメータ取得
            values = new ContentValues();
            for (String name : pram.keySet()) {
                String value = pram.get(name);
                // Null or empty values are skipped, so those columns are left out of the inserted
                // row.
                if ( value == null || value.length() <= 0 ) {
                    continue;
                }
                // 値格納
                values.put(name, value);
            }

            // DB更新
            result = db.insert(TABLE, null, values);
        } finally {
            // There is no catch, so an exception from getDB propagates to the caller after the
            // database is closed here.
            if (db != null) {
                db.close();
            }
        }

        return result;
    }
	/* DBをリセットするための物 */
	public long deleteAll(Context context) {
		// Deletes every row because the where clause is null, and returns the number of rows
		// removed, or -1 if an exception was caught and printed.
		long result = -1;
		SQLiteDatabase db = null;
		try {
			// DB取得
			db = getDB(context, WRITE);
			// DB更新
			result = db.delete(T_vocabulary.TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}


    /**
     * A non-static inner class filled by getVocabularyData; any field not read from a row stays
     * null.
     */
    public class T_Vocabulary_Data {
        public String kanji_no = null;									// 	漢字番号
        public String vocabulary_no = null;              				//	単語番号
        public String vocabulary_kanji = null;      					//	単語漢字字面
        public String vocabulary_reading = null;            			//	単語読み
        public String vocabulary_translation = null;					// 	単語訳語
        public String example_jp = null;                            	//  例文
        public String example_hiragana = null;                         	//  例文ひらがな
        public String example_translation = null;                      	//  例文訳
        public String vocabulary_main_flg = null;                      	//  主単語フラグ

        @Override
        public String toString() {
            // Joins all nine fields with ", " on one line.
            return kanji_no + ", " + vocabulary_no + ", " + vocabulary_kanji + ", " + vocabulary_reading + ", " + vocabulary_translation + ", " + example_jp + ", " + example_hiragana + ", " + example_translation + ", " + vocabulary_main_flg;
        }
    }

    /**
     * 全単語情報を取得しArrayListにして返す
     * @param context
     * @return
     */
    public ArrayList<T_Vocabulary_Data> getAll_T_Vocabulary(Context context){
        // Uses the four-argument overload, so all rows come back ordered by kanji_no.
        return getVocabularyData(context, "*", "", new String[]{});
    }

    /**
     * 漢字番号から主単語情報を取得
     * @param context
     * @param kanji_no 漢字番号
     * @return
     */
    public T_Vocabulary_Data getVocabularyAtKanjiNo(Context context, String kanji_no){
        //主単語のみを取得
        ArrayList<T_Vocabulary_Data> dataList = getVocabularyData(context, "*",
                String.format(" where %s = ? AND %s = ?", T_vocabulary.COL_KANJI_NO, T_vocabulary.COL_VOCABULARY_MAIN_FLG), new String[]{kanji_no, "1"});
        // The query binds the kanji number and "1" for the main-word flag; this returns the first
        // match, or null when none exists, because get(0) on an empty list throws.
        try{
            return dataList.get(0);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * データ取得
     *
     * @param context
     *            Context
     * @param selects
     *            取得カラム
     * @param where
     *            where句
     * @param parm
     *            バインド変数
     * @param sortOrder
     *            ソート対象カラム
     * @return 単語情報リスト
     */
    public ArrayList<T_Vocabulary_Data> getVocabularyData(Context context, String selects, String where, String[] parm, String sortOrder) {

        ArrayList<T_Vocabulary_Data> result = new ArrayList<T_Vocabulary_Data>();
        SQLiteDatabase db = null;
        Cursor c = null;

        // sortOrder is pasted into the SQL like selects and where; for example, COL_VOCABULARY_NO
        // gives "... ORDER BY vocabulary_no ASC;", and where must begin with a space.
        try {
            // DB取得
            db = getDB(context, READ);
            // 取得カラム設定
            String s_selects = String.format("select %s from %s", selects,
                    TABLE);
            // データ取得
            c = db.rawQuery(s_selects + where  + " ORDER BY " + sortOrder + " ASC;", parm );

            // moveToFirst is false for an empty result, which leaves the list empty.
            if (c.moveToFirst()) {
                do {
                    // Each column is looked up by name, so a selects list without one of these
                    // columns makes getString fail; the catch then returns only the rows added so
                    // far.
                    T_Vocabulary_Data data = new T_Vocabulary_Data();
                    // 行別のカラム名からカラムインデックス取得してcolumnへ格納
                    data.kanji_no = c.getString(c.getColumnIndex(T_vocabulary.COL_KANJI_NO));
                    data.vocabulary_no = c.getString(c.getColumnIndex(T_vocabulary.COL_VOCABULARY_NO));
                    data.vocabulary_kanji = c.getString(c.getColumnIndex(T_vocabulary.COL_VOCABULARY_KANJI));
                    data.vocabulary_reading = c.getString(c.getColumnIndex(T_vocabulary.COL_VOCABULARY_READING));
                    data.vocabulary_translation = c.getString(c.getColumnIndex(T_vocabulary.COL_VOCABULARY_TRANSLATION));
                    data.example_jp = c.getString(c.getColumnIndex(T_vocabulary.COL_EXAMPLE_JP));
                    data.example_hiragana = c.getString(c.getColumnIndex(T_vocabulary.COL_EXAMPLE_HIRAGANA));
                    data.example_translation = c.getString(c.getColumnIndex(T_vocabulary.COL_EXAMPLE_TRANSLATION));
                    data.vocabulary_main_flg = c.getString(c.getColumnIndex(T_vocabulary.COL_VOCABULARY_MAIN_FLG));
                    result.add(data);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, so callers get a partial or empty list rather than
            // an exception.
            e.printStackTrace();
        } finally {
			if (c != null) {
				c.close();
			}
            if (db != null) {
                db.close();
            }
        }

        return result;
    }


    /**
     * Sorts by kanji_no, so rows that share a kanji number come back in whatever order SQLite
     * returns them.
     */
    public ArrayList<T_Vocabulary_Data> getVocabularyData(Context context, String selects, String where, String[] parm){
        return getVocabularyData(context, selects, where, parm, T_vocabulary.COL_KANJI_NO);
    }
}
