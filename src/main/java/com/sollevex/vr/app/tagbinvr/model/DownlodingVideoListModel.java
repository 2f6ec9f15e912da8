/*
 * Model for a row of the "Downloading_Video_model" table, holding a file path and a file name.
 * getContentValues writes both columns; fromCursor reads back only the path.
 */
package com.sollevex.vr.app.tagbinvr.model;

import android.content.ContentValues;
import android.database.Cursor;

public class DownlodingVideoListModel extends AbstractEntry  {
    public static final String TABLE_NAME = "Downloading_Video_model";
    public static final String FILEPATH = "filePath";
    public static final String FILENAME = "file_name";

    String filePath;
    String  file_name ;

    /**
     * Leaves the inherited uuid unset.
     */
    public DownlodingVideoListModel(String filePath, String file_name) {
        this.filePath = filePath;
        this.file_name = file_name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(FILEPATH, getFilePath());
        values.put(FILENAME, getFile_name());
        return values;
    }

    /**
     * Returns a DownloadedFilemodel built from the filePath column only, so the file name column
     * is not read.
     */
    public static DownloadedFilemodel fromCursor(Cursor c) {
        String filePath = c.getString(c.getColumnIndex(FILEPATH));
        return new DownloadedFilemodel(filePath);
    }
}
