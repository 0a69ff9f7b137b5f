/*
 * Stores the file paths waiting for upload, per report ID, in the UploadFileMainTab table of
 * UploadFileCache.db, through one lazily created instance that keeps a database handle open.
 * addFilePath adds one row per path, getAllmReportId lists the distinct report IDs, getAllFilePath
 * returns the paths for one ID, and clearFilePath deletes every row of an ID. Each method first
 * reopens the handle if it is null or closed.
 */
package fensaro.panzhou.xg.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UploadFileDao {
    private static UploadFileDao dao;
    private SQLiteDatabase db;
    private String DataBaseName = "UploadFileCache.db";
    private int Version = 1;
    private Context context;
    private UploadFileSQLiteHelper mHelp;

    /**
     * Opens a writable handle right away; the handle is kept in db and reused by the methods
     * below.
     */
    private UploadFileDao(Context con) {
        context = con;
        mHelp = new UploadFileSQLiteHelper(con, DataBaseName, null, Version);
        db = mHelp.getWritableDatabase();
    }

    /**
     * The Context from the first call is kept for the life of the process, and later calls ignore
     * their argument.
     */
    public static UploadFileDao getInstance(Context con) {
        if (dao == null) {
            dao = new UploadFileDao(con);
        }
        return dao;

    }

    /**
     * 添加 mReportId 与对应的 filePath
     */
    public long addFilePath(String mReportId, String filePath) {
        // A missing, closed or read-only handle is replaced by a writable one.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            db = mHelp.getWritableDatabase();
        }
        ContentValues value = new ContentValues();
        value.put(UploadFileMainTab.mReportId, mReportId);
        // Every new row starts with UploadStatus set to the text false; nothing in this class
        // changes it.
        value.put(UploadFileMainTab.UploadStatus, "false");
        value.put(UploadFileMainTab.FilePath, filePath);

        // Returns the new row ID, or -1 if the insert fails; adding the same path twice gives two
        // rows.
        return db.insert(UploadFileMainTab.TabName, UploadFileMainTab.ID,
                value);
    }

    /**
     * 清除 mReportId 以及对应的 filePath
     */
    public long clearFilePath(String mReportId) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            db = mHelp.getWritableDatabase();
        }
        ContentValues value = new ContentValues();
        // Returns the number of rows deleted, which is 0 when the ID has none.
        return db.delete(UploadFileMainTab.TabName, "mReportId=?",
                new String[]{mReportId});
    }

    /**
     * 查询得到 所有的 mReportId
     */
    public List<String> getAllmReportId() {
        // Reads reopen only when the handle is null or closed; a read-only handle is enough for
        // queries.
        if (db == null || !db.isOpen()) {
            db = mHelp.getReadableDatabase();
        }
        List<String> result = new ArrayList<String>();

        String[] columns = new String[]{UploadFileMainTab.mReportId};
        Cursor cursor = null;
        // The distinct flag makes each report ID appear once, even though it has one row per file.
        cursor = db.query(true, UploadFileMainTab.TabName, columns, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(UploadFileMainTab.mReportId);
            String mReportId = cursor.getString(columnIndex);
            result.add(mReportId);
        }
        cursor.close();
        return result;
    }


    /**
     * 获取 mReportId  对应的 所有 filePath
     */
    public List<String> getAllFilePath(String mReportId) {
        if (db == null || !db.isOpen()) {
            db = mHelp.getReadableDatabase();
        }
        List<String> filePathList = new ArrayList<String>();

        String[] columns = new String[]{UploadFileMainTab.FilePath};
        String selection = UploadFileMainTab.mReportId + "=?";
        String[] selectionArgs = new String[]{mReportId};
        Cursor cursor = null;
        cursor = db.query(UploadFileMainTab.TabName, columns,
                selection, selectionArgs,
                null, null, null, null);

        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(UploadFileMainTab.FilePath);
            String FilePath = cursor.getString(columnIndex);
            filePathList.add(FilePath);
        }
        cursor.close();

        return filePathList;
    }

}
