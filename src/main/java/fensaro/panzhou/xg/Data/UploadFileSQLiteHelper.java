/*
 * SQLiteOpenHelper whose whole schema is the one statement returned by
 * UploadFileMainTab.execuSql().
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 上传文件缓存库 UploadFileCache.db
 */
public class UploadFileSQLiteHelper extends SQLiteOpenHelper {

    public UploadFileSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UploadFileMainTab.execuSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the same statement as onCreate; no table is dropped or migrated here.
        db.execSQL(UploadFileMainTab.execuSql());
    }
}
