/*
 * Creates and upgrades the SQLite file holding the single Currencies table. It also publishes the
 * table and column names from which CurrencyDataSource builds its queries.
 */
package com.belvilia.currencyconverter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_CURRENCIES = "Currencies";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_SYMBOL = "symbol";
    public static final String COLUMN_RATE = "rate";
    public static final String COLUMN_IS_FAVORITE = "isFavorite";
    public static final String COLUMN_IS_SHOWN = "isShown";

    private static final String DATABASE_NAME = "currencies.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Name, code and symbol are required text and rate is a real. The two flags are ints holding 1
     * or 0, and _id is assigned automatically on insert.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CURRENCIES + "( " + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_NAME + " text not null, "
            + COLUMN_CODE + " text not null, "
            + COLUMN_SYMBOL + " text not null, "
            + COLUMN_RATE + " real, "
            + COLUMN_IS_FAVORITE + " int, "
            + COLUMN_IS_SHOWN + " int"
            + ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and rebuilds it empty, so all stored currencies
        // and favorite flags are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENCIES);
        onCreate(db);
    }

}
