/*
 * Model for one row of the "path_model" table, holding a downloaded file path. getContentValues
 * and fromCursor convert between this object and the filePath column.
 */
package com.sollevex.vr.app.tagbinvr.model;

import android.content.ContentValues;
import android.database.Cursor;

public class DownloadedFilemodel extends AbstractEntry {

    public static final String TABLE_NAME = "path_model";
    public static final String FILEPATH = "filePath";

    String filePath;

    public DownloadedFilemodel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Only the path is written; uuid is not part of the values.
        values.put(FILEPATH, getFilePath());
        return values;
    }

    public static DownloadedFilemodel fromCursor(Cursor c) {
        // The cursor must be on a row and include the filePath column.
        String filePath = c.getString(c.getColumnIndex(FILEPATH));
        return new DownloadedFilemodel(filePath);
    }

}
