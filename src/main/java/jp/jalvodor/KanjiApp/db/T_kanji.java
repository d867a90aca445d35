/*
 * Reads and writes the t_kanji table, kept in its own database file T_kanji.db, through one lazily
 * created instance. Each method opens the database through DBHelper with the create and drop SQL
 * defined here, performs one operation, and closes the cursor and the database before returning,
 * so no connection is held between calls. Every query helper passes through getKanjiData, which
 * formats a select over the given columns and where clause, binds the parameters, orders the rows
 * by kanji_no ascending and copies each row into a T_Kanji_Data with every value as a String.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * t_kanjiテーブル アクセスクラス
 */
public class T_kanji {
    /////////////////////////////
    // 基本カラム定義
    /////////////////////////////
    public static final String COL_KANJI_NO = "kanji_no";						// 	漢字番号
    public static final String COL_TOPIC = "topic";            			// 	Topic
    public static final String COL_CHAPTER = "chapter";         		//	Chapter
    public static final String COL_SINGLE_KANJI = "single_kanji";		// 	漢字1文字
    public static final String COL_MEANING = "meaing";            		//	意味
    public static final String COL_TOPIC_TURN_CD = "topic_turn_cd"; 	//	Topic内出題順
    public static final String COL_LINKING_CD = "linking_cd";       	//	連想コード

    /////////////////////////////
    // テーブル定義
    /////////////////////////////
    // DB名
    final static String DB = "T_kanji.db";
    // テーブル名
    final static String TABLE = "t_kanji";
    // テーブルバージョン
    final static int DB_VERSION = 2;
    // データベース作成用SQL
    final static String CREATE_TABLE = "CREATE TABLE " + TABLE +
            "(" +
            COL_KANJI_NO + " integer, " + COL_TOPIC + " integer, " + COL_CHAPTER + " integer, " + COL_SINGLE_KANJI + " string, " + COL_MEANING + " string, " + COL_TOPIC_TURN_CD + " integer, " + COL_LINKING_CD + " integer" +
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
    static private T_kanji instance = null;
    static public T_kanji getInstance(){
        if(instance==null){
            instance = new T_kanji();
        }
        return instance;
    }

    /**
     * DB取得
     *
     * @param context
     * @return DB
     */
    private SQLiteDatabase getDB(final Context context, final Boolean readOnly) {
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
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Deletes every row because the where clause is null, and returns the number of rows removed,
     * or -1 if an exception was caught and printed.
     */
    public long deleteAll(Context context) {
        long result = -1;
        SQLiteDatabase db = null;

        try {
            // DB取得
            db = getDB(context, WRITE);

            // DB更新
            result = db.delete(T_kanji.TABLE, null, null);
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
     * A non-static inner class, so each instance belongs to a T_kanji; getKanjiData fills it, and
     * any field not read from a row stays null.
     */
    public class T_Kanji_Data {
        public String kanji_no = null;						// 	漢字番号
        public String topic = null;        					// 	Topic
        public String chapter = null;          				//	Chapter
        public String single_kanji = null;         			// 	漢字1文字
        public String meaning = null;           			//	意味
        public String topic_turn_cd = null;         		//	Topic内出題順
        public String linking_cd = null;          			//	連想コード

        @Override
        public String toString() {
			// Produces one comma-separated line between two separator lines.
			StringBuilder sb = new StringBuilder();
	        sb.append("=============================================").append("\n");
	        sb.append(	kanji_no + "," +
		        topic + "," +
		        chapter + "," +
				single_kanji + "," +
	            meaning + "," +
	            topic_turn_cd + "," +
		        linking_cd).append("\n");
	        sb.append("=============================================");
            return sb.toString();
        }
    }

    public ArrayList<T_Kanji_Data> getByTopicData(Context context, String topic){
        // Binds the topic as a parameter and returns the matching rows in kanji_no order.
        return getKanjiData(context, "*"
                , String.format(" where %s = ?", T_kanji.COL_TOPIC), new String[] { topic } );
    }

    /**
     * 全漢字情報を取得しArrayListにして返す
     * @param context
     * @return
     */
    public ArrayList<T_Kanji_Data> getAll_T_Kanji(Context context){
        // An empty where clause with no bind arguments returns all rows.
        return getKanjiData(context, "*", "", new String[]{});
    }

    /**
     * 漢字番号から漢字情報を取得
     * @param context
     * @param kanji_no 漢字番号
     * @return
     */
    public T_Kanji_Data getKanjiDataAtKanjiNo(Context context, String kanji_no){
        ArrayList<T_Kanji_Data> dataList = getKanjiData(context, "*", String.format(" where %s = ?", T_kanji.COL_KANJI_NO), new String[]{kanji_no});
        // Returns the first match, or null when no row matches, because get(0) on an empty list
        // throws.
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
     *
     * @param selects
     *            取得カラム
     * @param where
     *            where句
     * @param parm
     *            バインド変数
     * @return 漢字情報リスト
     */
    public ArrayList<T_Kanji_Data> getKanjiData(Context context, String selects, String where, String[] parm) {

        ArrayList<T_Kanji_Data> result = new ArrayList<T_Kanji_Data>();
        SQLiteDatabase db = null;
        Cursor c = null;

        // selects and where are pasted into the SQL text and only parm is bound, so where must
        // begin with a space; for example, " where topic = ?" yields "select * from t_kanji where
        // topic = ? ORDER BY kanji_no ASC;".
        try {
            // DB取得
            db = getDB(context, READ);

            // 取得カラム設定
            String s_selects = String.format("select %s from %s", selects,
                    TABLE);

            // データ取得
            c = db.rawQuery(s_selects + where  + " ORDER BY " + COL_KANJI_NO + " ASC;", parm );

            // moveToFirst is false for an empty result, which leaves the list empty.
            if (c.moveToFirst()) {
                do {

                    // Each column is looked up by name, so a selects list without one of these
                    // columns makes getString fail; the catch then returns only the rows added so
                    // far.
                    T_Kanji_Data data = new T_Kanji_Data();

                    // 行別のカラム名からカラムインデックス取得してcolumnへ格納
                    data.kanji_no = c.getString(c.getColumnIndex(T_kanji.COL_KANJI_NO));
                    data.topic = c.getString(c.getColumnIndex(T_kanji.COL_TOPIC));
                    data.chapter = c.getString(c.getColumnIndex(T_kanji.COL_CHAPTER));
                    data.single_kanji = c.getString(c.getColumnIndex(T_kanji.COL_SINGLE_KANJI));
                    data.meaning = c.getString(c.getColumnIndex(T_kanji.COL_MEANING));
                    data.topic_turn_cd = c.getString(c.getColumnIndex(T_kanji.COL_TOPIC_TURN_CD));
                    data.linking_cd = c.getString(c.getColumnIndex(T_kanji.COL_LINKING_CD));

                    result.add(data);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, so callers get a partial or empty list rather than
            // an exception.
            e.printStackTrace();
        } finally {
			// The cursor is closed before the database it reads from.
			if (c != null) {
				c.close();
			}
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

}
