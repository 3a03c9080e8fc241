package com.fi.peps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps T001: C001 sku (or "C007" once the app is validated), C005 password, C008 encodeLength,
 * C009 private key, C010 sign.
 */
public class Dhelper extends SQLiteOpenHelper {

    public Dhelper(Context context) {
        super(context, "peps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE T001 (C001 TEXT PRIMARY KEY, C005 TEXT, C008 TEXT, C009 TEXT, C010 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
