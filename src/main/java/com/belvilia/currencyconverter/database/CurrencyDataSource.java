/*
 * Wraps the Currencies table for inserting, deleting, toggling favorites and querying, and turns
 * rows into CurrencyModel objects. open must be called before any other method, because the
 * database field stays null until then; close releases the database through the helper. Every read
 * goes through queryCurrencies and cursorToCurrency. toggleFavorite also announces each change
 * over the default EventBus.
 */
package com.belvilia.currencyconverter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.model.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CurrencyDataSource {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * cursorToCurrency reads columns by index in this order, from 0 for id to 6 for isShown, so
     * reordering this array means changing both.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_NAME,
            MySQLiteHelper.COLUMN_CODE, MySQLiteHelper.COLUMN_SYMBOL, MySQLiteHelper.COLUMN_RATE,
            MySQLiteHelper.COLUMN_IS_FAVORITE, MySQLiteHelper.COLUMN_IS_SHOWN};

    public CurrencyDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the model's fields but not its id, then reads the new row back by the generated id.
     * The returned model carries that id, while the argument is not modified.
     */
    public CurrencyModel createCurrency(CurrencyModel newCurrency) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_CODE, newCurrency.code);
        values.put(MySQLiteHelper.COLUMN_NAME, newCurrency.name);
        values.put(MySQLiteHelper.COLUMN_SYMBOL, newCurrency.symbol);
        values.put(MySQLiteHelper.COLUMN_RATE, newCurrency.rate);
        // The boolean flags are stored as 1 or 0, which the "== 1" checks in cursorToCurrency and
        // the "1" argument in getFavoriteCurrencies rely on.
        values.put(MySQLiteHelper.COLUMN_IS_FAVORITE, newCurrency.isFavorite);
        values.put(MySQLiteHelper.COLUMN_IS_SHOWN, newCurrency.isShown);
        long insertId = database.insert(MySQLiteHelper.TABLE_CURRENCIES, null,
                values);
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CURRENCIES,
                allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        CurrencyModel currency = cursorToCurrency(cursor);
        cursor.close();
        return currency;
    }

    public void deleteCurrency(CurrencyModel currency) {
        long id = currency.id;
        // Rows are matched by id alone, so the model's other fields need not match the stored
        // ones.
        database.delete(MySQLiteHelper.TABLE_CURRENCIES, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    private List<CurrencyModel> queryCurrencies(String where, String[] whereArgs) {
        // A closed database yields an empty list instead of an error. The cursor is walked from
        // its first row to past its last, so an empty result also gives an empty list.
        if (database.isOpen()) {
            List<CurrencyModel> currencies = new ArrayList<>();

            Cursor cursor = database.query(MySQLiteHelper.TABLE_CURRENCIES,
                    allColumns, where, whereArgs, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CurrencyModel currency = cursorToCurrency(cursor);
                currencies.add(currency);
                cursor.moveToNext();
            }

            cursor.close();
            return currencies;
        } else {
            return new ArrayList<>();
        }
    }

    //toggle favorite
    public void toggleFavorite(CurrencyModel currency) {
        if (currency == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_IS_FAVORITE, !currency.isFavorite);
        // The new value is the negation of the model's current flag, so the model must reflect the
        // stored value. The in-memory flag flips only when a row was actually updated.
        int affectedRows = database.update(MySQLiteHelper.TABLE_CURRENCIES, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{"" + currency.id});
        if (affectedRows > 0) {
            currency.isFavorite = !currency.isFavorite;
        }

        // The event is posted even when no row changed, so subscribers are notified either way.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.CHANGE_FAVORITE_LIST));
    }

    //Queries
    public List<CurrencyModel> getAllCurrencies() {
        return queryCurrencies(null, null);
    }

    public List<CurrencyModel> getFavoriteCurrencies() {
        return queryCurrencies(MySQLiteHelper.COLUMN_IS_FAVORITE + " = ?", new String[]{"1"});
    }

    public List<CurrencyModel> getFilterCurrencyByName(String name) {
        String pattern = "%" + name + "%";
        // The name is wrapped in % to match it anywhere in the name or the code, so "eur" becomes
        // "%eur%". A % or _ inside the name also acts as a wildcard, and the text after -- is an
        // SQL comment.
        return queryCurrencies(MySQLiteHelper.COLUMN_NAME + " LIKE ? OR " + MySQLiteHelper.COLUMN_CODE + " LIKE ? --case-insensitive", new String[]{pattern, pattern});
    }

    private CurrencyModel cursorToCurrency(Cursor cursor) {
        CurrencyModel currency = new CurrencyModel();
        currency.id = cursor.getLong(0);
        currency.name = cursor.getString(1);
        currency.code = cursor.getString(2);
        currency.symbol = cursor.getString(3);
        currency.rate = cursor.getFloat(4);
        currency.isFavorite = cursor.getInt(5) == 1;
        currency.isShown = cursor.getInt(6) == 1;
        return currency;
    }
}
