/*
 * Pairs a plain record of four String fields with the SQLite table definition for it;
 * DocumentTable holds the table and column names, and SQL_CREATE_ENTRIES concatenates them into
 * one CREATE TABLE statement when the class loads.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class Document {
    public String document_id = null;
    public String filename = null;
    public String url = null;
    public String patient_id = null;

    public Document () {

    }

    public Document(String document_id, String filename, String url, String patient_id) {
        this.document_id = document_id;
        this.filename = filename;
        this.url = url;
        this.patient_id = patient_id;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Columns come in the order _ID, document_id, filename, patient_id, url, which differs from
     * the field order, so reads by column index must follow this string.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DocumentTable.TABLE_NAME + " (" +
                    DocumentTable._ID + " INTEGER PRIMARY KEY," +
                    DocumentTable.COLUMN_NAME_DOCUMENT_ID + TEXT_TYPE + COMMA_SEP +
                    DocumentTable.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
                    DocumentTable.COLUMN_NAME_PATIENT_ID + TEXT_TYPE + COMMA_SEP +
                    DocumentTable.COLUMN_NAME_URL + TEXT_TYPE +
            " )";

    /**
     * Holds only name constants; _ID comes from BaseColumns.
     */
    public static abstract class DocumentTable implements BaseColumns {
        public static final String TABLE_NAME = "Document";
        public static final String COLUMN_NAME_DOCUMENT_ID = "document_id";
        public static final String COLUMN_NAME_FILENAME = "filename";
        public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
        public static final String COLUMN_NAME_URL = "url";
    }
}
