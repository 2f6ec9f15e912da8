/*
 * Keeps two SQLite tables: one lists the paths of finished video files, and one lists in-progress
 * downloads by path and file name. onCreate builds both tables. onUpgrade drops and rebuilds them,
 * so every stored row is lost on a version change. Inserts take their column values from the model
 * objects. Both readers return distinct filePath values in the order the query yields them.
 * getInstance hands out one lazily built helper, but the public constructor can still make others
 * over the same database.
 */
package com.sollevex.vr.app.tagbinvr.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollevex.vr.app.tagbinvr.model.DownloadedFilemodel;
import com.sollevex.vr.app.tagbinvr.model.DownlodingVideoListModel;

import java.util.ArrayList;

public class DatabaseBackend extends SQLiteOpenHelper {
    /**
     * One untyped filePath column with no key, so the same path can be stored more than once;
     * GetFilePath removes the repeats when reading.
     */
    public static String CREATE_FILE_PATH_STATEMENT = "create table "
            + "path_model" + "( " + "filePath" + " TEXT );";
    private static final String DATABASE_NAME = "playerModel";
    private static final int DATABASE_VERSION = 3;
    private static DatabaseBackend instance = null;

    /**
     * file_name is the column deleteDownloadUrl matches on; GetDownloadingFilePath reads only
     * filePath.
     */
    public static String CREATE_DOWNLOADING_PATH_STATEMENT = "create table "
            + "Downloading_Video_model" + "( " + "filePath" + " TEXT ,"+"file_name"+" TEXT );";

    public DatabaseBackend(Context context) {
        // A schema change must raise DATABASE_VERSION to trigger onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FILE_PATH_STATEMENT);
        db.execSQL(CREATE_DOWNLOADING_PATH_STATEMENT);

    }

    /**
     * Synchronized so concurrent first calls build only one helper; later calls ignore their
     * context and keep the first one.
     */
    public static synchronized DatabaseBackend getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseBackend(context);
        }
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS path_model");
        db.execSQL("DROP TABLE IF EXISTS Downloading_Video_model");
        db.execSQL(CREATE_FILE_PATH_STATEMENT);
        db.execSQL(CREATE_DOWNLOADING_PATH_STATEMENT);
    }
    public void createFilePath(DownloadedFilemodel filemodel) {
        SQLiteDatabase database = getWritableDatabase();
        database.insert("path_model", null, filemodel.getContentValues());
    }
    public void createDownloadingList(DownlodingVideoListModel downloadingModel) {
        SQLiteDatabase database = getWritableDatabase();
        database.insert("Downloading_Video_model", null, downloadingModel.getContentValues());
    }
    /**
     * Removes every row whose file_name equals name exactly; if nothing matches, no row changes.
     */
    public void  deleteDownloadUrl(String name){
        SQLiteDatabase database = getWritableDatabase();
        database.delete("Downloading_Video_model", "file_name = ?", new String[]{name});
    }

    /**
     * Rows come back in whatever order SQLite returns, as there is no ORDER BY. Repeats are
     * dropped and the first occurrence is kept, so rows a, b, a give [a, b]. An empty table gives
     * an empty list. The cursor is closed before returning.
     */
    public ArrayList<String> GetFilePath() {
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor rawQuery = getReadableDatabase().rawQuery("select " + "filePath" + " from " + "path_model", null);
        if (rawQuery.moveToFirst()) {
            while (!rawQuery.isAfterLast()) {
                String string = rawQuery.getString(rawQuery.getColumnIndex("filePath"));
                if(!arrayList.contains(string)){
                    arrayList.add(string);
                }
                rawQuery.moveToNext();
            }
        }
        rawQuery.close();
        return arrayList;
    }
    /**
     * Same walk as GetFilePath over the downloading table, so the result holds no repeated paths.
     */
    public ArrayList<String> GetDownloadingFilePath() {
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor rawQuery = getReadableDatabase().rawQuery("select " + "filePath" + " from " + "Downloading_Video_model", null);
        if (rawQuery.moveToFirst()) {
            while (!rawQuery.isAfterLast()) {
                String string = rawQuery.getString(rawQuery.getColumnIndex("filePath"));
                if(!arrayList.contains(string)){
                    arrayList.add(string);
                }
                rawQuery.moveToNext();
            }
        }
        rawQuery.close();
        return arrayList;
    }
}
