package com.prilano.android.history.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilano.android.result.ResultActionHandler;
import com.prilano.core.BarcodeResult;

/**
 * The scan history, in the app's SQLite database: one row a scan, with its text, format, time and
 * the details found for it later (where a link leads).
 */
public class HistoryProvider {
    // One helper, and so one open database, for the application: providers are made per screen
    // and never closed, so each having its own would leak a connection.
    private static SQLiteOpenHelper sharedHelper;
    private static Context sharedContext;

    private final SQLiteOpenHelper helper;
    private ContentValues pending;

    public HistoryProvider(Context context) {
        helper = helper(context.getApplicationContext());
    }

    private static synchronized SQLiteOpenHelper helper(Context application) {
        if (sharedContext != application) {
            sharedContext = application;
            sharedHelper = new SQLiteOpenHelper(application, "history.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, format TEXT, timestamp INTEGER, details TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sharedHelper;
    }

    /** Opens the database (creating it on first use) before a live result is saved. */
    public void prepare() {
        helper.getWritableDatabase();
    }

    public void addHistoryItem(Activity activity, BarcodeResult result, ResultActionHandler handler) {
        save(activity, result, handler);
        commit();
    }

    /** Holds the scan until commit writes it. */
    public void save(Activity activity, BarcodeResult result, ResultActionHandler handler) {
        pending = new ContentValues();
        pending.put("text", result.getText());
        pending.put("format", result.getFormat().name());
        pending.put("timestamp", result.getTimestamp());
    }

    public void commit() {
        helper.getWritableDatabase().insert("history", null, pending);
        pending = null;
    }

    /** Stores details with the newest item that has this text. */
    public void addDetails(String text, String details) {
        helper.getWritableDatabase().execSQL(
                "UPDATE history SET details = ? WHERE id = (SELECT MAX(id) FROM history WHERE text = ?)",
                new Object[]{details, text});
    }

    /** All items, newest first: _id, text, format, timestamp, details. */
    public Cursor getHistoryItems() {
        return helper.getReadableDatabase().rawQuery(
                "SELECT id AS _id, text, format, timestamp, details FROM history ORDER BY id DESC", null);
    }
}
