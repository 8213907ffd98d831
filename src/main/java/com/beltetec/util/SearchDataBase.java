/*
 * Creates the local SQLite database "projectName" with two tables, project and merchant, each
 * holding a name and its own id text. The tables are made only when the database file is first
 * created.
 */
package com.beltetec.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDataBase extends SQLiteOpenHelper{
    private static final String NAME = "projectName";
    private static final int VERSION = 1;

    public SearchDataBase(Context context){
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id primary key column lets Android cursor adapters read the rows.
        String sql = "create table project (_id integer PRIMARY KEY autoincrement, name text, projectId text)";
        db.execSQL(sql);
        String sql1 = "create table merchant (_id integer PRIMARY KEY autoincrement, name text, MerchantId text)";
        db.execSQL(sql1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
