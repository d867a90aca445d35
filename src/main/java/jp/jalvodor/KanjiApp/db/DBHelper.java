/*
 * SQLiteOpenHelper for a single table, built from that table's create and drop SQL. onCreate runs
 * the create statement when the database is first made, and a higher version number drops the
 * table and creates it again.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * テーブル毎のDBを作成・更新するヘルパー
 */
public class DBHelper extends SQLiteOpenHelper {

    private final String createSql;
    private final String dropSql;

    /**
     * @param context Context
     * @param name DB名
     * @param version DBバージョン
     * @param createSql テーブル作成SQL
     * @param dropSql テーブル削除SQL
     */
    public DBHelper(Context context, String name, int version, String createSql, String dropSql) {
        super(context, name, null, version);
        this.createSql = createSql;
        this.dropSql = dropSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows in the old table are lost on upgrade.
        db.execSQL(dropSql);
        onCreate(db);
    }
}
